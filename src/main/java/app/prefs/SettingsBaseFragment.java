/*
 * Leanback settings host that creates a preference fragment for each screen. Subclasses supply the
 * fragment type and XML resource. The first screen is built with a null root; each nested screen
 * is built with its key as root. findPreference always searches the fragment made for the first
 * screen. Static helpers fill preference summaries from SharedPreferences and keep them current
 * through one shared listener. onCreateView narrows the preference panel when a custom font scale
 * is active.
 */
package app.prefs;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.leanback.preference.internal.OutlineOnlyWithChildrenFrameLayout;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import app.epg2.AppController;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dvbc.tv.player.R;

public abstract class SettingsBaseFragment extends LeanbackSettingsFragment
      implements DialogPreference.TargetFragment
{
   /**
    * One listener instance shared by every preference that attachSummaryListener handles.
    */
   public static final SummaryUpdateListener summaryChangeListener = new SummaryUpdateListener();
   /**
    * Set only in onPreferenceStartInitialScreen, so findPreference works only after the initial
    * screen has been started.
    */
   public   PreferenceFragment    preferenceFragment;

   public abstract PreferenceFragment createRootFragment();
   public abstract int            getPreferenceResource();


   @Override
   public final Preference findPreference(CharSequence key)
   {
      return preferenceFragment.findPreference(key);
   }

   @Override
   final public void onResume()
   {
      super.onResume();

   }

   @Override
   final public void onOptionsMenuClosed(Menu menu)
   {
      super.onOptionsMenuClosed(menu);
   }

   /**
    * Returning false leaves fragment-based preference navigation unhandled here.
    */
   @Override
   final public boolean onPreferenceStartFragment(PreferenceFragment caller,
                                            Preference pref)
   {
      return false;
   }

   @Override
   final public boolean onPreferenceStartScreen(PreferenceFragment caller,
                                          PreferenceScreen pref)
   {
      // Instantiate next-level fragment
      final int preferenceResource = getPreferenceResource();
      // The screen's key becomes the new fragment's root, so that fragment loads only the subtree
      // under it from the same resource.
      final String key = pref.getKey();
      final Fragment newFragment = createRootFragment();
      final Bundle args = new Bundle();
      args.putInt("preferenceResource", preferenceResource);
      args.putString("root", key);
      newFragment.setArguments(args);

      // Nested fragments are not stored in preferenceFragment, so findPreference keeps searching
      // the first screen's fragment.
      startPreferenceFragment(newFragment);

      return true;
   }

   @Override
   public void onPreferenceStartInitialScreen()
   {
      final int preferenceResource = getPreferenceResource();

      final PreferenceFragment fragment = createRootFragment();
      final Bundle args = new Bundle();
      args.putInt("preferenceResource", preferenceResource);
      // A null root makes the created fragment load the whole resource.
      args.putString("root", null);
      fragment.setArguments(args);
      this.preferenceFragment = fragment;
      startPreferenceFragment(fragment);
   }

   public static void attachSummaryListener(Preference pref)
   {
      // A preference that already has a change listener keeps it; its summary is still refreshed
      // once and the skip is logged. A null preference is ignored in both branches.
      if (pref != null && pref.getOnPreferenceChangeListener() == null)
      {
         pref.setOnPreferenceChangeListener(summaryChangeListener);
         SettingsBaseFragment.updateSummary(pref);
      }
      else
      if (pref != null)
      {
         SettingsBaseFragment.updateSummary(pref);
         AppController.log("Ignoring settings because already set: " + pref.getTitle(), false, false, false);
      }
   }

   public static boolean supportsPictureInPicture(final Activity activity)
   {
      // Picture-in-picture needs API level N or later and the system feature, and is still refused
      // when the controller reports isLegacyVersion3.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
            activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
      {
         return !AppController.getInstanceWithContext(activity).isLegacyVersion3();
      }
      return false;
   }

   public static void updateSummary(Preference pref)
   {
      if (pref != null)
      {
         SharedPreferences sharedPrefs = null;
         // The stored value is read as String, then int, then long. Each getter throws on a key
         // stored under another type, which falls through to the next attempt; a boolean key ends
         // in the log line. value stays the Integer 0, so the instanceof String tests are false
         // and the defaults are 0 and 0L. A missing key reads as "" on the first try.
         Object value = 0;

         try
         {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(pref.getContext());
            // Set the summary according to the current value.
            setSummaryValue(pref, sharedPrefs.getString(pref.getKey(), ""));
         }

         catch (Exception ex1)
         {
            try
            {
               sharedPrefs = PreferenceManager.getDefaultSharedPreferences(pref.getContext());
               setSummaryValue(pref, sharedPrefs.getInt(pref.getKey(), (value instanceof String) ? Integer.valueOf(value.toString()) : 0));
            }
            catch (Exception ex2)
            {
               try
               {
                  sharedPrefs = PreferenceManager.getDefaultSharedPreferences(pref.getContext());
                  setSummaryValue(pref, sharedPrefs.getLong(pref.getKey(), (value instanceof String) ? Long.valueOf(value.toString()) : 0L));
               }
               catch (Exception ex3)
               {
                  AppController.log("Wrong settings type LONG: " + pref.getTitle(), false, false, false);
               }
            }
         }
      }
   }


   /**
    * A CustomListPreference shows the entry label at the index of the value among its entry
    * values, or no summary when the value is not found. Every other preference shows
    * value.toString(). For example, "1.0" at entry-value index 2 shows entries[2].
    */
   public static void setSummaryValue(Preference pref, Object value)
   {
      // Set the summary according to the current value.
      String localValue = value.toString();

      if (pref instanceof CustomListPreference)
      {
         ListPreference listPref = (CustomListPreference) pref;
         int index = listPref.findIndexOfValue(localValue);
         pref.setSummary(index >= 0 ? listPref.getEntries()[index] : null);
      }
      else
      {
         pref.setSummary(localValue);
      }
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState)
   {
      View view = super.onCreateView(inflater, container, savedInstanceState);

      // Only with a custom font scale, the settings container's width is set to the screen width
      // divided by 2.5, for example 1920 px giving 768 px. A failed cast or lookup is logged and
      // the default layout is kept.
      if (AppController.hasCustomFontScale(getActivity()))
      {
         try
         {
            FrameLayout fl = (OutlineOnlyWithChildrenFrameLayout) view.findViewById(R.id.settings_preference_fragment_container);
            FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) fl.getLayoutParams();
            AppController.getInstanceWithContext(getActivity());

            int screenWidth = 0;

            try
            {
               Display display = getActivity().getWindowManager().getDefaultDisplay();
               Point size = new Point();
               display.getSize(size);
               screenWidth = size.x;

            }
            catch (Exception ex)
            {
            }

            lparams.width = (int) ((double) screenWidth / 2.5d);
         }
         catch (Exception ex)
         {
            AppController.logException("Error in onCreateView Settings fontScaling", ex);
         }
      }

      return view;
   }
}
