/*
 * Leanback screen for the manual sleep timer. onCreatePreferences loads the resource named in its
 * arguments, whole or from a root key, and refreshes the state. It then binds each preset button
 * to a click listener carrying that button's minutes and gives the disable button its own
 * listener. updateSleepTimerState decides from whether sleeptimer_manual is empty. It shows either
 * all preset buttons or only the disable button, and titles the category to match. It runs at
 * creation and again from the disable listener; the preset listener stores a new end time and
 * posts a task instead.
 */
package app.prefs;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dvbc.tv.player.R;

final public class SleepTimerFragment extends LeanbackPreferenceFragment
{
   public static final int DEFAULT_VALUE = 0;

   @Override
   public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
   {
      String rootKey2 = getArguments().getString("root", null);
      final int preferenceResource = getArguments().getInt("preferenceResource");

      if (rootKey2 == null)
      {
         addPreferencesFromResource(preferenceResource);
      }
      else
      {
         setPreferencesFromResource(preferenceResource, rootKey2);
      }

      // Runs after the preferences are loaded, since it looks each one up by key.
      updateSleepTimerState();


      bindSleepTimerButton(findPreference("button_30"), 30);
      bindSleepTimerButton(findPreference("button_45"), 45);
      bindSleepTimerButton(findPreference("button_60"), 60);
      bindSleepTimerButton(findPreference("button_90"), 90);
      bindSleepTimerButton(findPreference("button_120"), 120);
      bindSleepTimerButton(findPreference("button_180"), 180);
      bindSleepTimerButton(findPreference("button_240"), 240);
      bindSleepTimerButton(findPreference("button_300"), 300);
      findPreference("button_disable").setOnPreferenceClickListener(new SleepTimerDisableListener(this));
   }

   /**
    * Each button gets its own listener instance, so button_90 stores now plus 90 minutes and
    * button_300 now plus 300.
    */
   public final void bindSleepTimerButton(Preference button, int minutes)
   {
      button.setOnPreferenceClickListener(new SleepTimerClickListener2(this, minutes));
   }

   public final void updateSleepTimerState()
   {
      // An empty stored end time means no timer is set: presets are shown, disable is hidden, and
      // the category gets the plain title.
      if (ProfilePreferences.getInstanceFor(getActivity()).getString2("sleeptimer_manual", "").length() == 0)
      {
         findPreference("button_disable").setVisible(false);

         findPreference("button_30").setVisible(true);
         findPreference("button_45").setVisible(true);
         findPreference("button_60").setVisible(true);
         findPreference("button_90").setVisible(true);
         findPreference("button_120").setVisible(true);
         findPreference("button_180").setVisible(true);
         findPreference("button_240").setVisible(true);
         findPreference("button_300").setVisible(true);

         findPreference("sleeptimer_category").setTitle(R.string.sleeptimer_manual);
      }
      else
      {
         // With a timer set, only the disable button remains and the category title shows the
         // stored end text after a colon.
         findPreference("button_disable").setVisible(true);

         findPreference("button_30").setVisible(false);
         findPreference("button_45").setVisible(false);
         findPreference("button_60").setVisible(false);
         findPreference("button_90").setVisible(false);
         findPreference("button_120").setVisible(false);
         findPreference("button_180").setVisible(false);
         findPreference("button_240").setVisible(false);
         findPreference("button_300").setVisible(false);

         findPreference("sleeptimer_category").setTitle(getString(R.string.sleeptimer_enabled) + ": " + ProfilePreferences.getInstanceFor(getActivity()).getString2("sleeptimer_manual_text", ""));
      }
   }
}
