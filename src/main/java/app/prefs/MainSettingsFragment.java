/*
 * Builds the main settings screen and restores its defaults. onCreatePreferences loads the XML
 * named in the fragment arguments and fills summaries. It sets visibility from profile flags and
 * device checks, then wires click and change listeners that each hold this fragment. Last, it
 * fills the timezone list with the stored zone first, then the block of European zones, then all
 * others. resetDefaults writes fixed values to ProfilePreferences and restarts
 * SettingsMoreActivity. updateChannelButtons switches between the up/down and left/right button
 * mappings and runs both at creation and whenever it is called with a new channel-change value.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;

import app.epg2.AppController;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final public class MainSettingsFragment extends BasePreferenceFragment
{
   @Override
   public final void resetDefaults()
   {
      // The timezone default is the device's current zone ID rather than a fixed one.
      ProfilePreferences.getInstanceFor(getActivity()).putString("timezone_set", TimeZone.getDefault().getID());
      ProfilePreferences.getInstanceFor(getActivity()).putString("fontScale", "1.0");
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("refresh_epg", true);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("check_dataupdate", true);
      // putInt takes the value first and the key second, the reverse order of putString and
      // putBoolean.
      ProfilePreferences.getInstanceFor(getActivity()).putInt(22, "update_time_tv");
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("refresh_movies", false);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("check_autoupdatedirs", false);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("autostart_boot", false);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("autostart_playback", false);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("use_up_down", false);
      // "right" is not "up", so after a reset updateChannelButtons would show the up/down button
      // entries and hide left/right.
      ProfilePreferences.getInstanceFor(getActivity()).putString("change_channels", "right");
      ProfilePreferences.getInstanceFor(getActivity()).putString("button_long_up", "2");
      ProfilePreferences.getInstanceFor(getActivity()).putString("button_long_down", "3");
      ProfilePreferences.getInstanceFor(getActivity()).putString("button_long_right", "2");
      ProfilePreferences.getInstanceFor(getActivity()).putString("button_long_left", "3");
      ProfilePreferences.getInstanceFor(getActivity()).putString("button_up", "0");
      ProfilePreferences.getInstanceFor(getActivity()).putString("button_down", "1");
      ProfilePreferences.getInstanceFor(getActivity()).putString("button_right", "0");
      ProfilePreferences.getInstanceFor(getActivity()).putString("button_left", "1");
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("use_voice", true);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("webservice_enabled", true);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("logToFileNew", false);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("sendCrashLog", false);
      ProfilePreferences.getInstanceFor(getActivity()).putBoolean("autostart_pip", false);
      // After the defaults are written, the settings activity is started anew and this one
      // finished, so every preference is rebuilt from the new values instead of being updated in
      // place.
      Intent newIntent = new Intent(getActivity(), SettingsMoreActivity.class);
      getActivity().startActivity(newIntent);
      getActivity().finish();
   }

   @Override
   public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
   {
      // The arguments carry the XML resource and an optional root key, as SettingsBaseFragment
      // puts them; a null root means the top-level screen.
      String rootKey2 = getArguments().getString("root", null);
      final int preferenceResource = getArguments().getInt("preferenceResource");


      // A null root loads the whole resource; otherwise only the subtree under that key becomes
      // the screen.
      if (rootKey2 == null)
      {
         addPreferencesFromResource(preferenceResource);
      }
      else
      {
         setPreferencesFromResource(preferenceResource, rootKey2);
      }

      super.onCreatePreferences(savedInstanceState, rootKey);
      // attachSummaryListener installs the shared summary listener only where none is set.
      // change_channels, language_id, autostart_boot and autostart_playback get theirs here first,
      // and the setOnPreferenceChangeListener calls further down then replace it. Their summary is
      // filled once in any case.
      SettingsBaseFragment.attachSummaryListener(findPreference("language_id"));
      SettingsBaseFragment.attachSummaryListener(findPreference("update_time_tv"));
      SettingsBaseFragment.attachSummaryListener(findPreference("fontScale"));
      SettingsBaseFragment.attachSummaryListener(findPreference("dpiScale"));
      SettingsBaseFragment.attachSummaryListener(findPreference("change_channels"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_long_up"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_long_down"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_long_left"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_long_right"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_up"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_down"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_left"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_right"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_blue"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_green"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_red"));
      SettingsBaseFragment.attachSummaryListener(findPreference("button_yellow"));

      // Scaling entries show only in expert mode and the log viewer only while file logging is on.
      // The autostart entries are hidden on restricted devices, and picture-in-picture shows only
      // where supportsPictureInPicture allows it.
      findPreference("dpiScale").setVisible(ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("expertMode", false));
      findPreference("fontScale").setVisible(ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("expertMode", false));
      findPreference("button_showlog").setVisible(ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("logToFileNew", false));
      findPreference("autostart_boot").setVisible(!AppController.isRestrictedDevice());
      findPreference("autostart_playback").setVisible(!AppController.isRestrictedDevice());
      findPreference("button_autoplay_channel").setVisible(!AppController.isRestrictedDevice());
      findPreference("autostart_pip").setVisible(SettingsBaseFragment.supportsPictureInPicture(getActivity()));

      // The log viewer gets its click handler under the same condition that makes it visible.
      if (ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("logToFileNew", false))
      {
         findPreference("button_showlog").setOnPreferenceClickListener(new GuidedStepWorkaroundListener(this));
      }

      findPreference("change_channels").setOnPreferenceChangeListener(new ChangeChannelsListener(this));
      findPreference("logToFileNew").setOnPreferenceChangeListener(new LogToFileListener(this));
      findPreference("use_voice").setOnPreferenceChangeListener(new VoiceControlListener(this));
      findPreference("language_id").setOnPreferenceChangeListener(new LanguageChangeListener(this));
      findPreference("autostart_boot").setOnPreferenceChangeListener(new AutostartOverlayListener(this));
      findPreference("autostart_playback").setOnPreferenceChangeListener(new AutoplayChannelListener(this));

      // A stored autoplay channel name is appended on a new line to the button title; an empty
      // name leaves the resource title in place.
      if (ProfilePreferences.getInstanceFor(getActivity()).getString2("autoplay_channel_name", "").length() > 0)
         findPreference("button_autoplay_channel").setTitle(getActivity().getString(R.string.autostart_channel) + ":\n" + ProfilePreferences.getInstanceFor(getActivity()).getString2("autoplay_channel_name", ""));
      findPreference("button_autoplay_channel").setOnPreferenceClickListener(new AutoplayChannelClickListener(this));

      findPreference("button_backup").setOnPreferenceClickListener(new BackupClickListener(this));
      findPreference("button_restore").setOnPreferenceClickListener(new ImportPermissionClickListener(this));

      findPreference("button_download_export").setOnPreferenceClickListener(new GuidedStepDownloadClickListener(this));
      findPreference("button_upload_export").setOnPreferenceClickListener(new GuidedStepUploadClickListener(this));
      findPreference("webservice_enabled").setOnPreferenceChangeListener(new WebServiceToggleListener(this));

      // Initial visibility of the button-mapping entries follows the stored change_channels value,
      // defaulting to "right".
      updateChannelButtons(ProfilePreferences.getInstanceFor(getActivity()).getString2("change_channels", "right"));

      try
      {
         // Each zone ID gets a parallel label of the form "ID (short name)". The short name is in
         // the app language (default "de") and is the daylight or standard name, depending on
         // whether that zone is in daylight time now.
         String[] timeZones = TimeZone.getAvailableIDs();
         String[] timeZonesLocalized = timeZones.clone();
         String localeString = ProfilePreferences.getInstance().getString2("language_id", "de");
         Locale locale = new Locale(localeString);

         for (int z = 0; z < timeZones.length; z++)
         {
            timeZonesLocalized[z] = timeZones[z] + " (" + TimeZone.getTimeZone(timeZones[z]).getDisplayName(TimeZone.getTimeZone(timeZones[z]).inDaylightTime(new Date()), TimeZone.SHORT, locale) + ")";
         }

         ArrayList<String> timeZonesLocalizedList = new ArrayList<String>(Arrays.asList(timeZonesLocalized));
         ArrayList<String> timeZonesList = new ArrayList<String>(Arrays.asList(timeZones));

         String tzID = ProfilePreferences.getInstanceFor(getActivity()).getString2("timezone_set", TimeZone.getDefault().getID());
         // indexOf gives -1 when the stored ID is not among the available IDs; then no entry is
         // pinned to the top.
         int tzIndex = timeZonesList.indexOf(tzID);
         int positionFrom = -1;
         int positionTo = -1;

         // positionFrom and positionTo span from the first to the last label starting with "euro",
         // compared case-insensitively. Any label lying between them falls inside that span too.
         for (int i = 0; i < (timeZonesLocalizedList.size() - 1); i++)
         {
            if (timeZonesLocalizedList.get(i).toLowerCase().startsWith("euro"))
            {
               if (positionFrom == -1)
               {
                  positionFrom = i;
                  positionTo = positionFrom;
               }
               else
               {
                  positionTo = i;
               }
            }
         }

         ArrayList<String> timeZonesLocalizedListSorted = new ArrayList<String>();
         ArrayList<String> timeZonesListSorted = new ArrayList<String>();

         // The stored zone goes first, so the list opens with the current choice at the top.
         if (tzIndex >= 0)
         {
            timeZonesListSorted.add(tzID);
            timeZonesLocalizedListSorted.add(timeZonesLocalizedList.get(tzIndex));
         }

         // Second, the European block in its original order, skipping the stored zone so it does
         // not appear twice.
         for (int i = positionFrom; i <= positionTo; i++)
         {
            if (!timeZonesList.get(i).equals(tzID))
            {
               timeZonesLocalizedListSorted.add(timeZonesLocalizedList.get(i));
               timeZonesListSorted.add(timeZonesList.get(i));
            }
         }

         // Last, every entry outside the European block, in original order and again without the
         // stored zone. For example, with Asia/Tokyo stored the order is Asia/Tokyo, then all
         // Europe/... IDs, then the remaining IDs minus Asia/Tokyo.
         for (int i = 0; i <= (timeZonesLocalizedList.size() - 1); i++)
         {
            if ((i < positionFrom) || (i > positionTo))
            {
               if (!timeZonesList.get(i).equals(tzID))
               {
                  timeZonesLocalizedListSorted.add(timeZonesLocalizedList.get(i));
                  timeZonesListSorted.add(timeZonesList.get(i));
               }
            }
         }

         // The working lists take over the sorted order, though the preference below is fed
         // straight from the sorted copies.
         timeZonesLocalizedList.clear();
         timeZonesLocalizedList.addAll(timeZonesLocalizedListSorted);
         timeZonesList.clear();
         timeZonesList.addAll(timeZonesListSorted);

         try
         {
            // Labels become entries and IDs become entry values from the two parallel sorted
            // lists, so index i matches in both. The summary listener is attached only after the
            // entries exist, so updateSummary can map the stored ID to its label.
            CustomListPreference timezoneSet = (CustomListPreference) findPreference("timezone_set");
            timezoneSet.setEntries(timeZonesLocalizedListSorted.toArray(new CharSequence[timeZonesLocalizedListSorted.size()]));
            timezoneSet.setEntryValues(timeZonesListSorted.toArray(new CharSequence[timeZonesListSorted.size()]));
            SettingsBaseFragment.attachSummaryListener(findPreference("timezone_set"));
         }
         catch (Exception ex)
         {
            AppController.logException("Exception", ex);
         }
      }
      catch (Exception ex)
      {
      }
   }

   /**
    * Only the exact string "up" shows the left/right short- and long-press entries and hides the
    * up/down ones. Any other value, null included, does the opposite. The parameter is Object so a
    * listener's newValue can be passed as is.
    */
   public void updateChannelButtons(Object value)
   {
      findPreference("button_long_up").setVisible(!"up".equals(value));
      findPreference("button_long_down").setVisible(!"up".equals(value));
      findPreference("button_long_right").setVisible("up".equals(value));
      findPreference("button_long_left").setVisible("up".equals(value));

      findPreference("button_up").setVisible(!"up".equals(value));
      findPreference("button_down").setVisible(!"up".equals(value));
      findPreference("button_right").setVisible("up".equals(value));
      findPreference("button_left").setVisible("up".equals(value));
   }
}
