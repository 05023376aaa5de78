/*
 * Click handler for the autoplay-channel button on the main settings screen. When the app
 * controller holds at least one bouquet, it opens the channel list in the activity's main frame,
 * titled with the first bouquet. The click is reported as handled whether or not anything opened.
 */
package app.prefs;

import androidx.preference.Preference;

import app.epg2.AppController;
import app.ui.FragmentNavigator;
import de.zenrotec.dvbc.tv.player.R;

final public class AutoplayChannelClickListener implements Preference.OnPreferenceClickListener
{
   public final MainSettingsFragment fragment;

   public AutoplayChannelClickListener(MainSettingsFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   final public boolean onPreferenceClick(Preference preference)
   {
      MainSettingsFragment frag = fragment;

      // With an empty bouquet list nothing opens, since get(0) would have nothing to return.
      if (AppController.getInstanceWithContext(frag.getActivity()).getBouquets().size() > 0)
      {
         FragmentNavigator.getInstance().showChannelList(frag.getActivity(),
               frag.getActivity().findViewById(R.id.main_frame).getId(),
               false,
               AppController.getInstanceWithContext(frag.getActivity()).getBouquets().get(0).title,
               true,
               false,
               true);
      }

      return true;
   }
}
