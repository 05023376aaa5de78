/*
 * Handles preference clicks by checking the preference type in order (list, edit text, time,
 * spectrum) and passing that type's getDialog result on; any other type passes through with
 * nothing done.
 */
package app.epg2;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.thebluealliance.spectrum.SpectrumPreference;

import de.zenrotec.dreamepg.TimePreference;

// Passes the dialog of a clicked preference to AppController.makeDialogTransparent
public final class PreferenceDialogClickListener implements Preference.OnPreferenceClickListener {

	// Constructor
	public PreferenceDialogClickListener() {
		super();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference instanceof ListPreference) {
			AppController.makeDialogTransparent(((ListPreference) preference).getDialog());
		} else if (preference instanceof EditTextPreference) {
			AppController.makeDialogTransparent(((EditTextPreference) preference).getDialog());
		} else if (preference instanceof TimePreference) {
			AppController.makeDialogTransparent(((TimePreference) preference).getDialog());
		} else if (preference instanceof SpectrumPreference) {
			AppController.makeDialogTransparent(((SpectrumPreference) preference).getDialog());
		}

		// Returning false reports the click as unhandled, so the preference still runs its own
		// click handling.
		return false;
	}
}
