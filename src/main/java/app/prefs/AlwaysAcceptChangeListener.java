/*
 * Accepts every preference change by returning true, so each new value is stored unchanged.
 */
package app.prefs;

import androidx.preference.Preference;

final public class AlwaysAcceptChangeListener implements Preference.OnPreferenceChangeListener
{

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue)
   {
      return true;
   }
}
