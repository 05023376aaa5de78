/*
 * Base for leanback settings screens: a subclass loads its preferences first and then calls this
 * onCreatePreferences, which appends a reset entry. That entry confirms in a dialog and then calls
 * the subclass's resetDefaults. The order matters, because without a preference screen nothing is
 * appended.
 */
package app.prefs;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

/**
 * A TV settings screen that can put its settings back to their defaults: the last entry asks and
 * then calls resetDefaults.
 */
public abstract class BasePreferenceFragment extends LeanbackPreferenceFragment {

    /**
     * Called only after the user confirms with the positive button.
     */
    public abstract void resetDefaults();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Subclasses must set their screen before calling this; otherwise no reset entry is added.
        if (getPreferenceScreen() == null)
            return;
        Preference reset = new Preference(getPreferenceManager().getContext());
        reset.setKey("reset_defaults");
        reset.setTitle(R.string.reset_defaults_title);
        reset.setOrder(Integer.MAX_VALUE);
        reset.setOnPreferenceClickListener(preference -> {
            // The dialog theme comes from the app controller. The negative button has no listener,
            // so it only dismisses the dialog.
            new AlertDialog.Builder(getActivity(), AppController.getInstanceWithContext(getActivity()).getDialogTheme())
                    .setTitle(R.string.reset_defaults_title).setMessage(R.string.reset_defaults_msg)
                    .setPositiveButton(R.string.yes, (dialog, which) -> resetDefaults())
                    .setNegativeButton(R.string.no, null).show();
            // Returning true marks the click as handled.
            return true;
        });
        getPreferenceScreen().addPreference(reset);
    }
}
