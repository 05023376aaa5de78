/*
 * Click handler that passes its bound minute count, with false as the third argument, to
 * MultiPreferenceFragment.applyTimerPreset for its owner fragment. It returns true so the click
 * counts as handled.
 */
package app.prefs;

import androidx.preference.Preference;

final public class TimerPresetClickListener implements Preference.OnPreferenceClickListener
{
   public final MultiPreferenceFragment owner;
   public final int minutes;

   public TimerPresetClickListener(MultiPreferenceFragment owner, int minutes)
   {
      this.owner = owner;
      this.minutes = minutes;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      MultiPreferenceFragment.applyTimerPreset(owner, minutes, false);
      return true;
   }
}
