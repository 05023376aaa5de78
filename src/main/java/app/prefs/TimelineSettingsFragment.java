/*
 * Timeline settings screen. resetDefaults writes fixed values for the timeline keys and restarts
 * SettingsTimelineActivity, so the screen reloads with them. onCreatePreferences loads the
 * resource named in its arguments, whole or from the root key. It then calls the base setup and
 * attaches summary listeners to the four timeline size and border entries.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;

final public class TimelineSettingsFragment extends BasePreferenceFragment
{
   @Override
   public final void resetDefaults()
   {
      // Apply preferences
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("start_timeline", false);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("transparent_timeline", false);
      // picons_timeline takes the current check_usepicons value, default true, rather than a fixed
      // default.
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("picons_timeline", ProfilePreferences.getInstance().getBoolean2("check_usepicons", true));
      // putInt takes the value first and the key second.
      ProfilePreferences.getInstanceFor(getActivity()).putInt(1215, "prime_time");
      ProfilePreferences.getInstanceFor(getActivity()).putInt(0, "timeline_height");
      ProfilePreferences.getInstanceFor(getActivity()).putInt(0, "timeline_font");
      ProfilePreferences.getInstanceFor(getActivity()).putInt(50, "timeline_border");
      ProfilePreferences.getInstanceFor(getActivity()).putInt(50, "timeline_border_tv");
      // Restarting the activity and finishing this one rebuilds the preferences from the values
      // just written.
      Intent newIntent = new Intent(getActivity(), SettingsTimelineActivity.class);
      getActivity().startActivity(newIntent);
      getActivity().finish();
   }

   @Override
   public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
   {
      String rootKey2 = getArguments().getString("root", null);
      final int preferenceResource = getArguments().getInt("preferenceResource");


      // A null root loads the whole resource; a key loads only the subtree under it.
      if (rootKey2 == null)
      {
         addPreferencesFromResource(preferenceResource);
      }
      else
      {
         setPreferencesFromResource(preferenceResource, rootKey2);
      }

      super.onCreatePreferences(savedInstanceState, rootKey);
      SettingsBaseFragment.attachSummaryListener(findPreference("timeline_height"));
      SettingsBaseFragment.attachSummaryListener(findPreference("timeline_font"));
      SettingsBaseFragment.attachSummaryListener(findPreference("timeline_border"));
      SettingsBaseFragment.attachSummaryListener(findPreference("timeline_border_tv"));
   }


}
