/*
 * Builds the settings screens on the deprecated platform preference framework. The activity hosts
 * one PreferenceFragment per topic. Each fragment inflates its XML, attaches its own change and
 * click listeners, and then hands the remaining keys to attachSummaryListener, which only takes
 * preferences that still have no change listener. Values kept per profile are first copied by
 * storeProfileDefault into a key with a "_profile" suffix, and bindProfilePreference writes edits
 * back under the plain key. All fragments share two static fields: currentTitle, which the
 * last-created fragment sets and onPostCreate reads for the injected toolbar, and the
 * summaryUpdater listener.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import de.zenrotec.dvbc.tv.player.R;

import app.ui.BaseActivity;
import app.ui.BaseHeaderActivity;
import app.ui.BasePreferenceFragment;
import app.ui.MoviePreferenceClickListener;
import app.ui.MultiActionClickListener;
import app.ui.PrefSaveListener;
import app.ui.ProfilePreferences;
import app.ui.SettingsChangeListener;
import app.ui.ThemeColorChangeListener;
import app.epg2.AppController;
import app.database.DatabaseHelper;
import app.model2.Bouquet;
import app.model2.LocationList;
import app.model2.Service2;
import app.imports.ImportDialogState;
import app.listener.ClickListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Warnings are suppressed because PreferenceFragment, ListPreference and PreferenceManager from
 * android.preference are deprecated platform APIs, and they are used throughout.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends BaseHeaderActivity {

	/**
	 * Title shown in the injected toolbar. Every fragment's onCreate overwrites it, onPostCreate
	 * falls back to the settings title when it is null or the layout is multi-pane, and
	 * onBackPressed resets it. Because it is static, it outlives any single activity instance.
	 */
	public static String currentTitle;
	/**
	 * One listener instance shared by every fragment. attachSummaryListener installs it only on
	 * preferences that have no change listener, and MiscPreferenceFragment also invokes it once
	 * directly to seed a summary.
	 */
	public static final SettingsChangeListener summaryUpdater;

	static {
		summaryUpdater = new SettingsChangeListener();
	}

	/**
	 * Holds the connection, language, time zone, backup and helper-app settings. It registers
	 * itself with AppController as a property listener in onCreate and removes itself in
	 * onDestroy, so both calls must stay paired or the controller keeps a listener that points at
	 * a destroyed fragment.
	 */
	public static class AdminPreferenceFragment extends PreferenceFragment implements PropertyChangeListener {

		/**
		 * Acts only on request codes 1 and 2 with RESULT_OK. Any other code, a cancelled result, a
		 * null intent or an intent without a URI is ignored.
		 */
		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Objects.toString(data);

			// Request 1 (the new document BackupClickListener asked for) opens the dialog in export
			// mode, and existing data is kept rather than replaced.
			if ((requestCode == 1) && (resultCode == RESULT_OK)) {

				if (data != null) {
					Uri uri = data.getData();

					if (uri != null) {

						ImportDialogState frag = new ImportDialogState();
						frag.exportMode = true;
						frag.replaceExisting = false;
						// Falls back to the controller's activity when this fragment is no longer
						// attached, because getActivity() returns null then.
						frag.activity = getActivity() != null ? getActivity() : AppController.getInstance().getActivity();
						frag.uri = uri;
						frag.restartTarget = BaseActivity.class;

						try {
							// Showing can throw, for example once the host has saved its state.
							// The failure is only logged, and the export does not start.
							frag.show(getFragmentManager(), "fragment_import_export");
						} catch (Exception e) {
							AppController.logException("Exception showing import/export dialog", e);
						}
					}
				}
			}

			// Request 2 asks for confirmation before the URI is used. Only the Yes button passes
			// it to MultiActionClickListener, and No just closes the dialog.
			if ((requestCode == 2) && (resultCode == RESULT_OK)) {
				if (data != null) {
					Uri uri = data.getData();

					if (uri != null) {
						AppController ctrl = AppController.getInstanceWithContext(getActivity());
						Activity activity = getActivity();

						// The dialog is styled with the controller's dialog theme, not the
						// activity's own theme.
						AlertDialog.Builder alert = new AlertDialog.Builder(activity, ctrl.getDialogTheme());
						alert.setTitle(R.string.import_question_title);
						alert.setMessage(R.string.import_question_msg);
						alert.setPositiveButton(R.string.yes, new MultiActionClickListener(ctrl, activity, uri));
						alert.setNegativeButton(R.string.no, null);

						Dialog dialog = alert.create();
						try {
							dialog.show();
						} catch (Exception e) {
							AppController.logException("Exception", e);
						}
					}
				}
			}
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			AppController.getInstanceWithContext(getActivity()).addListenerUnique(this);
			// falls back to MAC_MANUAL when no MAC is stored
			SettingsActivity.storeProfileDefault(this.getActivity(), "MAC", ProfilePreferences.getInstanceFor(getActivity()).getString2("MAC", ProfilePreferences.getInstanceFor(getActivity()).getString2("MAC_MANUAL", "")));
			// Copies the stored time zone into timezone_profile, or the device's zone ID when none
			// is stored.
			SettingsActivity.storeProfileDefault(this.getActivity(), "timezone", ProfilePreferences.getInstanceFor(getActivity()).getString2("timezone", TimeZone.getDefault().getID()));
			addPreferencesFromResource(R.xml.pref_admin);
			// Both bindings put a PrefSaveListener on MAC_profile and timezone_profile. That is
			// why the later attachSummaryListener calls for these two keys only log.
			bindProfilePreference(AdminPreferenceFragment.this, "MAC", true);
			bindProfilePreference(AdminPreferenceFragment.this, "timezone", true);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.admin_title);

			// Keys handled from here on get dedicated listeners and an immediate summary through
			// refreshSummary. They need this because attachSummaryListener further down skips any
			// preference that already has a change listener.
			Preference lang = (Preference) findPreference("language_id");

			if (lang != null) {
				lang.setOnPreferenceChangeListener(new AdminLanguageChangeListener(AdminPreferenceFragment.this));
				refreshSummary(lang);
			}

			Preference ignoreCerts = (Preference) findPreference("ignore_certs");

			if (ignoreCerts != null) {
				ignoreCerts.setOnPreferenceChangeListener(new AdminBooleanChangeListener(AdminPreferenceFragment.this));
				refreshSummary(ignoreCerts);
			}

			Preference log = (Preference) findPreference("logToFileNew");

			if (log != null) {
				log.setOnPreferenceChangeListener(new AdminLogToFileChangeListener(AdminPreferenceFragment.this));
				refreshSummary(log);
			}

			Preference imdb = (Preference) findPreference("imdb_app");

			if (imdb != null) {
				AppController.preparePreference(imdb);
				imdb.setOnPreferenceChangeListener(new AdminImdbChangeListener(AdminPreferenceFragment.this));
				refreshSummary(imdb);
			}

			Preference yt = (Preference) findPreference("youtube_app");

			if (yt != null) {
				AppController.preparePreference(yt);
				yt.setOnPreferenceChangeListener(new AdminYoutubeChangeListener(AdminPreferenceFragment.this));
				refreshSummary(yt);
			}

			Preference time = (Preference) findPreference("time_format");

			if (time != null) {
				time.setOnPreferenceChangeListener(new RestartOnChangeListener(AdminPreferenceFragment.this));
				refreshSummary(time);
			}

			Preference button = (Preference) findPreference("button_delete_data");
			if (button != null) {
				button.setOnPreferenceClickListener(new DataDeleteClickListener(AdminPreferenceFragment.this));
			}

			if (findPreference("timezone_profile") != null) {

				// The list is refilled from the runtime's time zone IDs each time the fragment is
				// created. The preference must be a ListPreference in the XML, and the click
				// listener receives this same instance.
				ListPreference uselist = (ListPreference) findPreference("timezone_profile");
				populateTimezones(uselist);
				uselist.setOnPreferenceClickListener(new AppSettings2(uselist));
			}

			Preference restore = (Preference) findPreference("button_restore");
			if (restore != null) {
				restore.setOnPreferenceClickListener(new BackupClickListener2(this));
			}

			Preference backup = (Preference) findPreference("button_backup");
			if (backup != null) {
				backup.setOnPreferenceClickListener(new BackupClickListener(this));
			}

			Preference check = (Preference) findPreference("button_checkconnection");
			if (check != null) {
				check.setOnPreferenceClickListener(new ConnectionCheckClickListener(AdminPreferenceFragment.this));
			}

			Preference setup = (Preference) findPreference("button_wizard");
			if (setup != null) {
				setup.setOnPreferenceClickListener(new AdminSetupPreferenceClickListener(AdminPreferenceFragment.this));
			}

			Preference tv = (Preference) findPreference("button_androidtv");
			if (tv != null) {
				tv.setOnPreferenceClickListener(new AdminActivityOpenClickListener(AdminPreferenceFragment.this));
			}

			Preference http = (Preference) findPreference("check_https_internal");
			if (http != null) {
				http.setOnPreferenceChangeListener(new HttpsPortChangeListener(AdminPreferenceFragment.this));
			}

			// Only the https checkbox is tested, so the host preference must exist whenever
			// check_https_internal does; otherwise this call throws.
			if (http != null) {
				findPreference("edittext_host_internal").setOnPreferenceChangeListener(new HostChangeListener(AdminPreferenceFragment.this));
			}

			Preference stream = (Preference) findPreference("edittext_port_internal");
			if (stream != null) {
				stream.setOnPreferenceChangeListener(new StreamingPortChangeListener(AdminPreferenceFragment.this));
			}

			// The variable is reused for the password key. It gets only a change listener here and
			// is not passed to attachSummaryListener, so no summary is derived from it.
			stream = (Preference) findPreference("edittext_password_internal");
			if (stream != null) {
				stream.setOnPreferenceChangeListener(new PasswordChangeListener(AdminPreferenceFragment.this));
			}

			Preference update = (Preference) findPreference("check_dataupdate");
			if (update != null) {
				update.setOnPreferenceChangeListener(new AdminAlarmChangeListener(AdminPreferenceFragment.this));
			}

			// When present, language_id, time_format, MAC_profile, timezone_profile, youtube_app
			// and imdb_app already carry a change listener at this point. Of the keys attached
			// below, only number_tuners can receive summaryUpdater.
			SettingsActivity.attachSummaryListener(findPreference("language_id"));

			SettingsActivity.attachSummaryListener(findPreference("time_format"));

			SettingsActivity.attachSummaryListener(findPreference("number_tuners"));

			SettingsActivity.attachSummaryListener(findPreference("MAC_profile"));

			SettingsActivity.attachSummaryListener(findPreference("timezone_profile"));

			AppController.preparePreference(findPreference("language_id"));
			AppController.preparePreference(findPreference("time_format"));

			SettingsActivity.attachSummaryListener(findPreference("youtube_app"));

			SettingsActivity.attachSummaryListener(findPreference("imdb_app"));

		}

		/**
		 * Fills the list with every zone ID the runtime knows. Each entry reads "ID (short name)":
		 * the short name is localised with the profile language (default "de") and is the daylight
		 * or standard name depending on whether the zone observes daylight time right now. Entry
		 * values stay the bare IDs, so the stored value can be passed to TimeZone.getTimeZone.
		 * Entries and values share indexes because the formatted array is a clone that is
		 * overwritten by position.
		 */
		public static void populateTimezones(ListPreference uselist) {
			// timezones
			final String[] available = TimeZone.getAvailableIDs();

			// Modify the format.
			final String[] formattedTimeZones = available.clone();
			final String langid = ProfilePreferences.getInstance().getString2("language_id", "de");
			final Locale language = new Locale(langid);

			for (int i = 0; i < available.length; i++) {
				// A zone in summer time today gets its daylight short name, and the same zone in
				// winter gets its standard one, so the labels change with the date.
				formattedTimeZones[i] = available[i] + " (" + TimeZone.getTimeZone(available[i]).getDisplayName(TimeZone.getTimeZone(available[i]).inDaylightTime(new Date()), TimeZone.SHORT, language) + ")";
			}

			uselist.setEntries(formattedTimeZones);
			// The default is the stored timezone value, or the device zone ID when none is stored.
			uselist.setDefaultValue(ProfilePreferences.getInstance().getString2("timezone", TimeZone.getDefault().getID()));
			uselist.setEntryValues(available);
		}

		@Override
		public final void onDestroy() {
			// Unregisters before super.onDestroy(), undoing the registration made in onCreate.
			AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(this);
			super.onDestroy();
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			// Up navigation opens a new SettingsActivity instead of returning to the previous
			// screen. Every fragment below uses the same handler.
			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		@Override
		public final void propertyChange(PropertyChangeEvent m) {
			// Reacts only to PREFERENCE_CHANGED events whose new value equals the key name
			// timezone_profile or timezone, so the event carries the key rather than the setting's
			// value. In that case DatabaseHelper.resetFormatters() is called.
			if ("PREFERENCE_CHANGED".equals(m.getPropertyName())) {
				if ("timezone_profile".equals(m.getNewValue()) || "timezone".equals(m.getNewValue())) {
					AppController.getInstanceWithContext(getActivity());
					DatabaseHelper.resetFormatters();
				}
			}
		}

	}

	/**
	 * Audio settings. Before inflating, it rewrites an integer resampler value as a string;
	 * afterwards it fills both audio delay lists from the controller's offset lists.
	 */
	public static class AudioPreferenceFragment extends PreferenceFragment {

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			try {
				// -999 is passed as the fallback, so any other result counts as a stored integer.
				// An integer such as 2 is removed and stored again as "2", so the ListPreference
				// inflated next, which persists strings, can read it. Any exception leaves the
				// stored value unchanged.
				Integer value = ProfilePreferences.getInstance().getIntValue(-999, "resampler");

				if (value != -999) {
					ProfilePreferences.getInstance().remove("resampler");
					ProfilePreferences.getInstance().putString("resampler", String.valueOf(value));
				}
			} catch (Exception e) {
				// ignore
			}

			addPreferencesFromResource(R.xml.pref_audio);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.tab_audio);

			Preference audio_delay = (Preference) findPreference("audio_delay_global");

			if (audio_delay != null) {
				// The XML must declare this preference as a CustomListPreferenceCompat, or the
				// cast throws. Entries are the labels from buildOffsetListMs, and values are the
				// numbers from buildOffsetList turned into strings. Both lists must have the same
				// length and order, because a ListPreference pairs entry i with value i.
				ListPreference list = (CustomListPreferenceCompat) audio_delay;
				ArrayList offsets = AppController.getInstanceWithContext(getActivity()).buildOffsetListMs();
				list.setEntries((CharSequence[]) new ArrayList(offsets).toArray(new CharSequence[0]));
				list.setEntryValues(toCharSequenceArray(AppController.getInstanceWithContext(getActivity()).buildOffsetList()));
			}

			Preference audio_delay2 = (Preference) findPreference("audio_delay_ac3");

			if (audio_delay2 != null) {
				ListPreference list = (CustomListPreferenceCompat) audio_delay2;
				ArrayList offsets = AppController.getInstanceWithContext(getActivity()).buildOffsetListMs();
				list.setEntries((CharSequence[]) new ArrayList(offsets).toArray(new CharSequence[0]));
				list.setEntryValues(toCharSequenceArray(AppController.getInstanceWithContext(getActivity()).buildOffsetList()));
			}

			// None of these keys got a change listener above, so each one that exists receives
			// summaryUpdater and an immediate summary.
			SettingsActivity.attachSummaryListener(findPreference("default_vol"));

			SettingsActivity.attachSummaryListener(findPreference("default_audio"));

			SettingsActivity.attachSummaryListener(findPreference("default_subtitles"));

			SettingsActivity.attachSummaryListener(findPreference("subtitle_size"));

			SettingsActivity.attachSummaryListener(findPreference("audio_device"));

			SettingsActivity.attachSummaryListener(findPreference("resampler"));

			SettingsActivity.attachSummaryListener(findPreference("audio_delay_global"));

			SettingsActivity.attachSummaryListener(findPreference("audio_delay_ac3"));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		/**
		 * Turns integers into their decimal strings, keeping their order. For example, [-200, 0,
		 * 150] becomes {"-200", "0", "150"}. An empty list gives an empty array, and a null
		 * element becomes "null" because String.valueOf(Object) is chosen.
		 */
		public static CharSequence[] toCharSequenceArray(final ArrayList<Integer> values) {

			final ArrayList<String> arrayList = new ArrayList<String>();

			for (Integer value : values) {
				arrayList.add(String.valueOf(value));
			}

			return (CharSequence[]) arrayList.toArray(new CharSequence[0]);
		}

	}

	/**
	 * Cast settings. use_chromecast and button_delete_tv are used without null checks, so the XML
	 * must define both.
	 */
	public static class ChromecastPreferenceFragment extends PreferenceFragment {

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_chromecast);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.tab_chromecast);

			findPreference("use_chromecast").setOnPreferenceClickListener(new InvalidateMenuClickListener(ChromecastPreferenceFragment.this));

			findPreference("button_delete_tv").setOnPreferenceClickListener(new DeleteCastDevicesListener(ChromecastPreferenceFragment.this));

			Preference tv = (Preference) findPreference("button_androidtv");

			if (tv != null) {
				tv.setOnPreferenceClickListener(new ChromecastSettingsClickListener(ChromecastPreferenceFragment.this));
			}

		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Data update settings. update_interval, update_time and use_exact_alarms get dedicated
	 * listeners and an immediate summary, so the later attachSummaryListener calls for the first
	 * two only log. zap_before is attached only if this XML defines it.
	 */
	public static class DataUpdatePreferenceFragment extends PreferenceFragment {

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_dataupdate);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.dataupdate_title);

			Preference dataupdate = (Preference) findPreference("edittext_dataupdate_content");

			if (dataupdate != null) {
				dataupdate.setOnPreferenceClickListener(new DataUpdateClickListener(DataUpdatePreferenceFragment.this));
			}

			Preference alarm = (Preference) findPreference("update_interval");

			if (alarm != null) {
				AppController.preparePreference(alarm);
				alarm.setOnPreferenceChangeListener(new AlarmIntervalChangeListener(DataUpdatePreferenceFragment.this));
				refreshSummary(alarm);
			}

			alarm = (Preference) findPreference("update_time");

			if (alarm != null) {
				AppController.preparePreference(alarm);
				alarm.setOnPreferenceChangeListener(new AlarmTimeChangeListener(DataUpdatePreferenceFragment.this));
				refreshSummary(alarm);
			}

			alarm = (Preference) findPreference("use_exact_alarms");

			if (alarm != null) {
				AppController.preparePreference(alarm);
				alarm.setOnPreferenceChangeListener(new EnableDataUpdateListener(DataUpdatePreferenceFragment.this));
				refreshSummary(alarm);
			}

			SettingsActivity.attachSummaryListener(findPreference("zap_before"));

			SettingsActivity.attachSummaryListener(findPreference("update_interval"));

			SettingsActivity.attachSummaryListener(findPreference("update_time"));

		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Picks one of two decoder XML files from the global_player setting, then removes the entries
	 * that do not apply in limited player or premium mode.
	 */
	public static class DecoderPreferenceFragment extends PreferenceFragment {

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// With nothing stored, the default is "EXO" in premium mode and "Internal" otherwise.
			// Only the exact string "EXO" selects the first file; any other value selects the
			// second.
			String globalMode = ProfilePreferences.getInstanceFor(getActivity()).getString2("global_player", AppController.getInstanceWithContext(getActivity()).isPremiumMode() ? "EXO" : "Internal");

			if ("EXO".equals(globalMode)) {
				addPreferencesFromResource(R.xml.pref_decoder_exo);
			} else {
				addPreferencesFromResource(R.xml.pref_decoder_vlc);
			}

			setHasOptionsMenu(true);
			currentTitle = getString(R.string.tab_decoder);

			Preference global = (Preference) findPreference("global_player");

			if (global != null) {
				global.setOnPreferenceChangeListener(new DecoderChangeListener(DecoderPreferenceFragment.this));
				refreshSummary(global);
			}

			Preference zapbefore = (Preference) findPreference("zap_before");

			// zap_before, check_always_zap and button_stream are each removed from the screen when
			// either controller flag is set.
			if (zapbefore != null && (AppController.getInstanceWithContext(getActivity()).limitedPlayerMode || AppController.getInstanceWithContext(getActivity()).isPremiumMode())) {
				getPreferenceScreen().removePreference(zapbefore);
			}

			Preference always_zap = (Preference) findPreference("check_always_zap");

			if (always_zap != null && (AppController.getInstanceWithContext(getActivity()).limitedPlayerMode || AppController.getInstanceWithContext(getActivity()).isPremiumMode())) {
				getPreferenceScreen().removePreference(always_zap);
			}

			Preference stream = (Preference) findPreference("button_stream");

			if (stream != null && (AppController.getInstanceWithContext(getActivity()).limitedPlayerMode || AppController.getInstanceWithContext(getActivity()).isPremiumMode())) {
				getPreferenceScreen().removePreference(stream);
			}

			if (stream != null) {
				stream.setOnPreferenceClickListener(new StreamProfileClickListener(DecoderPreferenceFragment.this));
			}

			SettingsActivity.attachSummaryListener(findPreference("settings_chroma"));

			SettingsActivity.attachSummaryListener(findPreference("settings_deblocking"));

			SettingsActivity.attachSummaryListener(findPreference("opengl"));

			SettingsActivity.attachSummaryListener(findPreference("settings_mpeg2quality"));

			SettingsActivity.attachSummaryListener(findPreference("deinterlacing_mode"));

			SettingsActivity.attachSummaryListener(findPreference("settings_buffer"));

			SettingsActivity.attachSummaryListener(findPreference("settings_hardware"));

			SettingsActivity.attachSummaryListener(findPreference("autohide_time"));

			SettingsActivity.attachSummaryListener(findPreference("default_bright"));

			SettingsActivity.attachSummaryListener(findPreference("orientation"));

			SettingsActivity.attachSummaryListener(findPreference("aspect_ratio"));

			SettingsActivity.attachSummaryListener(findPreference("cast_quality"));

			SettingsActivity.attachSummaryListener(findPreference("m2hwnew"));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * EPG settings. When nothing is stored, prime_time shows a computed default of 20:15 today.
	 */
	public static class EPGPreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_epg);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.EPG);

			Preference check = (Preference) findPreference("check_radio_bq");
			if (check != null) {
				check.setOnPreferenceChangeListener(new EpgUpdateChangeListener(EPGPreferenceFragment.this));
			}

			Preference max_services = (Preference) findPreference("max_services");

			if (max_services != null) {
				AppController.preparePreference(max_services);
				max_services.setOnPreferenceChangeListener(new MaxServicesChangeListener(EPGPreferenceFragment.this));
			}

			Preference prime = (Preference) findPreference("prime_time");
			if (prime != null) {
				AppController.preparePreference(prime);
				prime.setOnPreferenceChangeListener(new EpgPrimeTimeChangeListener(EPGPreferenceFragment.this));
				long time = ProfilePreferences.getInstanceFor(getActivity()).getLong2("prime_time", 0);

				// A stored 0 means no prime time has been set. Example: the calendar is set to
				// today at 20:15:00.000 in the device zone, and its epoch milliseconds become the
				// fallback for the summary.
				if (time == 0) {
					GregorianCalendar prime_prev = new GregorianCalendar();
					prime_prev.set(Calendar.MINUTE, 15);
					prime_prev.set(Calendar.SECOND, 0);
					prime_prev.set(Calendar.MILLISECOND, 0);
					prime_prev.set(Calendar.HOUR_OF_DAY, 20);
					time = prime_prev.getTimeInMillis();
				}

				// The fallback is reached through the long path of refreshSummaryWithDefault. A
				// string read that throws, or an empty string that a TimePreference cannot cast to
				// Long, ends up there, and getLong returns this value when the key is absent.
				refreshSummaryWithDefault(prime, time);
			}

			Preference onlyprime = (Preference) findPreference("check_overview_onlyprime");
			if (onlyprime != null) {
				onlyprime.setOnPreferenceChangeListener(new EpgOnlyPrimeChangeListener(EPGPreferenceFragment.this));
			}

			// Both keys already have change listeners when present, so these two calls only log.
			SettingsActivity.attachSummaryListener(findPreference("max_services"));

			SettingsActivity.attachSummaryListener(findPreference("prime_time"));

		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

	}

	public static class MagazinePreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_magazine);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.magazine);

			SettingsActivity.attachSummaryListener(findPreference("magazine_font"));

			SettingsActivity.attachSummaryListener(findPreference("magazine_height"));

			SettingsActivity.attachSummaryListener(findPreference("magazine_width"));

		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Look-and-feel settings: theme type, theme colours, start tab and autoplay channel. Which
	 * colour pickers stay on screen depends on the stored theme_id_type.
	 */
	public static class MiscPreferenceFragment extends PreferenceFragment {
		public static final int defaultValue = 0;

		/**
		 * Linear search that returns the first position of key, or -1 when key is absent. Example:
		 * indexOf({5, 7, 7}, 7) returns 1. key is unboxed for each comparison, so a null key
		 * throws NullPointerException when the array is not empty.
		 */
		public static int indexOf(int[] array, Integer key) {
			int i = 0;

			for (int cur : array) {
				if (cur == key) {
					return i;
				}

				i++;
			}

			return -1;
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_misc);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.misc_prefs);

			Preference theme = (Preference) findPreference("button_theme");

			if (theme != null) {
				theme.setOnPreferenceClickListener(new MiscThemeDialogClickListener(MiscPreferenceFragment.this));
			}

			Preference search = (Preference) findPreference("button_customsearch");

			if (search != null) {
				search.setOnPreferenceClickListener(new MiscSearchDialogClickListener(MiscPreferenceFragment.this));
			}

			Preference list = (Preference) findPreference("theme_id_type");

			// The shared summaryUpdater is installed just long enough to compute the summary from
			// the current default-preferences string, then the theme type listener replaces it.
			// The summary therefore stays set, while the later attachSummaryListener call for this
			// key only logs.
			if (list != null) {
				list.setOnPreferenceChangeListener(summaryUpdater);
				list.getOnPreferenceChangeListener().onPreferenceChange(list, PreferenceManager.getDefaultSharedPreferences(list.getContext()).getString(list.getKey(), ""));
				list.setOnPreferenceChangeListener(new MiscThemeTypeChangeListener(MiscPreferenceFragment.this));
			}

			SettingsActivity.attachSummaryListener(findPreference("theme_id_type"));

			SettingsActivity.attachSummaryListener(findPreference("starttab"));

			SettingsActivity.attachSummaryListener(findPreference("use_volumekeys"));

			// The default is "light". amoled removes both colour pickers, auto keeps both, light
			// keeps only the light picker, and any other value, dark included, keeps only the dark
			// picker. Each picker that stays gets a ThemeColorChangeListener.
			String theme_type = ProfilePreferences.getInstanceFor(getActivity()).getString2("theme_id_type", "light");

			if (theme_type.equalsIgnoreCase("amoled")) {
				theme = (Preference) findPreference("theme_color_dark");

				if (theme != null) {
					getPreferenceScreen().removePreference(theme);
				}

				theme = (Preference) findPreference("theme_color_light");

				if (theme != null) {
					getPreferenceScreen().removePreference(theme);
				}
			}

			else if (theme_type.equalsIgnoreCase("auto")) {
				theme = (Preference) findPreference("theme_color_light");

				if (theme != null) {
					theme.setOnPreferenceChangeListener(new ThemeColorChangeListener(MiscPreferenceFragment.this));
				}

				theme = (Preference) findPreference("theme_color_dark");

				if (theme != null) {
					theme.setOnPreferenceChangeListener(new ThemeColorChangeListener(MiscPreferenceFragment.this));
				}
			} else if (theme_type.equalsIgnoreCase("light")) {
				theme = (Preference) findPreference("theme_color_dark");

				if (theme != null) {
					getPreferenceScreen().removePreference(theme);
				}

				theme = (Preference) findPreference("theme_color_light");

				if (theme != null) {
					theme.setOnPreferenceChangeListener(new ThemeColorChangeListener(MiscPreferenceFragment.this));
				}
			} else {
				theme = (Preference) findPreference("theme_color_light");

				if (theme != null) {
					getPreferenceScreen().removePreference(theme);
				}

				theme = (Preference) findPreference("theme_color_dark");

				if (theme != null) {
					theme.setOnPreferenceChangeListener(new ThemeColorChangeListener(MiscPreferenceFragment.this));
				}
			}

			// theme_id holds the concrete theme name that applyThemeColor writes.
			theme = (Preference) findPreference("theme_id");

			if (theme != null) {
				theme.setOnPreferenceChangeListener(new MiscThemeIdChangeListener(MiscPreferenceFragment.this));
				refreshSummary(theme);
			}

			// Choices come only from the first bouquet's services. Names and paths are filled by
			// position, so entry i and value i belong to the same channel. With no bouquets, both
			// lists stay empty and the entries from the XML are kept.
			CustomListPreferenceCompat autoplay = (CustomListPreferenceCompat) findPreference("autoplay_channel");

			if (autoplay != null) {
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> paths = new ArrayList<String>();
				ArrayList<Bouquet> bouquets = (ArrayList<Bouquet>) AppController.getInstanceWithContext(getActivity()).getBouquets();

				if (bouquets.size() > 0) {
					ArrayList<Service2> services = (ArrayList<Service2>) AppController.getInstanceWithContext(getActivity()).getServicesOfBouquet(bouquets.get(0));

					for (Service2 channel : services) {
						names.add(channel.name);
						paths.add(channel.getServiceRef());
					}

					autoplay.setEntryValues((CharSequence[]) paths.toArray(new CharSequence[paths.size()]));
					autoplay.setEntries((CharSequence[]) names.toArray(new CharSequence[names.size()]));
				}

				// A stored channel name replaces the summary. With an empty name, the preference
				// keeps its own summary.
				if (ProfilePreferences.getInstanceFor(getActivity()).getString2("autoplay_channel_name", "").length() > 0) {
					autoplay.setSummary(ProfilePreferences.getInstanceFor(getActivity()).getString2("autoplay_channel_name", ""));
				}

				// The listener receives the same lists filled above, which stay empty when there
				// is no bouquet.
				autoplay.setOnPreferenceChangeListener(new MiscAutoplayChannelChangeListener(MiscPreferenceFragment.this, names, paths, autoplay));
			}

			AppController.preparePreference(findPreference("theme_color_light"));
			AppController.preparePreference(findPreference("theme_color_dark"));
		}

		/**
		 * Maps a picked colour to a theme name by the colour's position in the light or dark
		 * picker array. val must be an Integer. key "light" uses picker_colors_light, and any
		 * other key uses picker_colors_dark. Example: key "dark" with the colour at index 2 gives
		 * "dark_holo", and light index 1 gives "light_grey". A colour not in the array (index -1),
		 * a light index above 11 or a dark index above 5 leaves the name empty, and then theme_id
		 * is not written.
		 */
		public final void applyThemeColor(Object val, String key) {
			String theme = "";
			final int color = (Integer) val;

			if (key.equals("light")) {
				int[] items = getResources().getIntArray(R.array.picker_colors_light);

				if (indexOf(items, color) == 0) {
					theme = "light";
				} else if (indexOf(items, color) == 2) {
					theme = "light_teal";
				} else if (indexOf(items, color) == 3) {
					theme = "light_cyan";
				} else if (indexOf(items, color) == 1) {
					theme = "light_grey";
				} else if (indexOf(items, color) == 4) {
					theme = "light_indigo";
				} else if (indexOf(items, color) == 5) {
					theme = "light_yellow";
				} else if (indexOf(items, color) == 6) {
					theme = "light_red";
				} else if (indexOf(items, color) == 7) {
					theme = "light_orange";
				} else if (indexOf(items, color) == 8) {
					theme = "light_gmail";
				} else if (indexOf(items, color) == 9) {
					theme = "light_brown";
				} else if (indexOf(items, color) == 10) {
					theme = "light_green";
				} else if (indexOf(items, color) == 11) {
					theme = "light_dgrey";
				}
			} else {
				int[] items = getResources().getIntArray(R.array.picker_colors_dark);

				if (indexOf(items, color) == 1) {
					theme = "dark_v9";
				} else if (indexOf(items, color) == 0) {
					theme = "dark";
				} else if (indexOf(items, color) == 2) {
					theme = "dark_holo";
				} else if (indexOf(items, color) == 3) {
					theme = "dark_indigo";
				} else if (indexOf(items, color) == 4) {
					theme = "dark_grey";
				} else if (indexOf(items, color) == 5) {
					theme = "dark_dgrey";
				}
			}

			if (theme.length() > 0) {
				ProfilePreferences.getInstanceFor(getActivity()).putString("theme_id", theme);
			}

			// In auto mode the name is also stored per variant, under "theme_id_" plus key, for
			// example theme_id_light.
			if (ProfilePreferences.getInstanceFor(getActivity()).getString2("theme_id_type", "").equals("auto")) {
				ProfilePreferences.getInstanceFor(getActivity()).putString("theme_id_" + key, theme);
			}
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Movie settings. The movie and trash directory defaults are copied into their _profile keys
	 * before inflation. Only the trash directory gets a PrefSaveListener binding, while
	 * edittext_movie_dir_profile gets MovieDirChangeListener.
	 */
	public static class MoviePreferenceFragment extends PreferenceFragment {
		public static final int defaultValue = 0;

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			SettingsActivity.storeProfileDefault(this.getActivity(), "edittext_movie_dir", "/media/hdd/movie");
			SettingsActivity.storeProfileDefault(this.getActivity(), "edittext_trash_dir", "/media/hdd/movie/.Trash");
			addPreferencesFromResource(R.xml.pref_movie);
			bindProfilePreference(MoviePreferenceFragment.this, "edittext_trash_dir", true);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.tab_movies2);

			Preference movie = (Preference) findPreference("edittext_movie_dir_profile");

			if (movie != null) {
				movie.setOnPreferenceChangeListener(new MovieDirChangeListener(MoviePreferenceFragment.this));
				refreshSummary(movie);
			}

			Preference hqcover = (Preference) findPreference("check_use_cover_hq");

			if (hqcover != null) {
				hqcover.setOnPreferenceChangeListener(new CoverUpdateToggleListener(MoviePreferenceFragment.this));
			}

			Preference autoupdatedirs = (Preference) findPreference("check_autoupdatedirs");

			if (autoupdatedirs != null) {
				autoupdatedirs.setOnPreferenceChangeListener(new AutoUpdateDirsListener(MoviePreferenceFragment.this));
			}

			Preference edit_tags = (Preference) findPreference("button_edit_tags");

			if (edit_tags != null) {
				// The three buttons share MoviePreferenceClickListener and are told apart by its
				// second argument: 0 for button_edit_tags, 1 for movie_update and 2 for
				// button_recording_paths.
				edit_tags.setOnPreferenceClickListener(new MoviePreferenceClickListener(MoviePreferenceFragment.this, 0));
			}

			edit_tags = (Preference) findPreference("movie_update");

			if (edit_tags != null) {
				edit_tags.setOnPreferenceClickListener(new MoviePreferenceClickListener(MoviePreferenceFragment.this, 1));
			}

			edit_tags = (Preference) findPreference("button_recording_paths");

			if (edit_tags != null) {
				edit_tags.setOnPreferenceClickListener(new MoviePreferenceClickListener(MoviePreferenceFragment.this, 2));
			}

			// edittext_movie_dir_profile and edittext_trash_dir_profile already have listeners
			// when present. Only the sort, free space and skip keys can receive summaryUpdater
			// here.
			SettingsActivity.attachSummaryListener(findPreference("edittext_movie_dir_profile"));

			SettingsActivity.attachSummaryListener(findPreference("edittext_trash_dir_profile"));

			SettingsActivity.attachSummaryListener(findPreference("movie_sort"));

			SettingsActivity.attachSummaryListener(findPreference("movie_freespace"));

			SettingsActivity.attachSummaryListener(findPreference("movie_skip_short"));

			SettingsActivity.attachSummaryListener(findPreference("movie_skip_long"));

			AppController.preparePreference(findPreference("edittext_movie_dir"));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Picon and FTP settings. Five values are copied into _profile keys before inflation and then
	 * bound back under their plain keys.
	 */
	public static class PiconPreferenceFragment extends PreferenceFragment {

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			SettingsActivity.storeProfileDefault(this.getActivity(), "edittext_picon_dir", "/usr/share/enigma2/picon");
			SettingsActivity.storeProfileDefault(this.getActivity(), "edittext_user_ftp", "root");
			SettingsActivity.storeProfileDefault(this.getActivity(), "edittext_password_ftp", "");
			// When no FTP host is stored, it defaults to the stored internal host, or to an empty
			// string.
			SettingsActivity.storeProfileDefault(this.getActivity(), "edittext_host_ftp", ProfilePreferences.getInstanceFor(getActivity()).getString2("edittext_host_internal", ""));
			SettingsActivity.storeProfileDefault(this.getActivity(), "edittext_portftp", "21");

			addPreferencesFromResource(R.xml.pref_picon);
			bindProfilePreference(PiconPreferenceFragment.this, "edittext_picon_dir", true);
			bindProfilePreference(PiconPreferenceFragment.this, "edittext_user_ftp", true);
			// The password is bound with doSummary false and is not passed to
			// attachSummaryListener, so this code never writes its value into a summary.
			bindProfilePreference(PiconPreferenceFragment.this, "edittext_password_ftp", false);
			bindProfilePreference(PiconPreferenceFragment.this, "edittext_host_ftp", true);
			bindProfilePreference(PiconPreferenceFragment.this, "edittext_portftp", true);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.picons_title);

			Preference picon = (Preference) findPreference("check_usepicons");

			if (picon != null) {
				picon.setOnPreferenceClickListener(new PiconClickListener((PiconPreferenceFragment.this)));
			}

			Preference update = (Preference) findPreference("button_updatepicons");

			if (update != null) {
				update.setOnPreferenceClickListener(new PiconUpdateClickListener(PiconPreferenceFragment.this));
			}

			update = (Preference) findPreference("button_playerpicons");

			if (update != null) {
				update.setOnPreferenceClickListener(new PiconSettingsClickListener(PiconPreferenceFragment.this));
			}

			// These are the plain keys, not the _profile keys bound above. They only get
			// summaryUpdater if the XML defines them and they have no listener yet.
			SettingsActivity.attachSummaryListener(findPreference("edittext_picon_dir"));

			SettingsActivity.attachSummaryListener(findPreference("picon_short_click"));

			SettingsActivity.attachSummaryListener(findPreference("picon_long_click"));

			SettingsActivity.attachSummaryListener(findPreference("edittext_user_ftp"));

			SettingsActivity.attachSummaryListener(findPreference("edittext_host_ftp"));

			SettingsActivity.attachSummaryListener(findPreference("edittext_portftp"));

			SettingsActivity.attachSummaryListener(findPreference("picon_size"));

		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Profile management buttons. None of the three is null-checked, so pref_profiles must define
	 * all of them.
	 */
	public static class ProfilePreferenceFragment extends PreferenceFragment {

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_profiles);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.pref_connectionprofiles);

			Preference profile = (Preference) findPreference("button_profile_new");
			profile.setOnPreferenceClickListener(new ProfileAddClickListener(ProfilePreferenceFragment.this));

			profile = (Preference) findPreference("button_profile_edit");
			profile.setOnPreferenceClickListener(new ProfileEditPreferenceClickListener(ProfilePreferenceFragment.this));

			profile = (Preference) findPreference("button_profile_delete");
			profile.setOnPreferenceClickListener(new ProfileDeletePreferenceClickListener(ProfilePreferenceFragment.this));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Timeline settings. Font and height get dedicated listeners and summaries, so of the three
	 * attachSummaryListener calls only eventpopup_click can install summaryUpdater.
	 */
	public static class TimelinePreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_timeline);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.timeline);

			Preference font = (Preference) findPreference("timeline_font");

			if (font != null) {
				font.setOnPreferenceChangeListener(new TimelineFontChangeListener(TimelinePreferenceFragment.this));
				refreshSummary(font);
			}

			Preference heightPref = (Preference) findPreference("timeline_height");

			if (heightPref != null) {
				heightPref.setOnPreferenceChangeListener(new TimelineHeightChangeListener(TimelinePreferenceFragment.this));
				refreshSummary(heightPref);
			}

			Preference settings = (Preference) findPreference("timeline_desc");

			if (settings != null) {
				settings.setOnPreferenceChangeListener(new TimelineSettingsChangeListener(TimelinePreferenceFragment.this));
			}

			SettingsActivity.attachSummaryListener(findPreference("timeline_height"));

			SettingsActivity.attachSummaryListener(findPreference("timeline_font"));

			SettingsActivity.attachSummaryListener(findPreference("eventpopup_click"));

			AppController.preparePreference(findPreference("timeline_font"));
			AppController.preparePreference(findPreference("timeline_height"));
			AppController.preparePreference(findPreference("eventpopup_click"));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}
	}

	public static class TimerPreferenceFragment extends PreferenceFragment {

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_timer);
			setHasOptionsMenu(true);
			currentTitle = getString(R.string.tab_timer);

			Preference check = (Preference) findPreference("check_timer_vps");
			if (check != null) {
				check.setOnPreferenceChangeListener(new TimerVpsChangeListener(TimerPreferenceFragment.this));
			}

			check = (Preference) findPreference("button_vps_services");

			if (check != null) {
				check.setOnPreferenceClickListener(new TimerVpsClickListener(TimerPreferenceFragment.this));
			}

			check = (Preference) findPreference("default_movie_location");

			if (check != null) {
				// The chooser list is the default-location label followed by every location, so it
				// has one element more than the controller returned. Example: locations [/a, /b]
				// give {label, /a, /b}.
				LocationList list = AppController.getInstanceWithContext(getActivity()).getLocations(null, true, false);
				final String[] locationlist = new String[list.locations.size() + 1];
				locationlist[0] = getActivity().getString(R.string.location_default);
				int i = 1;

				for (String listItem : list.locations) {
					locationlist[i++] = listItem;
				}

				// default_movie_location gets only a click listener, so the attachSummaryListener
				// call below can still install summaryUpdater on it.
				check.setOnPreferenceClickListener(new TimerMovieLocationClickListener(TimerPreferenceFragment.this, locationlist));
			}

			check = (Preference) findPreference("check_autotimer");
			if (check != null) {
				check.setOnPreferenceChangeListener(new TimerAutoTimerChangeListener(TimerPreferenceFragment.this));
			}

			AppController.preparePreference(findPreference("timer_before"));
			AppController.preparePreference(findPreference("timer_after"));

			SettingsActivity.attachSummaryListener(findPreference("timer_before"));

			SettingsActivity.attachSummaryListener(findPreference("timer_after"));

			SettingsActivity.attachSummaryListener(findPreference("default_movie_location"));

		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int respId = item.getItemId();

			if (respId == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}

			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Copies the value stored under key, or defaultValue when none is stored, into key +
	 * "_profile", and commits synchronously. Example: with no FTP port stored,
	 * ("edittext_portftp", "21") writes "21" to edittext_portftp_profile. Each call overwrites the
	 * _profile copy with the value under key.
	 */
	public static void storeProfileDefault(Activity activity, String key, String defaultValue) {
		// Called for its effect only; the lines below use getInstance().
		ProfilePreferences.getInstanceFor(activity);
		String profile = key + "_profile";
		String value = ProfilePreferences.getInstance().getString2(key, defaultValue);

		SharedPreferences.Editor editor = ProfilePreferences.getInstance().edit2();
		editor.putString(profile, value);
		editor.commit();
	}

	/**
	 * Binds the "_profile" variant of a preference to a listener that saves its value under the given key.
	 * If requested, the current value is shown as summary right away.
	 */
	public static void bindProfilePreference(PreferenceFragment frag, String pref, boolean doSummary) {
		// Nothing happens when the screen has no preference with the _profile suffix.
		Preference prefs = frag.findPreference(pref + "_profile");

		if (prefs != null) {
			prefs.setOnPreferenceChangeListener(new PrefSaveListener(pref, doSummary));

			if (doSummary) {
				refreshSummary(prefs);
			}
		}
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary (line of text below the preference title) is updated to reflect the value.
	 * The summary is also immediately updated upon calling this method. The exact display format is dependent on the type of preference.
	 * 
	 * @see #summaryUpdater
	 */
	public static void attachSummaryListener(Preference preference) {
		// A preference that already has a change listener is left alone and only logged, so
		// callers must attach dedicated listeners first if those listeners are to stay. A null
		// preference is ignored.
		if ((preference != null) && (preference.getOnPreferenceChangeListener() == null)) {
			// Set the listener to watch for value changes.
			preference.setOnPreferenceChangeListener(summaryUpdater);
			refreshSummary(preference);
		} else if (preference != null) {
			AppController.log("Ignoring settings because already set: " + preference.getTitle(), false, false, false);
		}
	}

	/**
	 * Updates the summary for the preference
	 */
	public static void refreshSummary(Preference preference) {
		// Uses 0 as the fallback when the value has to be read as a long.
		refreshSummaryWithDefault(preference, 0);
	}

	/**
	 * Updates the summary for the preference
	 */
	public static void refreshSummaryWithDefault(Preference preference, Number defaultValue) {
		// Show the preference's current value, read as string first and as long otherwise.
		if (preference != null) {
			// The string read is tried first. A value stored as another type throws, and so does a
			// TimePreference given the empty string; both cases fall through to reading a long
			// with defaultValue. A failure there is ignored, and the summary stays as it was.
			try {
				applySummary(preference, (PreferenceManager.getDefaultSharedPreferences(preference.getContext())).getString(preference.getKey(), ""));
			} catch (Exception e) {
				AppController.log("Wrong settings type: " + preference.getTitle(), false, false, false);

				try {
					applySummary(preference, (PreferenceManager.getDefaultSharedPreferences(preference.getContext())).getLong(preference.getKey(), defaultValue.longValue()));
				} catch (Exception e1) {
					// ignore
				}
			}
		}
	}

	/**
	 * Sets the summary of the preference to the display text of the given value
	 */
	public static void applySummary(Preference preference, Object value) {
		// value must not be null. A ListPreference shows the entry label for the value, a
		// TimePreference needs a Long of epoch milliseconds formatted with DatabaseHelper's date
		// format, and any other preference shows toString().
		String stringValue = value.toString();
		AppController.preparePreference(preference);

		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			// Example: a list holding "2" at index 1 shows entry 1. A value not found gives -1,
			// and the raw string is shown instead.
			int index = listPreference.findIndexOfValue(stringValue);
			preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : stringValue);
		} else if (preference instanceof TimePreference) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis((Long) value);
			preference.setSummary(DatabaseHelper.getDateFormat().format(calendar.getTime()));
		} else {
			preference.setSummary(stringValue);
		}
	}

	@Override
	public final void attachBaseContext(Context base) {
		// Every resource lookup of this activity goes through the context that
		// AppController.applyLanguage returns for base.
		super.attachBaseContext(AppController.applyLanguage(base));
	}

	/**
	 * Sets the theme in two passes. The first maps the theme id to an app theme, colours the
	 * window and detects a change of key. The second replaces it with the matching Settings_
	 * variant, which is the theme the screen keeps. Ids without a case fall back to
	 * Theme_ZenroTec_Material_Dark in both passes.
	 */
	public final void applyTheme() {
		// newKey is read before the caches are cleared, then compared with the controller's
		// currentKey further down.
		AppController ctrl = AppController.getInstanceWithContext(this);
		String newKey = ctrl.getThemeId(this);
		AppController.log("Theme: Setting theme " + newKey, false, false, false);

		ctrl.clearColorAndTimerCaches();
		String theme = ctrl.getThemeId(this);

		int newThemeId;

		switch (theme) {
		case "dark_v9":
			newThemeId = R.style.Theme_ZenroTec_Material_Dark_V9;
			break;
		case "dark_holo":
			newThemeId = R.style.Theme_ZenroTec_Material_Dark_Retro;
			break;
		case "dark_indigo":
			newThemeId = R.style.Theme_ZenroTec_Material_Dark_Indigo;
			break;
		case "dark_grey":
			newThemeId = R.style.Theme_ZenroTec_Material_Dark_Grey;
			break;
		case "dark_dgrey":
			newThemeId = R.style.Theme_ZenroTec_Material_Dark_DarkerGrey;
			break;
		case "light":
			newThemeId = R.style.Theme_ZenroTec_Material_Light;
			break;
		case "amoled":
			newThemeId = R.style.Theme_ZenroTec_Material_AMOLED;
			break;
		case "light_teal":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_Teal;
			break;
		case "light_cyan":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_Cyan;
			break;
		case "light_grey":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_Grey;
			break;
		case "light_indigo":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_Indigo;
			break;
		case "light_red":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_Red;
			break;
		case "light_orange":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_Orange;
			break;
		case "light_yellow":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_Yellow;
			break;
		case "light_gmail":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_DeepOrange;
			break;
		case "light_dgrey":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_DarkGrey;
			break;
		case "light_brown":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_Brown;
			break;
		case "light_green":
			newThemeId = R.style.Theme_ZenroTec_Material_Light_Green;
			break;

		default:
			newThemeId = R.style.Theme_ZenroTec_Material_Dark;
			break;
		}

		setTheme(newThemeId);

		ctrl.applyWindowColors(this, ctrl.getColor2(R.attr.colorPrimaryDarkCustom));

		// Notify if changing theme after different key was active before
		if ((ctrl.currentKey != null) && !newKey.equals(ctrl.currentKey)) {
			// On the first run there is no previous key, so no change is reported. A later change
			// posts THEME_CHANGED and sets RESTART_AFTER_THEME_CHANGE in the profile preferences.
			AppController.log("Theme changed from " + ctrl.currentKey + " to " + newKey, false, false, false);

			ctrl.runDeferred(null, "THEME_CHANGED");

			ProfilePreferences.getInstanceFor(this).putBoolean("RESTART_AFTER_THEME_CHANGE", true);
		}

		// Stored on the shared controller, so the next applyTheme call compares against this key.
		ctrl.currentKey = newKey;
		
		AppController c = AppController.getInstanceWithContext(this);
		c.clearColorAndTimerCaches();
		int id = R.style.Theme_ZenroTec_Material_Dark;
		String cur_theme = c.getThemeId(this);

		switch(cur_theme) {
		case "dark_v9": id = R.style.Theme_ZenroTec_Material_Settings_Dark_V9; break;
		case "dark_holo": id = R.style.Theme_ZenroTec_Material_Settings_Dark_Retro; break;
		case "dark_indigo": id = R.style.Theme_ZenroTec_Material_Settings_Dark_Indigo; break;
		case "dark_grey": id = R.style.Theme_ZenroTec_Material_Settings_Dark_Grey; break;
		case "dark_dgrey": id = R.style.Theme_ZenroTec_Material_Settings_Dark_DarkerGrey; break;
		case "amoled": id = R.style.Theme_ZenroTec_Material_Settings_AMOLED; break;
		case "light_teal": id = R.style.Theme_ZenroTec_Material_Settings_Light_Teal; break;
		case "light_cyan": id = R.style.Theme_ZenroTec_Material_Settings_Light_Cyan; break;
		case "light_grey": id = R.style.Theme_ZenroTec_Material_Settings_Light_Grey; break;
		case "light_indigo": id = R.style.Theme_ZenroTec_Material_Settings_Light_Indigo; break;
		case "light_red": id = R.style.Theme_ZenroTec_Material_Settings_Light_Red; break;
		case "light_orange": id = R.style.Theme_ZenroTec_Material_Settings_Light_Orange; break;
		case "light_yellow": id = R.style.Theme_ZenroTec_Material_Settings_Light_Yellow; break;
		case "light_gmail": id = R.style.Theme_ZenroTec_Material_Settings_Light_DeepOrange; break;
		case "light_dgrey": id = R.style.Theme_ZenroTec_Material_Settings_Light_DarkGrey; break;
		case "light_brown": id = R.style.Theme_ZenroTec_Material_Settings_Light_Brown; break;
		case "light_green": id = R.style.Theme_ZenroTec_Material_Settings_Light_Green; break;
		case "light": id = R.style.Theme_ZenroTec_Material_Settings_Light; break;
		}

		setTheme(id);

		// The window colours are applied again after the Settings_ theme is set, this time from
		// colorPrimaryDark resolved against this activity.
		c.applyWindowColors(this, c.resolveColor(this, com.unnamed.b.atv.R.attr.colorPrimaryDark));
	}

	/**
	 * Lists the fragment names this activity may load by name. Any other name returns false and
	 * the activity refuses to instantiate it, so each new fragment class has to be added here.
	 */
	@Override
	public final boolean isValidFragment(String fragmentName) {
		if (PreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (EPGPreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (TimelinePreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (MagazinePreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (ProfilePreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (BasePreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (TimerPreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (MoviePreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (MiscPreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (AdminPreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (PiconPreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (DataUpdatePreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (DecoderPreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (ChromecastPreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		if (AudioPreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}

		return false;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		Objects.toString(data);
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();

		if (!isTaskRoot()) {

		}

		// After the back step, the title falls back to the general settings title.
		currentTitle = getString(R.string.menu_settings);
		setTitle(currentTitle);
	}

	@Override
	public final void onBuildHeaders(List<Header> target) {
		super.onBuildHeaders(target);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// applyTheme runs before super.onCreate so the theme is set before any view is inflated.
		applyTheme();
		super.onCreate(savedInstanceState);

		ActionBar ab = getDelegate().getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}

		// From API 21 the window draws the system bar backgrounds itself, which a status-bar
		// colour set on the window needs in order to show.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final boolean onIsMultiPane() {
		// True only for extra-large screens: the masked size must reach SCREENLAYOUT_SIZE_XLARGE,
		// so a large screen (3 against 4) gets a single pane.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Every pause, including leaving for another screen, posts VIEWSETTINGS_CHANGED through
		// the controller.
		AppController.getInstanceWithContext(getApplicationContext()).runDeferred(null, "VIEWSETTINGS_CHANGED");
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		try {
			// In multi-pane mode the headers and a fragment are visible together, so the general
			// title is used instead of the last fragment's title.
			if ((SettingsActivity.currentTitle == null) || onIsMultiPane()) {
				SettingsActivity.currentTitle = getString(R.string.menu_settings);
			}

			View content = findViewById(android.R.id.list);

			// Walks three parents up from the list view and expects a LinearLayout there, which
			// depends on the inflated layout. Any mismatch throws and is caught below, leaving the
			// screen without a toolbar.
			LinearLayout root = (LinearLayout) content.getParent().getParent().getParent();

			LayoutInflater mInflater = LayoutInflater.from(this);

			Toolbar bar = (Toolbar) mInflater.inflate(R.layout.toolbar, root, false);

			// Index 0 puts the toolbar above the list.
			root.addView(bar, 0); // insert at top
			bar.setNavigationOnClickListener(new ClickListener(this, 4));
			bar.setTitle(SettingsActivity.currentTitle);
			bar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		} catch (Exception e) {
			AppController.logException("Exception onPostCreate", e);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Running applyTheme again on resume lets a theme key changed elsewhere be detected and
		// reported.
		applyTheme();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

}
