/*
 * Click handler for the backup button. It asks the app controller for storage permission with
 * request code 670. Only when that call returns true does it hand the deferred action
 * PERMISSION_WRITE_RESULT_EXPORT to runDeferred. The click always counts as handled.
 */
package app.prefs;

import androidx.preference.Preference;

import app.epg2.AppController;

final public class BackupClickListener implements Preference.OnPreferenceClickListener
{
   public final MainSettingsFragment fragment;

   public BackupClickListener(MainSettingsFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   final public boolean onPreferenceClick(Preference preference)
   {
      MainSettingsFragment frag = fragment;


      if (AppController.getInstanceWithContext(frag.getActivity()).requestStoragePermission(frag.getActivity(), 670))
         AppController.getInstanceWithContext(frag.getActivity()).runDeferred(true, "PERMISSION_WRITE_RESULT_EXPORT");
      return true;
   }
}
