package de.zenrotec.dreamepg;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.leanback.PlaybackFragment;
import de.zenrotec.dvbc.tv.player.R;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.epg2.EpgManager;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.HbbtvEntry;
import app.model2.Service2;
import app.dialog.AbstractPlaybackEngine;
import app.dialog.MessageDialogFragment;
import app.dialog.PlayerBaseActivity;
import runner.DispatchRunnable;
import app.task.TaskManager;
import task.TimeshiftTask;
import app.ui.ActivityFocusListener;
import app.ui.DialogActionListener;
import app.ui.DialogClickHandler;
import app.ui.FragmentNavigator;
import app.ui.HbbTvHandler;
import app.ui.KeyActionHandler;
import app.ui.ProfilePreferences;
import app.ui.RecordingDownloader;
import app.ui.TimeshiftManager;
import app.ui.Updatable;

/**
 * Full-screen player that zaps between bouquet services, seeks, starts timeshift, and shows the
 * HbbTV and timeline overlays; the current event is kept in the static currentEvent2.
 */
public class TVVideoActivity extends PlayerBaseActivity implements PropertyChangeListener, Updatable
{
	public static final String TAG = "TVVideoActivity";

	public HbbTvHandler activeOverlay;
	public WebView hbbtvWebView;

	public long				audioDelay		= -1;
	public static String		bouquetRef;
	public boolean			bufferingStarted;
	public static EpgEvent2	currentEvent2	= null;
	public Timer			clockTimer		= null;
	public boolean			detailsOpen		= false;

	public static boolean	detailsVisible	= false;
	public boolean			externalPlayer;
	/**
	 * View ids of the menu buttons that updateMenuButtonState restyles.
	 */
	public final ArrayList<Integer>	eventList		= new ArrayList<Integer>();

	@SuppressLint("StaticFieldLeak")
	public static WeakReference<?>		activityRef			= null;

	public boolean	initialRewindDone	= false;

	public long				keyDownTime			= 0;

	public int					keyHoldState		= 0;
	public boolean				locked				= false;
	public boolean hasTimer;
	public int lastPosition = -1;
	public int audioTrack = -1;
	public static boolean externalPlayerActive;
	public boolean defaultVolumeApplied;

	public boolean resumeAfterPrepare;
	public int bufferingStartCount;
	public EpgEvent2 lastEvent;
	public EpgEvent2 selectedEvent;

	public DreamTimelineTVView timelineView;

	/**
	 * With unselect set, every menu button turns white; otherwise only the focused one turns
	 * yellow. Any failure, such as an id with no view, is logged rather than thrown.
	 */
	public final void updateMenuButtonState(boolean unselect) {
		try {
			if (unselect) {
				for (int id : eventList) {
					styleMenuButton((Button) findViewById(id), false);
				}
			} else {
				for (int id : eventList) {
					Button btn = findViewById(id);
					styleMenuButton(btn, btn.isFocused());
				}
			}
		} catch (Exception e) {
			AppController.logException("Error in updateMenuButtonState", e);
		}

	}

	/**
	 * Despite the name, this zaps to the previous service of the bouquet, or seeks back one step
	 * while timeshift is recording or a group is focused.
	 */
	@Override
	public final void hideControls() {
		workaroundMode = false;
		AppController.log("getPrevServiceEvent", false, false, false);
		if (currentEvent2 == null) {
			AppController.log("CurrentEvent is null, using fallback", false, false, false);
			// Placeholder so the service-ref comparison below has a non-null event.
			currentEvent2 = createEvent(serviceRef, channelName, getString(R.string.no_details));
		}

		EpgEvent2 newEvent = null;
		boolean foundCurrent = false;
		if (bouquetRef != null) {
			Cursor cur = AppController.getInstanceWithContext(this).database.getEpgOverview(new Date(),
						  AppController.getInstance().getBouquetByName(bouquetRef));
			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					// Only the first row matching the current service is used; the step back wraps
					// from the first row to the last.
					if (currentEvent2.getServiceRef().equals(cur.getString(cur.getColumnIndexOrThrow("serviceref")))) {
						// Step backwards (wrapping around) until a service that is not a marker is reached
						do {
							if (!cur.isFirst()) {
								cur.moveToPrevious();
							} else {
								cur.moveToLast();
							}
							newEvent = AppController.getInstanceWithContext(this).database.cursorToEvent(cur);
						} while ((newEvent.getServiceRef() != null) && newEvent.getServiceRef().startsWith("1:64:"));
						AppController.log("Found prev event: " + newEvent.title + newEvent.serviceName, false, false,
												false);
						// Empty titles and the "*****" title are shown as "no details".
						if ((newEvent.title == null) || (newEvent.title.length() == 0)
							|| newEvent.title.equals("*****")) {
							newEvent.setTitle(getString(R.string.no_details));
						}
						foundCurrent = true;
						break;
					}
					cur.moveToNext();
				}
			} finally {
				cur.close();
			}
		}

		// Fallback with no wrap-around: on the first service of the bouquet, prevConf is still
		// null, so no event is found and nothing happens.
		if (!foundCurrent) {
			// fallback in case there is no bouquet or the current service is not in the EPG overview
			Bouquet bouquet = AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef);
			AppController.log("Need fallback", false, false, false);

			Service2 prevConf = null;
			if (bouquet != null) {
				for (Service2 channel : (ArrayList<Service2>) bouquet.getServices()) {
					if (channel.getServiceRef().equals(this.serviceRef) && (prevConf != null)) {
						newEvent = createEvent(prevConf.getServiceRef(), prevConf.path, getString(R.string.no_details));
						break;
					}
					prevConf = channel;
				}
			}
		}

		// Zap to the previous event
		if (newEvent != null) {
			if (checkPurchased(this, newEvent, bouquetRef, true)) {
				if ((!TimeshiftManager.getInstance(this).recording) && (!focusedGroup)) {
					prepareEvent(newEvent);
					TVVideoActivity.currentEvent2 = newEvent;

					player.aspectMode = this.getAspectRatio();

					if (ProfilePreferences.getInstanceFor(this).getBoolean2("check_always_zap", false)) {
						DreamEpgConnection.zapToService(TVVideoActivity.currentEvent2.getServiceRef());
					}
					loadUrl(getStreamUrl(this, externalPlayer, false), TVVideoActivity.currentEvent2.getServiceName(),
								TVVideoActivity.currentEvent2.radio,
								TVVideoActivity.currentEvent2.duration,
								TVVideoActivity.currentEvent2.isMovie());

					applyEvent(TVVideoActivity.currentEvent2);

					showProgressBar(false, false, true);

					setStartOffset(0);

				} else {
					// Timeshift or group focus blocks the zap, so the previous-key press becomes a
					// backward seek instead.
					seekBy(-getSeekStep(0));
				}

			}
		}

	}

	public final void activateMoviePosition(AbstractPlaybackEngine mediaPlayer)
	{
		try {
			// This flag is consumed once; the first call after the external player returns skips
			// repositioning.
			if (TVVideoActivity.externalPlayerActive) {
				TVVideoActivity.externalPlayerActive = false;
				return;
			}

			if (mediaPlayer != null) {
				if ((TVVideoActivity.currentEvent2 != null) && (TVVideoActivity.currentEvent2.progress != null) && (TVVideoActivity.currentEvent2.progress > 0))
				{
					AppController.log("Setting movieposition based on progress", false, false, false);
					cancelMonitorTask();
					// Progress is a percentage. For example, 40 gives 0.40 - 0.001 = 0.399, and
					// 100 gives 0.999, so the seek lands just before the saved point and never
					// exactly at the end.
					float pos = (TVVideoActivity.currentEvent2.progress / 100F) - 0.001F;
					mediaPlayer.seekWithSpeed(TVVideoActivity.currentEvent2.duration, pos);
				} else
				{
					if (TVVideoActivity.currentEvent2 != null)
					{
						// A stored play position is in minutes; 5 minutes becomes 300 seconds
						// below.
						int startTime = TVVideoActivity.currentEvent2.hasPlayPosition ? TVVideoActivity.currentEvent2.playPositionMinutes : 0;
						if (startTime != 0)
						{
							AppController.log("Setting movieposition based on progress from event",false, false, false);
							cancelMonitorTask();
							mediaPlayer.setSubtitleTrack(startTime * 60);
						}
					}
				}
			}
		} catch (Exception e) {
			AppController.logException("ERROR in activateMoviePosition", e);
		}
	}

	public String	channelName;
	public String	serviceRef;

	public final void startStream()
	{
		AppController.log("Start startStream", false, false, false);
		// Per-stream state is reset before the new event is applied, so tracks chosen on the
		// previous stream are not reused.
		resumeAfterPrepare = false;
		menuOpen = false;

		bufferingStartCount = 0;
		selectedAudioTrack = -1;
		selectedSubtitleTrack = -1;

		channelName = null;
		serviceRef = null;

		if (TVVideoActivity.currentEvent2 != null) {
			// While a recording download runs, a live event is not started; the player is released
			// and the user picks from the dialog instead.
			if ((!TVVideoActivity.currentEvent2.isMovie()) && RecordingDownloader.recordingActive) {

				releasePlayer();

				MessageDialogFragment.showWithOptionalButtons(TVVideoActivity.this,
						R.string.recording_progress_title, R.string.recording_progress_msg,
						R.string.recording_play, R.string.recording_stop, R.string.back,
						new DialogActionListener(this, 4));
				return;
			}

			applyEvent(TVVideoActivity.currentEvent2);

			this.channelName = TVVideoActivity.currentEvent2.getServiceName();
			this.serviceRef = TVVideoActivity.currentEvent2.getServiceRef();

			// A missing channel name is looked up by service ref. For live events, the placeholder
			// is then replaced with the event now playing on that channel.
			if ((TextUtils.isEmpty(this.channelName))) {
				Service2 chann = AppController.getInstanceWithContext(this).findChannel(null,
								 TVVideoActivity.currentEvent2.getServiceRef());
				if (chann != null) {
					this.channelName = chann.path;
					this.serviceRef = chann.getServiceRef();
					TVVideoActivity.currentEvent2.setServiceName(this.channelName);
					if (!TVVideoActivity.currentEvent2.isMovie()) {
						EpgEvent2 event = AppController.getInstanceWithContext(this).database.getNowPlayingEvent(
										  TVVideoActivity.currentEvent2.getServiceRef(), TVVideoActivity.currentEvent2.getServiceName(),
										  getString(R.string.no_details), false);
						if (event != null) {
							prepareEvent(event);
							TVVideoActivity.currentEvent2 = event;
							applyEvent(event);
						}
					}
				}
			}
		}

		String alternativeUrl = getStreamUrl(this, externalPlayer,
										  TimeshiftManager.getInstance(this).recording);

		AppController.log("Start startStream URL: " + alternativeUrl, false, false, false);
		loadUrl(alternativeUrl, channelName, false, ((TVVideoActivity.currentEvent2 != null) ? TVVideoActivity.currentEvent2.duration / 60 : 0),
				((TVVideoActivity.currentEvent2 != null) && (TVVideoActivity.currentEvent2.isMovie())));

		ProfilePreferences.getInstanceFor(this).getBoolean2("check_always_zap", false);

		AppController.log("Start playMedia", false, false, false);

		// The old player is released only after loadUrl has been handed the new URL.
		releasePlayer();

		this.setTeletextMode(isSubtitleEnabled());

		setupViews();

	}

	@Override
	public final void setTimeshiftPauseIcon(boolean isPaused) {
		findViewById(R.id.imageViewTimeshiftPause).setVisibility(
					(isPaused && ProfilePreferences.getInstanceFor(this).getBoolean2("show_pause_icon", true)) ? View.VISIBLE : View.GONE);
	}

	public final void startTimeshift() {
		// The timeshift directory counts as set by default only below API 29; newer systems must
		// pass the setup dialog first.
		if (ProfilePreferences.getInstanceFor(this).getBoolean2("timeshift_dir_set", Build.VERSION.SDK_INT < 29)) {
			defaultVolumeApplied = false;

			// The current audio and track selection is saved so it can be restored after the
			// player switches to the timeshift file.
			if (player != null) {
				lastPosition = player.getSelectedAudioId();
				audioTrack = player.getSelectedTrackId();
			}
			TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
			String serviceUrl = AppController.getInstanceWithContext(this).getServiceStreamUrl(TVVideoActivity.currentEvent2.getServiceRef());
			AppController controller = AppController.getInstanceWithContext(timeshiftManager.context);
			Boolean falseValue = Boolean.FALSE;
			controller.notifyChange(falseValue, "TIMESHIFT_STARTED");
			timeshiftManager.recording = true;
			timeshiftManager.aborted = false;
			// Session counters and flags are reset before the task starts, so a previous session
			// cannot leak its byte or segment counts.
			timeshiftManager.recordedBytes = 0L;
			timeshiftManager.sessionId = android.support.v4.media.g_2.c();
			AppController.timeshiftPaused = false;
			timeshiftManager.segmentCount = 0;
			// The file name is taken before cleanup runs. A low-space warning is only a
			// notification; timeshift still starts.
			String timeshiftFile = timeshiftManager.getTimeshiftFile();
			timeshiftManager.cleanup();
			if (!TimeshiftManager.hasRecommendedSpace(timeshiftFile)) {
				AppController.getInstanceWithContext(timeshiftManager.context).notifyChange(falseValue, "TIMESHIFT_RECOMMENDED_SPACE");
			}
			TaskManager.getInstance(timeshiftManager.context).addTask(new TimeshiftTask(timeshiftFile, serviceUrl,
					timeshiftManager.streamListener, timeshiftManager.resultListener));
		} else {
			MessageDialogFragment.showWithOptionalButtons(this, R.string.timeshift_dir_setup_title, R.string.timeshift_dir_setup_msg, R.string.ok, null, R.string.cancel, new DialogActionListener(this, 5));
		}
	}

	@Override
	public final void seekBy(int keyCode) {
		// Without a timeshift buffer, the seek is relative to the position fraction. keyCode above
		// 30 in magnitude moves 5%, otherwise 1%, and the sign gives the direction. For example,
		// 0.50 with keyCode -10 becomes 0.49.
		if (getBufferMillis() == 0)
		{
			float pos;

			if (Math.abs(keyCode) > 30) {
				pos = 0.05F;
			} else {
				pos = 0.01F;
			}

			if (keyCode < 0) {
				pos *= -1;
			}
			if ((player != null) && (currentEvent2 != null)) {
				pos = player.getPosition() + pos;
				player.seekWithSpeed(TVVideoActivity.currentEvent2.duration, pos);
			}
		} else {
			// With a buffer, playback is resumed if paused before jumping, so the seek takes
			// effect on a running stream.
			player.clearMoviePosition();
			if (!player.isPlaying()) {
				player.play();
			}
			player.startAt(keyCode, canEnterPip(), getPosition());
		}

		if ((activityRef != null) && (activityRef.get() != null)) {
			((PlaybackFragment) activityRef.get()).updateChannelInfo();
		}

		if (!FragmentNavigator.mainRowsShown) {
			findViewById(R.id.seekBar).requestFocus();
			findViewById(R.id.seekBar).clearFocus();

			focusedButtonId = R.id.seekBar;
			updateButtonStates(false, false);
			showProgressBar(true, false, false);
		}
	}

	@Override
	public final void zapToChannelNumber(int channel) {
		ArrayList<Service2> services = AppController.getInstanceWithContext(this).getBouquetServices(TVVideoActivity.bouquetRef);
		// Channel numbers are 1-based: channel 1 is index 0. Zero, negative, or too large numbers
		// are ignored.
		if ((services.size() > channel - 1) && (channel > 0)) {
			EpgEvent2 defaultEvent = new EpgEvent2();
			defaultEvent.setServiceRef(services.get(channel - 1).getServiceRef());
			defaultEvent.setServiceName(services.get(channel - 1).path);
			defaultEvent.setTitle("");

			EpgEvent2 event = AppController.getInstanceWithContext(this).database.getNowPlayingEvent(defaultEvent.getServiceRef(),
					defaultEvent.serviceName, getString(R.string.no_details), AppController.getInstanceWithContext(this).flagU);
			// When no EPG entry exists, the zap still happens with an untitled placeholder event.
			if (event != null) {
				zapToEvent(event, false);
			} else {
				zapToEvent(defaultEvent, false);
			}

		}
	}

	public final void styleMenuButton(final Button button, boolean focused) {
		if (focused) {
			button.setTextColor(getResources().getColor(R.color.yellow));
		} else {
			button.setTextColor(getResources().getColor(R.color.white));
		}
		// The focus listener is attached only once per button, so repeated restyling adds no
		// duplicates.
		if (button.getOnFocusChangeListener() == null) {
			button.setOnFocusChangeListener(new ActivityFocusListener(this, 0));
		}

	}

	/**
	 * Setting force skips the purchase check. While timeshift is recording or a group is focused,
	 * the zap waits for the user to confirm stopping timeshift (action 3).
	 */
	public final void zapToEvent(EpgEvent2 zapEvent, boolean force)
	{
		if (force || (checkPurchased(this, zapEvent, bouquetRef, true))) {
			if ((!TimeshiftManager.getInstance(this).recording) && (!focusedGroup)) {
				prepareEvent(zapEvent);
				TVVideoActivity.currentEvent2 = zapEvent;

				player.aspectMode = this.getAspectRatio();

				ProfilePreferences.getInstanceFor(this).getBoolean2("check_always_zap", false);

				if (TVVideoActivity.currentEvent2 != null) {
					serviceRef = TVVideoActivity.currentEvent2.getServiceRef();
					channelName = TVVideoActivity.currentEvent2.getServiceName();

					loadUrl(getStreamUrl(this, externalPlayer, false), TVVideoActivity.currentEvent2.getServiceName(),
								TVVideoActivity.currentEvent2.radio,
								TVVideoActivity.currentEvent2.duration / 60,
								false);

					applyEvent(TVVideoActivity.currentEvent2);
					showProgressBar(false, false, true);
				}

				setStartOffset(0);
			} else {

				showStopTimeshiftDialog(0, null, zapEvent, 3);
			}
		}
	}

	public final void showStopTimeshiftDialog(int keyCode, KeyEvent event, EpgEvent2 zapEvent, int action) {
		Integer titleRes = R.string.stop_timeshift_title;
		Integer msgRes = titleRes;
		MessageDialogFragment.showWithOptionalButtons(this, titleRes, msgRes, R.string.yes, null, R.string.no,
			new KeyActionHandler(this, event, keyCode, action, zapEvent));
	}

	public final void zapToCurrentEvent(EpgEvent2 event)
	{
		if (event == null) {
			return;
		}

		hideTimelineHelp();
		prepareEvent(event);
		TVVideoActivity.currentEvent2 = event;

		// Look up the event that is currently running on the listed serviceref
		if (event.startDate == null) {
			EpgEvent2 nowEvent = null;
			Cursor cur = AppController.getInstanceWithContext(this).database.getEpgEvents(TVVideoActivity.bouquetRef);
			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					String serviceRefLocal = cur.getString(cur.getColumnIndexOrThrow("serviceref"));
					if (TVVideoActivity.currentEvent2.getServiceRef().equals(serviceRefLocal)) {
						EpgEvent2 candidate = AppController.getInstanceWithContext(this).database.cursorToEvent(cur);
						if (candidate.isCurrent()) {
							nowEvent = candidate;
							break;
						}
					}
					cur.moveToNext();
				}
			} finally {
				cur.close();
			}
			if (nowEvent != null) {
				prepareEvent(nowEvent);
				TVVideoActivity.currentEvent2 = nowEvent;
			}
		}

		if (checkPurchased(this, TVVideoActivity.currentEvent2, bouquetRef, true)) {
			if ((!TimeshiftManager.getInstance(this).recording) && (!focusedGroup)) {
				ProfilePreferences.getInstanceFor(this).getBoolean2("check_always_zap", false);

				if (TVVideoActivity.currentEvent2 != null) {
					loadUrl(getStreamUrl(this, externalPlayer, false), TVVideoActivity.currentEvent2.getServiceName(),
								TVVideoActivity.currentEvent2.radio,
								TVVideoActivity.currentEvent2.duration / 60, false);
					applyEvent(TVVideoActivity.currentEvent2);

					showProgressBar(false, false, true);

				}

				setStartOffset(0);
			} else {

				// Same confirmation as zapToEvent, but with action 4.
				showStopTimeshiftDialog(0, null, event, 4);
			}
		}
	}

	public final void checkEpg()
	{
		AppController.log("Check for EPG",
								false, false, false);
		// The download runs only when not yet initialized and no recording download, subtitles, or
		// timeshift are active.
		if (!AppController.initialized && (!RecordingDownloader.recordingActive) && (!isSubtitleEnabled()) && (!TimeshiftManager.getInstance(this).recording)) {
			if ((TVVideoActivity.currentEvent2 != null)) {
				TVVideoActivity.currentEvent2.getService();
				if (ProfilePreferences.getInstanceFor(this).getBoolean2("refresh_epg", true)) {
					EpgManager epgManager = EpgManager.getInstance(this);
					Service2 service = TVVideoActivity.currentEvent2.getService();
					// An earlier abort request is cleared so the new download is not cancelled at
					// once.
					epgManager.abortRequested = false;
					new Thread(new DispatchRunnable(epgManager, service, true, 2)).start();
				}
			}
		} else {
			AppController.log("Check for EPG skipped download: " + AppController.initialized, false, false, false);
		}
	}

	public boolean			menuOpen;

	public boolean			focusedGroup;

	public final void launchHbbtv(final EpgEvent2 event) {
		if (event == null) {
			return;
		}

		if (AppController.isAeohyDevice()) {
			AppController.adjustFontSize(this, 1.0F);
		}

		// The player is released even when the service has no HbbTV pages; in that case nothing
		// else is shown.
		releasePlayer();
		ArrayList<HbbtvEntry> pages = AppController.getInstanceWithContext(this).database.getHbbtvPagesByName(event.getServiceName());
		if (pages.size() > 0) {
			hbbtvWebView = new WebView(this);
			hbbtvWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								 RelativeLayout.LayoutParams.MATCH_PARENT));
			RelativeLayout mainLayout = findViewById(R.id.mainLayout);
			mainLayout.addView(hbbtvWebView);
			hbbtvWebView.setVisibility(View.GONE);
			hbbtvWebView.setBackgroundColor(AppController.getInstanceWithContext(this).resolveColor(this, com.unnamed.b.atv.R.attr.colorPrimary));

			// A single page opens directly; several pages are offered in a chooser listing their
			// URLs.
			if (pages.size() == 1) {
				activeOverlay = new HbbTvHandler();
				hbbtvWebView.bringToFront();
				hbbtvWebView.requestFocus();
				activeOverlay.init(this, pages.get(0), this, hbbtvWebView, findViewById(R.id.layoutMenu));
				hbbtvWebView.requestFocus();

				// The default for stopping video under the overlay comes from isAmazonOrXiaomi().
				if (ProfilePreferences.getInstanceFor(this).getBoolean2("hbbtv_hide_video", PlayerBaseActivity.isAmazonOrXiaomi())) {
					player.releasePlayer();
					player.stopMedia(false, false, false);
				}

			} else {

				ArrayList<String> urls = new ArrayList<String>();
				for (HbbtvEntry hbbtv : pages) {
					urls.add(hbbtv.url);
				}

				AlertDialog.Builder urlBuilder = new AlertDialog.Builder(this, R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
				urlBuilder.setTitle(R.string.hbbtv_choose_url);
				urlBuilder.setItems(urls.toArray(new CharSequence[urls.size()]), new DialogClickHandler(this, pages, 0));
				urlBuilder.setPositiveButton(R.string.cancel, null);
				AlertDialog dialog = urlBuilder.create();
				dialog.show();
			}
		}
	}

	public final void showTimeline()
	{
		// Any earlier timeline view is removed, so at most one sits in the main layout.
		if (timelineView != null) {
			RelativeLayout mainLayout = findViewById(R.id.mainLayout);
			mainLayout.removeView(timelineView);
		}

		timelineView = new DreamTimelineTVView(this, null);
		timelineView.setBackgroundColor(AppController.getInstanceWithContext(this).getColor2(R.attr.colorTimelineBackgroundTransparent));

		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		mainLayout.addView(timelineView);

		timelineView.bringToFront();

		detailsVisible = true;

		// For movies no event is preselected, and the bouquet selection is cleared so the timeline
		// reloads.
		if ((TVVideoActivity.currentEvent2 != null) && TVVideoActivity.currentEvent2.isMovie()) {
			DreamTimelineTVView.selectedBouquet = null;
			DreamTimelineTVView.needsReload = true;
			timelineView.setSelectedEvent(null);
		} else {
			timelineView.setSelectedEvent(TVVideoActivity.currentEvent2);
		}

		findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutTimelineHelp).bringToFront();
		findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
		findViewById(R.id.layoutTimelineMenu).bringToFront();

		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) findViewById(R.id.layoutTimelineHelp).getLayoutParams();
		// A border setting of 0 gives a 3 px top margin; any other value, including the default
		// 50, gives 15 px.
		relativeParams.topMargin = (ProfilePreferences.getInstance().getIntValue(50, "timeline_border_tv") == 0) ? 3 : 15;
		findViewById(R.id.layoutTimelineHelp).setLayoutParams(relativeParams);

		findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		if (ProfilePreferences.getInstance().getIntValue(50, "timeline_border_tv") == 0) {
			findViewById(R.id.layoutTimelineHelp).setBackground(
						AppController.getInstanceWithContext(this).getDrawableFromAttr(R.attr.color_timeline_background_picon_default));
		} else {
			findViewById(R.id.layoutTimelineHelp).setBackground(null);
		}
	}
}
