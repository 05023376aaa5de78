package de.zenrotec.dreamepg;

import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.epg2.AppController;
import app.epg2.EpgManager;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.leanback.PlaybackFragment;
import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dvbc.tv.player.R;
import app.model2.EpgEvent2;
import app.model2.ServiceSettings;
import app.model2.Stats;
import app.dialog.MessageDialogFragment;
import player.PipState;
import app.dialog.PlayerBaseActivity;
import player.SubtitleUpdateRunnable;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.PropertyChangeRunnable;
import app.ui.TimeshiftManager;
import app.ui.TvEventRunnable;
import app.ui.TvHelper;
import app.ui.Updatable;
import ui.ViewController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class TVVideoActivity extends PlayerBaseActivity implements PropertyChangeListener, Updatable {


	public static String lastSavedRef;
	public static EpgEvent2 currentEvent2;
	public static EpgEvent2 pendingEvent;
	public static String bouquetRef;

	public static WeakReference activityRef;

	public static boolean externalLaunched;
	public static boolean initialized;
	public static boolean detailsVisible;
	public static boolean keepPlayerAlive;


	public static final String TAG = "TVVideoActivity";

	public ViewController viewController;
	public boolean resumeAfterPrepare;
	public boolean restartPending;
	public int pendingChannelNumber;
	public final ArrayList<Integer> eventList = new ArrayList<>();
	public DreamTimelineTVView timelineView;
	public boolean timeshiftRequested;
	public boolean changeChannelsUp;
	public EpgEvent2 currentEvent;
	public boolean hasTimer;
	public boolean inputLocked;
	public boolean isRecording;
	public Timer updateTimer = null;
	public boolean menuShown = false;
	public boolean downArrowShown = false;
	public boolean detailsOpen = false;
	public final HashMap stateMap = new HashMap<>();

	public long keyDownTime = 0L;
	public int keyHoldState = 0;

	public boolean fallbackUsed = false;


	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		// A non-null value keeps the player alive after this activity finishes.
		if ("STOP_PIP".equals(event.getPropertyName())) {
			PipState.inPictureInPicture = false;
			if (event.getNewValue() != null) {
				keepPlayerAlive = true;
			}
			finish();
		} else if ("STOP_PLAYBACK".equals(event.getPropertyName())) {
			if (player != null && !isMoviePlayback())
				player.stopMedia(true, false, true);
			finish();
		} else if ("SUBTITLE_AVAILABLE".equals(event.getPropertyName())) {
			String text = (String) event.getNewValue();
			int subtitleSize = ProfilePreferences.getInstanceFor(this).getIntValue(16, "subtitle_size");
			boolean pref_back = ProfilePreferences.getInstanceFor(this).getBoolean2("subtitle_background", true);
			boolean pref_bold = ProfilePreferences.getInstanceFor(this).getBoolean2("subtitle_bold", false);
			boolean pref_oneline = ProfilePreferences.getInstanceFor(this).getBoolean2("subtitle_oneline", false);
			// Preferences are read on the thread that fired the event; only the subtitle view
			// update is posted to the UI thread. The defaults are size 16, background on, bold off
			// and single line off.
			runOnUiThread(new SubtitleUpdateRunnable(this, text, pref_oneline, subtitleSize, pref_back, pref_bold));
		} else if ("TELETEXT_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			if (!isTeletextActive()) {
				hideTeletext();
			} else {
				hideTeletext();
				showTeletext();
			}
		} else if ("PLAY_MOVIE_PAUSE".equals(event.getPropertyName())) {
			if (player != null) {
				if ((Boolean) event.getNewValue()) {
					player.pause();
				} else {
					player.play();
				}

			}
		} else if ("PLAY_MOVIE_ACTION".equals(event.getPropertyName()) && isMoviePlayback()) {
			// Index 0 of the seek step is the short skip and 2 the long one. The sign picks the
			// direction.
			if (((String) event.getNewValue()).equals("SKIP_FWD_SHORT")) {
				seekBy(1 * getSeekStep(0));
			} else if (((String) event.getNewValue()).equals("SKIP_FWD_LONG")) {
				seekBy(1 * getSeekStep(2));
			} else if (((String) event.getNewValue()).equals("SKIP_PREV_SHORT")) {
				seekBy(-1 * getSeekStep(0));
			} else if (((String) event.getNewValue()).equals("SKIP_PREV_LONG")) {
				seekBy(-1 * getSeekStep(2));
			}
		} else if ("PLAY_MOVIE_POSITION".equals(event.getPropertyName()) && isMoviePlayback()) {
			if (player != null && TVVideoActivity.currentEvent2 != null) {
				player.seekTo((Integer) event.getNewValue());
			}
		} else if ("HBBTV_MUTE".equals(event.getPropertyName())) {
			setMediaVolume(0);
		} else if ("EVENTLIST_NOW_NEXT".equals(event.getPropertyName())) {

			runOnUiThread(new TvEventRunnable(this, 0));

		} else if (timelineView != null && TVVideoActivity.detailsVisible && ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) || "TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName()))) {
			runOnUiThread(new TvEventRunnable(this, 1));
		} else if ("PLAY_SERVICE_DIRECT".equals(event.getPropertyName())) {
			runOnUiThread(new PropertyChangeRunnable(this, event, 0));
		} else if (timelineView != null && TVVideoActivity.detailsVisible && "EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName())) {
			runOnUiThread(new PropertyChangeRunnable(this, event, 1));
		} else if (timelineView != null && TVVideoActivity.detailsVisible && "TIMELINE_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			runOnUiThread(new TvEventRunnable(this, 2));
		} else if ("DECODER_SETTINGS_CHANGED".equals(event.getPropertyName())) {

			// Reloads the current stream with the same timeshift choice. resetPlayback runs even
			// when no event is current.
			if (TVVideoActivity.currentEvent2 != null) {
				String url = getStreamUrl(this, timeshiftRequested, false);
				EpgEvent2 currentEvent = TVVideoActivity.currentEvent2;
				loadUrl(url, TVVideoActivity.currentEvent2.getTitle(), TVVideoActivity.currentEvent2.radio, TVVideoActivity.currentEvent2.startOffset, TVVideoActivity.currentEvent2.isMovie());
				applyEvent(currentEvent);
				showProgressBar(false, true, false);
			}
			resetPlayback(0);
		} else if ("HIDE_UI".equals(event.getPropertyName())) {
			try {
				findViewById(R.id.layoutTime).setVisibility(View.GONE);
			} catch (Exception e) {
			}
		} else if ("TIMESHIFT_RECOMMENDED_SPACE".equals(event.getPropertyName())) {
			// The flag is set before the notice is posted, so the notice appears at most once per
			// profile.
			if (!ProfilePreferences.getInstanceFor(this).getBoolean2("timeshift_recommended_space_shown", false)) {
				ProfilePreferences.getInstanceFor(this).putBoolean("timeshift_recommended_space_shown", true);
				runOnUiThread(new TvEventRunnable(this, 3));
			}
		} else if ("TIMESHIFT_FILE_SWITCHED".equals(event.getPropertyName())) {
			TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
			// Example: switching to file 5 makes the previous file 4; if playback is still on file
			// 2, it jumps to 4 and file 3 is deleted.
			int switchedFile = timeshiftManager.currentFile = (Integer) event.getNewValue();
			int previousFile = switchedFile - 1;
			// Move playback on to the previous file if it fell behind
			if (timeshiftManager.playingFile < previousFile) {
				timeshiftManager.playingFile = previousFile;
				// The switch request goes out before anything is deleted, and the one-second sleep
				// blocks whichever thread fired this event. An interrupt only cuts the wait short.
				AppController.getInstanceWithContext(timeshiftManager.context).firePropertyChange(Boolean.FALSE, "TIMESHIFT_FORCE_NEXT_FILE");
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
				timeshiftManager.deleteFile(timeshiftManager.playingFile - 1);
			}
		} else if ("TIMESHIFT_FAILED".equals(event.getPropertyName())) {
			TimeshiftManager.getInstance(this).stopTimeshift();

			runOnUiThread(new PropertyChangeRunnable(this, event, 2));

		} else if ("TIMESHIFT_FILE_CANCELLED".equals(event.getPropertyName())) {
			runOnUiThread(new TvEventRunnable(this, 4));
		} else if ("PERMISSION_WRITE_RESULT".equals(event.getPropertyName())) {
			initialized = false;
			// A write-permission result always clears initialized. Timeshift starts only when
			// permission was granted and an event is current.
			if ((Boolean) event.getNewValue() && TVVideoActivity.currentEvent2 != null)
				startTimeshift();
		} else if ("TIMESHIFT_STARTED".equals(event.getPropertyName())) {

			runOnUiThread(new TvEventRunnable(this, 5));
		} else if ("TIMESHIFT_STOPPED".equals(event.getPropertyName())) {
			isRecording = true;
		} else if ("TIMESHIFT_DOWNLOAD_STARTED".equals(event.getPropertyName())) {
			TimeshiftManager.getInstance(this).paused = true;
			this.downArrowShown = true;

			AppController.log("Timeshift started event", false, false, false);
			EpgManager.getInstance(this).stopped = true;

			runOnUiThread(new TvEventRunnable(this, 6));
		} else if ("TIMESHIFT_FORCE_NEXT_FILE".equals(event.getPropertyName())) {
			// Records whether playback was stopped before the stream is reloaded.
			detailsOpen = player == null || !player.isPlaying();

			String url = getStreamUrl(this, timeshiftRequested, TimeshiftManager.getInstance(this).recording);
			loadUrl(url, TVVideoActivity.currentEvent2.getTitle(), TVVideoActivity.currentEvent2.radio, TVVideoActivity.currentEvent2.startOffset, TVVideoActivity.currentEvent2.isMovie());
			resetPlayback(0);
			runOnUiThread(new TvEventRunnable(this, 7));
		} else if ("PIN_SUCCESS".equals(event.getPropertyName())) {
			// Only PIN results 5, 6, 7, 8, 9, 15 and 16 act. Any other value is ignored.
			if ((Integer) event.getNewValue() == 5) {
				openUnlockedBouquet();
				Set<String> bqs = ProfilePreferences.getInstanceFor(this).getStringSet2("unlocked_bqs", new HashSet<>());
				// The current bouquet's ref is added to the stored set, and the set is written
				// back.
				bqs.add(AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef).ref);
				ProfilePreferences.getInstanceFor(this).putStringSet("unlocked_bqs", bqs);

			} else if ((Integer) event.getNewValue() == 6) {
				initialized = true;
				startActivity(new Intent(this, SettingsAllActivity.class));
			} else if ((Integer) event.getNewValue() == 7) {
				showExternalPlayerDialog();
				refreshSettingsDisplay();
			} else if ((Integer) event.getNewValue() == 8) {
				showDelaySettings();
				refreshSettingsDisplay();
			} else if ((Integer) event.getNewValue() == 9) {
				initialized = true;
				startActivity(new Intent(this, SettingsTimelineActivity.class));

			} else if ((Integer) event.getNewValue() == 15) {
				TvHelper.getInstance(this).showAddFavoriteDialog(this, currentEvent2.getTitle());
			} else if ((Integer) event.getNewValue() == 16) {
				TvHelper.getInstance(this).showRemoveFavoriteDialog(this, currentEvent2.getTitle());
			}
		} else if ("MULTISELECT_SELECTED".equals(event.getPropertyName())) {
			// Stats carries a menu selection here. Width picks the menu (0 aspect, 1 audio, 2
			// subtitle, 3 player) and height is the chosen row.
			Stats stats = (Stats) event.getNewValue();
			if (stats.width == 0) {
				List<String> aspects = Arrays.asList(getResources().getStringArray(R.array.aspect_values));
				List<String> values = Arrays.asList(getResources().getStringArray(R.array.aspect_values_id));

				// Height indexes both aspect_values_id and aspect_values, so the two arrays must
				// keep the same length and order. An id that is not numeric throws here.
				int value = Integer.valueOf(values.get(stats.height));
				if (stats.enabled) {
					setAspectSelection(value);
				} else {
					setAspectSelection(-1);
				}
				AppController.log("ASPECT: Setting aspect ratio: " + value + " (" + aspects.get(stats.height) + ")", false, false, false);
				player.aspectMode = value;
				player.updateAspectRatio();
				releasePlayer();
			} else if (stats.width == 1) {
				if (stats.enabled) {
					setAudioSelection(stats.height);
				} else {
					setAudioSelection(-1);
				}
				// Sizes maps the chosen row to a track id, so height must be a valid index into
				// it.
				selectedAudioTrack = stats.sizes[stats.height];
				boolean result = player.selectAudioTrack(selectedAudioTrack);

				Log.i(TAG, "Setting audio track: " + player.getSelectedTrackId() + " Result: " + result);
				releasePlayer();
			} else if (stats.width == 2) {
				if (stats.enabled) {
					setSubtitleSelection(stats.height);
				} else {
					setSubtitleSelection(-1);
				}
				selectedSubtitleTrack = stats.sizes[stats.height];
				setSubtitleTrack(selectedSubtitleTrack);
				refreshSettingsDisplay();
				releasePlayer();
			} else if (stats.width == 3) {
				int playerMode = stats.height;


				String player_selected = null;
				// Mode 6 and 3 are built-in players and 7 to 14 are external packages. Any other
				// mode leaves player_selected null.
				if (playerMode == 6) {
					player_selected = "EXO";
				} else if (playerMode == 3) {
					player_selected = "SOFTWARE";
				} else if (playerMode == 7) {
					player_selected = "com.mxtech.videoplayer.ad";
				} else if (playerMode == 8) {
					player_selected = "com.mxtech.videoplayer.pro";
				} else if (playerMode == 9) {
					player_selected = "org.videolan.vlc";
				} else if (playerMode == 10) {
					player_selected = "org.videolan.vlc.debug";
				} else if (playerMode == 11) {
					player_selected = "com.archos.mediacenter.videofree";
				} else if (playerMode == 12) {
					player_selected = "com.archos.mediacenter.video";
				} else if (playerMode == 13) {
					player_selected = "com.bsplayer.bspandroid.free";
				} else if (playerMode == 14) {
					player_selected = "com.bsplayer.bspandroid.full";
				}
				int player_mode_selected = playerMode;
				// Modes 6 and above store -1 as the mode. Example: mode 6 stores -1 plus "EXO";
				// mode 3 stores 3 with "SOFTWARE".
				if (playerMode >= 6)
					player_mode_selected = -1;

				// Modes below 7 need no installed package. External players are only stored when
				// their package is installed. A disabled selection clears the stored player.
				if (stats.enabled && (playerMode < 7 || AppController.getInstanceWithContext(this).isPackageInstalled(player_selected))) {
					setPlayerSelection(player_mode_selected, player_selected, false);
				} else if (!stats.enabled) {
					setPlayerSelection(-1, null, false);
				}
				// The visible flag stores the same choice again with the last argument true.
				if (stats.visible && (playerMode < 7 || AppController.getInstanceWithContext(this).isPackageInstalled(player_selected))) {
					setPlayerSelection(player_mode_selected, player_selected, true);
				}

				Log.i(TAG, "Setting player to: " + player_selected + " / " + player_mode_selected);
				workaroundMode = false;
				// Built-in players stop the current media and wait paused. External players start
				// at once, or report the missing app using stats.names indexed by mode.
				if (playerMode < 7) {
					if (playerMode == 6)
						settings.useExoPlayer = true;
					else {
						settings.useExoPlayer = false;
						settings.playerType = player_mode_selected;
					}
					paused = true;
					player.stopMedia(true, false, false);
				} else {
					if (AppController.getInstanceWithContext(this).isPackageInstalled(player_selected)) {
						player.setPlaying(true);
						startPlayer(this, TVVideoActivity.currentEvent2, null, player_selected);

					} else {
						MessageDialogFragment.showWithStrings(this, getString(R.string.app_notinstalled_title), MessageFormat.format(getString(R.string.app_not_installed_msg), stats.names[playerMode]), getString(R.string.close), null, null, null);
					}
				}
				releasePlayer();
			}
		} else if (timelineView != null && "TIMELINE_MENU_HELP".equals(event.getPropertyName())) {

			findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);

		} else if (timelineView != null && "TIMELINE_MENU_HELP_HIDE".equals(event.getPropertyName())) {

			findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);

		} else if (timelineView != null && "TIMELINE_ACTIVATE_MENU".equals(event.getPropertyName())) {
			hasTimer = true;
			findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
			// Every id in eventList becomes focusable before focus moves to the bouquet button.
			for (Integer k : eventList) {
				findViewById(k).setFocusable(true);
			}
			findViewById(R.id.buttonBq).requestFocus();

			updateMenuButtonState(false);
			findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutTimelineMenu).bringToFront();
		} else if (timelineView != null && "BOUQUET_SELECTED".equals(event.getPropertyName())) {
			FragmentNavigator.detailsOverlayShown = false;
			hasTimer = false;
			// A null bouquet name skips the reload. Input is unlocked in either case.
			if (event.getNewValue() != null) {
				DreamTimelineTVView.selectedBouquet = AppController.getInstanceWithContext(this).getBouquetByName((String) event.getNewValue());
				if (DreamTimelineTVView.selectedBouquet != null) {
					((Button) findViewById(R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.title);
				}
				reloadTimeline();

				timelineView.setInitWithNowDate(true);
				timelineView.selectFirstAvailableEvent();

			}
			inputLocked = false;
		}
	}

	@Override
	public final boolean isDefaultChannel() {
		if (TVVideoActivity.currentEvent2 != null) {
			ServiceSettings defaultService = AppController.getInstanceWithContext(this).getDefaultService(TVVideoActivity.currentEvent2.getServiceRef());
			// A default service with mode -1 counts as having no default.
			return defaultService != null && defaultService.mode != -1;
		}
		return false;
	}

	@Override
	public final boolean isSubtitleDefault() {
		if (TVVideoActivity.currentEvent2 != null) {
			ServiceSettings defaultService = AppController.getInstanceWithContext(this).getDefaultService(TVVideoActivity.currentEvent2.getServiceRef());
			// Only a non-negative position counts as a default subtitle.
			return defaultService != null && defaultService.position >= 0;
		}
		return false;
	}

	/**
	 * Both key paths reset the hold tracking first. With changeChannelsUp the left key is read
	 * instead of down. With no stored value a short press runs action 1 and a long press runs
	 * action 3.
	 */
	public final void navigateDown(boolean holdPressed) {
		keyHoldState = 0;
		keyDownTime = 0;
		fallbackUsed = true;

		if (holdPressed) {
			handleAction(ProfilePreferences.getInstanceFor(this).getIntValue(3,
					changeChannelsUp ? "button_long_left" : "button_long_down"));
		} else {
			handleAction(ProfilePreferences.getInstanceFor(this).getIntValue(1,
					changeChannelsUp ? "button_left" : "button_down"));
		}
	}

	/**
	 * With changeChannelsUp the right key is read instead of up. With no stored value a short
	 * press runs action 0 and a long press runs action 2.
	 */
	public final void navigateUp(boolean holdPressed) {
		keyHoldState = 0;
		keyDownTime = 0;
		fallbackUsed = true;

		if (holdPressed) {
			handleAction(ProfilePreferences.getInstanceFor(this).getIntValue(2,
					changeChannelsUp ? "button_long_right" : "button_long_up"));
		} else {
			handleAction(ProfilePreferences.getInstanceFor(this).getIntValue(0,
					changeChannelsUp ? "button_right" : "button_up"));
		}
	}

	@Override
	public final boolean hasHbbTv() {
		// HbbTV needs live TV, the hbbtv preference (on by default) and a known channel name. A
		// null title is passed on as is.
		return !isMoviePlayback() && ProfilePreferences.getInstanceFor(this).getBoolean2("hbbtv", true) && AppController.getInstanceWithContext(this).hasChannelName((currentEvent2 != null ? currentEvent2.getTitle() : null));
	}

	/**
	 * Action codes 0 to 9 come from the key preferences. Any other value does nothing.
	 */
	public final void handleAction(int actionPrefValue) {
		if (actionPrefValue == 0) {
			// Show the movie list or the channel list
			releasePlayer();
			hideChannelNumber();
			if (currentEvent2 != null && currentEvent2.isMovie()) {
				if (!AppController.getInstanceWithContext(this).movieListDisabled) {
					FragmentNavigator.getInstance().showMovieList(this, R.id.mainLayout);
				}
			} else {
				ChannelListFragment.sortMode = null;
				FragmentNavigator.getInstance().showChannelList(this, R.id.mainLayout, false, bouquetRef, false, false, false);
			}
		} else if (actionPrefValue == 1) {
			// Switch to the details screen or the channel screen
			hideChannelNumber();
			if (currentEvent2 != null && currentEvent2.isMovie()) {
				PlaybackFragment.autoStart = false;
				showDetailsScreen();
			} else {
				showChannelScreen();
				releasePlayer();
			}
		} else if (actionPrefValue == 2) {
			// Switch to the TV guide
			releasePlayer();
			FragmentNavigator.getInstance().showChannelEpg(this, R.id.mainLayout, false, AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef), (currentEvent2 != null ? currentEvent2.getService() : null), true);
		} else if (actionPrefValue == 3) {
			// With a second player, action 3 swaps streams between the two players. The current
			// and pending event, and the current and saved bouquet ref, are swapped along with
			// them.
			if (fallbackPlayer != null) {
				// Swap the main and the second player
				String streamId = player.resolveUrl();
				String title = player.resolveUrl();
				int startOffset = player.startOffset;

				String fallbackStreamId = fallbackPlayer.resolveUrl();
				boolean fallbackSeekable = fallbackPlayer.isSeekable();

				player.startPlayback(fallbackStreamId, fallbackPlayer.streamId, false, fallbackPlayer.startOffset, fallbackSeekable);

				fallbackPlayer.startPlayback(streamId, title, false, startOffset, isMoviePlayback());

				digitEntryPending = true;
				player.clearSubtitles();

				// Swap the current and the pending event and bouquet
				EpgEvent2 tempEvent = pendingEvent;
				String tempBouquet = lastSavedRef;

				pendingEvent = currentEvent2;
				// storeEvent gets the pending event before it becomes currentEvent2.
				storeEvent(tempEvent);

				currentEvent2 = tempEvent;
				lastSavedRef = bouquetRef;
				bouquetRef = tempBouquet;
			} else if (this.currentEvent != null && currentEvent2 != null && !this.currentEvent.getServiceRef().equals(currentEvent2.getServiceRef()))
				zapToCurrentEvent(currentEvent);
		} else if (actionPrefValue == 4) {
			// Open details overlay
			if (currentEvent2 != null) {
				FragmentNavigator.getInstance().showDetailsOverlayFull(this, R.id.mainLayout, currentEvent2, true, false, false, false, null, true, true);
			}
		} else if (actionPrefValue == 5) {
			// Show the teletext
			if (isTeletextActive()) {
				showTeletext();
			}
		} else if (actionPrefValue == 6) {
			if (hasHbbTv()) {
				launchHbbTv(currentEvent2);
			}
		} else if (actionPrefValue == 7) {
			showAudioTrackDialog();
		} else if (actionPrefValue == 8) {
			showSubtitleDialog();
		} else if (actionPrefValue == 9) {
			toggleMute();
		}
	}

	@Override
	public final MediaMetadataCompat getMetadata() {
		// When media session use is on, the metadata carries only an empty title. When it is off,
		// no metadata is returned.
		if (ProfilePreferences.getInstanceFor(this).getBoolean2("use_mediasession", true)) {
			MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
			builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, "");
			return builder.build();
		}
		return null;
	}

}
