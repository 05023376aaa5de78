/*
 * Click handler that ticks every bouquet checkbox held in the live-channel fragment's
 * bouquetCheckBoxes map. It then returns false, so the click is not reported as consumed.
 */
package app.prefs;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;

final public class CheckAllListener implements Preference.OnPreferenceClickListener
{
   public final LiveChannelFragment fragment;

   public CheckAllListener(LiveChannelFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   final public boolean onPreferenceClick(Preference preference)
   {
      LiveChannelFragment frag = fragment;

      // Only the map's values are touched; the keys play no part here.
      for (Map.Entry<String, CheckBoxPreference> entry : frag.bouquetCheckBoxes.entrySet())
      {
         CheckBoxPreference pref = entry.getValue();
         pref.setChecked(true);
      }

      return false;
   }
}
