/*
 * Handles clicks on movie settings entries, picking the reaction by the action code given at
 * construction: 0 opens the tag editor, 1 shows a title and hint dialog with an OK button that
 * just closes it, and any other code opens the recording path dialog. Each branch returns false,
 * which tells the Preference the click was not consumed, so its own default handling still runs.
 */
package app.ui;

import android.app.FragmentManager;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.RecordingPathDialog;
import app.dialogs.TagEditorDialog;
import app.epg2.AppController;
import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dvbc.tv.player.R;

public final class MoviePreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int action;
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public MoviePreferenceClickListener(SettingsActivity.MoviePreferenceFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        switch (action) {
            case 0:
                int defaultVal = SettingsActivity.MoviePreferenceFragment.defaultValue;
                fragment.getClass();
                TagEditorDialog tagEditor = new TagEditorDialog();
                // Both dialogs receive the activity through a public field set before show, and
                // the tags passed to show name each fragment in the FragmentManager.
                tagEditor.activity = fragment.getActivity();
                tagEditor.show(fragment.getFragmentManager(), "fragment_tag_editor");
                return false;

            case 1:
                defaultVal = SettingsActivity.MoviePreferenceFragment.defaultValue;
                int themeResId = AppController.getInstanceWithContext(fragment.getActivity())
                        .getDialogTheme();
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), themeResId);
                builder.setTitle(R.string.movie_update_title);
                builder.setMessage(R.string.movie_update_hint);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
                return false;

            default:
                defaultVal = SettingsActivity.MoviePreferenceFragment.defaultValue;
                FragmentManager fm = fragment.getFragmentManager();
                RecordingPathDialog dlg = new RecordingPathDialog();
                dlg.activity = fragment.getActivity();
                dlg.show(fm, "fragment_recordingpath_dialog");
                return false;
        }
    }
}
