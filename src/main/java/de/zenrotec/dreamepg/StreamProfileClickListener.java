/*
 * Opens a profile's stream settings in the PropertyChangeBase editor, setting the StreamMode flag
 * along with the profile flags. With a single profile the editor opens straight away for position
 * 0. With more profiles, a chooser of all profile names is shown, and the tap goes to
 * AddPathClickListener, which receives this listener.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

import app.epg2.AppController;
import app.ui.ProfilePreferences;
import app.ui.PropertyChangeBase;

public final class StreamProfileClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.DecoderPreferenceFragment fragment;

    public StreamProfileClickListener(SettingsActivity.DecoderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        List<CharSequence> nameChoices = new java.util.ArrayList<CharSequence>(ProfilePreferences.getInstanceFor(this.fragment.getActivity()).getProfileNames());
        // The builder is created in both branches but shown only when there is more than one
        // profile.
        AlertDialog.Builder devDialog = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
        devDialog.setTitle(R.string.choose_profile_edit);
        if (nameChoices.size() == 1) {
            launchStreamProfileEditor(0);
        } else {
            devDialog.setItems((CharSequence[]) nameChoices.toArray(new CharSequence[0]), new AddPathClickListener(this));
            devDialog.setPositiveButton(R.string.cancel, (DialogInterface.OnClickListener) null);
            devDialog.create().show();
        }
        return true;
    }

    /**
     * profileIndex is a position in the profile name list, which getProfileIdAt turns into a
     * profile ID; for example, 0 gives the ID of the first profile.
     */
    public void launchStreamProfileEditor(int profileIndex) {
        Activity contextActivity = this.fragment.getActivity();
        ((SettingsActivity) this.fragment.getActivity()).getClass();
        Intent profileIntent = new Intent(contextActivity, (Class<?>) PropertyChangeBase.class);
        profileIntent.putExtra("Settings", true);
        profileIntent.putExtra("NewProfile", false);
        profileIntent.putExtra("ProfileMode", true);
        profileIntent.putExtra("StreamMode", true);
        profileIntent.putExtra("ProfileID", ProfilePreferences.getInstanceFor(this.fragment.getActivity()).getProfileIdAt(profileIndex));
        this.fragment.startActivity(profileIntent);
    }
}
