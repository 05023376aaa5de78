/*
 * Checks and applies a new global player choice from the decoder settings screen. A built-in
 * player is stored and the decoder settings activity is restarted. Any other value is treated as
 * an app package name and accepted only when that package is installed.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import app.epg2.AppController;
import app.dialog.MessageDialogFragment;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.text.MessageFormat;

public final class PlayerChangeListener implements Preference.OnPreferenceChangeListener {
    public final DecoderSettingsFragment fragment;

    public PlayerChangeListener(DecoderSettingsFragment decoderSettingsFragment) {
        this.fragment = decoderSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        DecoderSettingsFragment decoderSettingsFragment = this.fragment;
        // null, "Internal", "SOFTWARE" and "EXO" count as built-in. After the value is stored, the
        // screen is started again so it is rebuilt with the new value, and "DECODER_CHANGED" is
        // passed to runDeferred.
        if (obj == null || "Internal".equals(obj) || "SOFTWARE".equals(obj) || "EXO".equals(obj)) {
            ProfilePreferences.getInstanceFor(decoderSettingsFragment.getActivity()).putString("global_player", (String) obj);
            SettingsBaseFragment.setSummaryValue(preference, obj);
            Intent intent = new Intent(decoderSettingsFragment.getActivity(), (Class<?>) SettingsDecoderActivity.class);
            decoderSettingsFragment.getActivity().startActivity(intent);
            decoderSettingsFragment.getActivity().finish();
            AppController.getInstanceWithContext(decoderSettingsFragment.getActivity()).runDeferred(null, "DECODER_CHANGED");
            return true;
        } else if (AppController.getInstanceWithContext(decoderSettingsFragment.getActivity()).isPackageInstalled((String) obj)) {
            ProfilePreferences.getInstanceFor(decoderSettingsFragment.getActivity()).putString("global_player", (String) obj);
            MessageDialogFragment.showWithResIds(decoderSettingsFragment.getActivity(), R.string.external_player_note_title, R.string.external_player_note_msg, R.string.close, null);
            SettingsBaseFragment.setSummaryValue(preference, obj);
            return true;
        } else {
            // Returning false rejects the change, so the preference keeps its previous value. The
            // package name is put into the message through MessageFormat.
            MessageDialogFragment.showWithStrings(decoderSettingsFragment.getActivity(), decoderSettingsFragment.getActivity().getString(R.string.app_notinstalled_title), MessageFormat.format(decoderSettingsFragment.getActivity().getString(R.string.app_not_installed_msg), obj), decoderSettingsFragment.getActivity().getString(R.string.close), null, null, null);
            return false;
        }
    }
}
