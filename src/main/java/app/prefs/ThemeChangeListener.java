/*
 * Change listener for the theme choice. When the new value differs from
 * SettingsViewFragment.themeId, it writes the value to theme_id and shows a restart message whose
 * OK button uses ActionCallback code 4. It returns true either way, so the preference stores the
 * value.
 */
package app.prefs;

import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.settings.SettingsViewFragment;
import de.zenrotec.dvbc.tv.player.R;

final public class ThemeChangeListener implements Preference.OnPreferenceChangeListener
{
   public final ViewPreferenceFragment fragment;

   public ThemeChangeListener(ViewPreferenceFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue)
   {
      String oldVal = SettingsViewFragment.themeId;
      String newVal = (String) newValue;

      // The comparison is against the static themeId field, not the stored theme_id preference.
      if (!oldVal.equals(newVal))
      {
         ViewPreferenceFragment frag = fragment;
         ProfilePreferences.getInstanceFor(frag.getActivity()).putString("theme_id", newVal);
         MessageDialogFragment.showWithResIds(frag.getActivity(), R.string.app_restart_title, R.string.app_restart_manually, R.string.ok, new ActionCallback(this, 4));
      }

      return true;
   }
}
