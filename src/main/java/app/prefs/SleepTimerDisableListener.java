/*
 * Click handler that cancels the manual sleep timer by emptying sleeptimer_manual, then asks the
 * fragment to refresh, which shows the presets again and hides the disable button.
 */
package app.prefs;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;

final public class SleepTimerDisableListener implements Preference.OnPreferenceClickListener
{
   public final SleepTimerFragment fragment;

   public SleepTimerDisableListener(SleepTimerFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      SleepTimerFragment frag = fragment;
      ProfilePreferences.getInstanceFor(frag.getActivity()).putString("sleeptimer_manual", "");
      frag.updateSleepTimerState();
      return false;
   }
}
