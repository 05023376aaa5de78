/*
 * Handles a change of the app language. It writes the chosen code and a matching time format
 * straight to profile preferences, then asks in the chosen language whether to restart. The
 * restart choice is left to ButtonClickListener, and the method returns false, so the profile
 * writes made here are the only storage of the new value.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;
import app.dialogs.ButtonClickListener;
import app.ui.CancelClickListener;
import app.ui.ProfilePreferences;

public final class AdminLanguageChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminLanguageChangeListener(SettingsActivity.AdminPreferenceFragment admin) {
        this.fragment = admin;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String langCode = (String) obj;
        // The code is saved before the dialog is shown, so it stays stored whichever button is
        // pressed. A null code is still passed to putString, and then it falls through to the
        // final else branch, because each equals call is made on the literal.
        ProfilePreferences.getInstance().putString("language_id", langCode);
        String restartTitle;
        String restartMsg;
        String yes;
        String no;
        // Each listed code loads its title, message and button texts from resources with that
        // language suffix, so the prompt appears in the newly chosen language before any restart.
        if ("de".equals(langCode)) {
            // Codes de, it, fr, pl, es, nl, ru and sk all store time format "0".
            ProfilePreferences.getInstance().putString("time_format", "0");
            restartTitle = this.fragment.getString(R.string.app_restart_title_de);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_de);
            yes = this.fragment.getString(R.string.yes_de);
            no = this.fragment.getString(R.string.no_de);
        } else if ("it".equals(langCode)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            restartTitle = this.fragment.getString(R.string.app_restart_title_it);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_it);
            yes = this.fragment.getString(R.string.yes_it);
            no = this.fragment.getString(R.string.no_it);
        } else if ("fr".equals(langCode)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            restartTitle = this.fragment.getString(R.string.app_restart_title_fr);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_fr);
            yes = this.fragment.getString(R.string.yes_fr);
            no = this.fragment.getString(R.string.no_fr);
        } else if ("pt".equals(langCode)) {
            // pt is the only listed code that stores time format "6".
            ProfilePreferences.getInstance().putString("time_format", "6");
            restartTitle = this.fragment.getString(R.string.app_restart_title_pt);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_pt);
            yes = this.fragment.getString(R.string.yes_pt);
            no = this.fragment.getString(R.string.no_pt);
        } else if ("pl".equals(langCode)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            restartTitle = this.fragment.getString(R.string.app_restart_title_pl);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_pl);
            yes = this.fragment.getString(R.string.yes_pl);
            no = this.fragment.getString(R.string.no_pl);
        } else if ("es".equals(langCode)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            restartTitle = this.fragment.getString(R.string.app_restart_title_es);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_es);
            yes = this.fragment.getString(R.string.yes_es);
            no = this.fragment.getString(R.string.no_es);
        } else if ("nl".equals(langCode)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            restartTitle = this.fragment.getString(R.string.app_restart_title_nl);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_nl);
            yes = this.fragment.getString(R.string.yes_nl);
            no = this.fragment.getString(R.string.no_nl);
        } else if ("ru".equals(langCode)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            restartTitle = this.fragment.getString(R.string.app_restart_title_ru);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_ru);
            yes = this.fragment.getString(R.string.yes_ru);
            no = this.fragment.getString(R.string.no_ru);
        } else if ("sk".equals(langCode)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            restartTitle = this.fragment.getString(R.string.app_restart_title_sk);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_sk);
            yes = this.fragment.getString(R.string.yes_sk);
            no = this.fragment.getString(R.string.no_sk);
        } else {
            // Any unlisted code, including "en", an empty string or null, stores time format "1"
            // and gets the English texts.
            ProfilePreferences.getInstance().putString("time_format", "1");
            restartTitle = this.fragment.getString(R.string.app_restart_title_en);
            restartMsg = this.fragment.getString(R.string.app_restart_msg_en);
            yes = this.fragment.getString(R.string.yes_en);
            no = this.fragment.getString(R.string.no_en);
        }
        // The dialog is built on the fragment's activity with the controller's dialog theme.
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
        alertDialog2.setTitle(restartTitle);
        alertDialog2.setMessage(restartMsg);
        // ButtonClickListener receives this listener and the code 2; what the positive button does
        // is decided there.
        alertDialog2.setPositiveButton(yes, new ButtonClickListener(this, 2));
        // The negative button gets CancelClickListener with code 0. The language code written
        // above is not reverted here.
        alertDialog2.setNegativeButton(no, new CancelClickListener(0));
        Dialog dialog2 = alertDialog2.create();
        dialog2.show();
        // The summary is set by hand because the false return below stops the preference from
        // taking the value itself.
        SettingsActivity.applySummary(preference, obj);
        // Returning false stops the preference from persisting the value through its own path.
        return false;
    }
}
