/*
 * View settings screen that decides, when it closes, whether a restart event is needed. After
 * seeding two HbbTV defaults and letting the base class build the initial screen, it snapshots
 * twelve display preferences into fields. When the view is destroyed, it rereads the same keys
 * with the same defaults and posts a deferred "RESTART_ACTIVITY" event through AppController if
 * any value differs.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import app.prefs.SettingsBaseFragment;
import app.prefs.ViewPreferenceFragment;

import app.ui.ProfilePreferences;

import app.dialog.PlayerBaseActivity;

import app.epg2.AppController;

public class SettingsViewFragment extends SettingsBaseFragment
{
	/**
	 * Snapshot fields: each holds the value its preference had right after the initial screen was
	 * built, read with the same default that onDestroyView uses.
	 */
	public boolean		showCoverTv;
	public boolean		tunerState;
	public boolean		showSubdirs;
	/**
	 * Read through getIntValue(default, key), so an unset "load_bq" or "load_locations" counts as
	 * 3.
	 */
	public int			loadBouquetMode;
	public int			loadLocations;
	/**
	 * Static, so the last theme read is shared across instances; unlike the other fields, it is
	 * not part of the restart comparison.
	 */
	public static String themeId;
	public boolean		timelineButton;
	public boolean		listButton;
	public boolean		timerList;
	public boolean		channelListButton;
	/**
	 * Defaults to true only when "language_id" is "de" or unset; for example, "en" gives false.
	 */
	public boolean		hbbtvRow;
	public int			timeFormat;
	public boolean		showChannelNoCard;

	@Override
	public final PreferenceFragment createRootFragment()
	{
		return new ViewPreferenceFragment();
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_view;
	}

	/**
	 * Each comparison must use the same default as the snapshot in onPreferenceStartInitialScreen,
	 * or an unset key would look changed and force a restart. If the initial screen never ran, the
	 * fields still hold false or 0, and any preference that reads differently triggers the event.
	 */
	@Override
	public final void onDestroyView()
	{
		// Restart the activity if any setting affecting the layout changed
		if (this.showCoverTv != ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("show_cover_tv", false)
				|| this.showSubdirs != ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("show_subdirs", false)
				|| this.loadBouquetMode != ProfilePreferences.getInstanceFor(this.getActivity()).getIntValue(3, "load_bq") || this.loadLocations != ProfilePreferences.getInstanceFor(this.getActivity()).getIntValue(3, "load_locations")
				|| this.tunerState != ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("tunerstate", true) || this.timelineButton != ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("timeline_button", true)
				|| this.listButton != ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("list_button", true) || this.timerList != ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("timer_list", true)
				|| this.channelListButton != ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("channel_list_button", true)
				|| this.hbbtvRow != ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("hbbtv_row", ProfilePreferences.getInstanceFor(this.getActivity()).getString2("language_id", "de").equals("de"))
				|| this.timeFormat != ProfilePreferences.getInstanceFor(this.getActivity()).getIntValue(0, "time_format")
				|| this.showChannelNoCard != ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("show_channel_no_card", true))
			AppController.getInstanceWithContext(this.getActivity()).runDeferred(null, "RESTART_ACTIVITY");

		// The restart event is queued before the base class tears the view down.
		super.onDestroyView();
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		// Persists the resolved value, so the PlayerBaseActivity.isAmazonOrXiaomi() default is
		// fixed the first time this screen opens.
		ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("hbbtv_hide_video", ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("hbbtv_hide_video", PlayerBaseActivity.isAmazonOrXiaomi()));
		// Also persisted: once written, a later "language_id" change no longer alters "hbbtv_row".
		ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("hbbtv_row",
				ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("hbbtv_row", ProfilePreferences.getInstanceFor(this.getActivity()).getString2("language_id", "de").equals("de")));

		// The snapshot is taken after the defaults above are written and after the base class has
		// run, so the fields match what onDestroyView reads if nothing changes.
		super.onPreferenceStartInitialScreen();

		this.showCoverTv = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("show_cover_tv", false);
		this.tunerState = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("tunerstate", true);
		this.showSubdirs = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("show_subdirs", false);
		this.loadBouquetMode = ProfilePreferences.getInstanceFor(this.getActivity()).getIntValue(3, "load_bq");
		this.loadLocations = ProfilePreferences.getInstanceFor(this.getActivity()).getIntValue(3, "load_locations");
		themeId = ProfilePreferences.getInstanceFor(this.getActivity()).getString2("theme_id", "blue");
		this.timelineButton = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("timeline_button", true);
		this.listButton = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("list_button", true);
		this.timerList = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("timer_list", true);
		this.channelListButton = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("channel_list_button", true);
		this.hbbtvRow = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("hbbtv_row", ProfilePreferences.getInstanceFor(this.getActivity()).getString2("language_id", "de").equals("de"));
		this.timeFormat = ProfilePreferences.getInstanceFor(this.getActivity()).getIntValue(0, "time_format");
		this.showChannelNoCard = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("show_channel_no_card", true);
	}
}
