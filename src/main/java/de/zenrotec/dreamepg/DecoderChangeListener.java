/*
 * Checks a newly chosen video player before the framework stores it. The chosen value is looked up
 * in the pref_streaming value array to find its label. The value is accepted if it is one of five
 * built-in player values or names an installed package. An accepted value that differs from the
 * stored global_player value restarts the settings activity. A rejected value shows a
 * not-installed dialog naming the label, and returning false keeps the old value.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import java.text.MessageFormat;
import java.util.Objects;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

public final class DecoderChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.DecoderPreferenceFragment fragment;

    public DecoderChangeListener(SettingsActivity.DecoderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String pn;
        boolean restart = false;
        // When global_player is unset, the current player falls back to EXO in premium mode and to
        // Internal otherwise.
        String pnCurrent = ProfilePreferences.getInstanceFor(this.fragment.getActivity()).getString2("global_player", AppController.getInstanceWithContext(this.fragment.getActivity()).isPremiumMode() ? "EXO" : "Internal");
        String[] values = this.fragment.getResources().getStringArray(R.array.pref_streaming_value);
        String[] names = this.fragment.getResources().getStringArray(R.array.pref_streaming_label);
        // values and names are parallel arrays, so j and i3 advance together. A value with no
        // match leaves pn empty, so an unknown package name produces an empty label in the dialog.
        int j = 0;
        int length = values.length;
        int i3 = 0;
        while (true) {
            if (i3 >= length) {
                pn = "";
                break;
            }
            String v = values[i3];
            if (v.equals(value)) {
                pn = names[j];
                break;
            } else {
                i3++;
                j++;
            }
        }
        // These five values need no installed package; any other value is treated as a package
        // name.
        if ("Ask".equals(value) || "System".equals(value) || "Internal".equals(value) || "EXO".equals(value) || "SOFTWARE".equals(value)) {
            restart = true;
        }
        if (restart || AppController.getInstanceWithContext(this.fragment.getActivity()).isPackageInstalled((String) value)) {
            // The activity is restarted, by launching its own class and finishing the current
            // instance, only when the player actually changes, for example from Internal to EXO.
            if (!pnCurrent.equals(value)) {
                Objects.toString(value);
                Intent intent = new Intent(this.fragment.getActivity(), this.fragment.getActivity().getClass());
                this.fragment.startActivity(intent);
                this.fragment.getActivity().finish();
            }
            SettingsActivity.refreshSummary(preference);
            return true;
        }
        Context activity = this.fragment.getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstanceWithContext(activity).getDialogTheme());
            builder.setTitle(R.string.app_not_installed_title);
            builder.setMessage(MessageFormat.format(activity.getString(R.string.app_not_installed_msg), pn));
            builder.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
            AlertDialog alertDialog = builder.create();
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
        }
        return false;
    }
}
