/*
 * Shared base for the video player screens. It picks an ExoPlayer or VLC engine for each source,
 * loads URLs into it and keeps audio focus, picture-in-picture, the media session, the teletext
 * overlay and display refresh-rate switching in step with playback. Subclasses provide the
 * engine-specific controls and UI through the abstract methods. initPlayer must run before
 * loadUrl, togglePlayPause or restartStream, because they use the player field. The static
 * inPictureInPicture flag is shared by every instance: enterPipMode and the PiP callback set it,
 * and onDestroy clears it.
 */
package app.dialog;

import android.view.KeyEvent;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import app.background.TaskRunnable;
import app.display.DisplayModeCallback;
import app.display.DisplayModeHandler;
import app.display.DisplayModeProvider;
import app.display.ModeChangeListener;
import app.epg2.AppController;
import app.exo.player.ExoMediaPlayer;
import app.model2.EpgEvent;
import app.model2.EpgEvent2;
import app.receiver.ActionReceiver;
import app.teletext.TeletextUtil;
import teletext.TeletextState;
import app.teletext.TeletextView;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamplayer.uhdhelper.Display;
import de.zenrotec.dvbc.tv.player.R;
import vlc.VlcPlayer;

import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePlayerActivity extends Activity implements PlayerLogger, DisplayModeCallback, AudioManager.OnAudioFocusChangeListener {
	
	/**
	 * Always empty, so getDisplayInfo starts from an empty string and adds only the label or URL.
	 */
	public final String overlayText = "";
	public AbstractPlaybackEngine player;
	public AbstractPlaybackEngine fallbackPlayer;
	public ExoMediaPlayer exoPlayer;
	public PlaybackWaitTask monitorTask;
	public ActionReceiver pipReceiver;
	public int startPosition;
    public boolean isLive;
    public String currentTitle;
    public boolean forceVlc;
    public boolean monitorCancelled = false;
	public String currentUrl;
	public PlayerSettings currentSource;
	public long lastTimestamp = 0;
	public String lastUrl;
	public DisplayModeProvider displayModeManager;
	/**
	 * 60 * 60 * 10 * 1000 = 36,000,000 ms (ten hours). updateMediaSession reports this as the
	 * playback position.
	 */
	public final long timeoutMillis = 60 * 60 * 10 * 1000;
	/**
	 * Static, so its value outlives any single activity. Audio-focus handling reads it to decide
	 * whether to mute.
	 */
	public static boolean inPictureInPicture;

	/**
	 * The remote's select keys (centre, enter, gamepad A), which confirm what has focus.
	 */
	public static boolean isMediaKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True for the back key, escape and gamepad B.
	 */
	public static boolean isBackKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B;
	}
	public int seekMode;
	/**
	 * -1 means no volume is saved. Otherwise it holds the volume from before an audio-focus loss
	 * in PiP, and it is restored on leaving PiP.
	 */
	public int savedVolume = -1;
	/**
	 * -1 means no subtitle track is saved. Otherwise it holds the track that was switched off on
	 * entering PiP.
	 */
	public int savedPage = -1;
	public boolean teletextVisible;
	public TeletextView teletextView;
	public boolean paused;

	public abstract void seekBy(int mode);

	public abstract void setPlaybackPaused(boolean paused);

	public abstract long getPosition();

	public abstract void showControls();

	public abstract void hideControls();

	public abstract void setTeletextMode(boolean enabled);

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract PlayerSettings getCurrentSource();

	public abstract void releasePlayer();

	public abstract boolean isWideScreen();

	public abstract boolean canEnterPip();

	public abstract boolean isTeletextAvailable();

	public abstract boolean isChannelListShown();

	public abstract boolean isSubtitleEnabled();

	public abstract boolean isBuffering();

	public abstract MediaMetadataCompat getMetadata();

	public abstract boolean getSavedVolume();

	@Override
	public abstract void onEvent(PlayerEvent event);

	@Override
	public abstract void error(String message);

	public MediaSessionCompat mediaSession;

	/**
	 * Stores the source, builds the engine chosen by shouldUseExoPlayer and hands it this activity
	 * as both context and logger. Audio focus is requested only on API 24 and later.
	 */
	public final void initPlayer(final PlayerSettings requested) {
		currentSource = requested;
        if (shouldUseExoPlayer(requested)) {
			player = new ExoMediaPlayer(this);
		} else {
			player = new VlcPlayer(this);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			requestAudioFocus();
		}
		player.initialize(this, requested, this, false,
                false, false,
                false);
	}

	public final boolean isInPipMode() {
		if (Build.VERSION.SDK_INT >= 24) {
			return isInPictureInPictureMode();
		}
		return false;
	}

	/**
	 * On API 26+ it enters PiP with a 16:9 ratio and the subclass's actions, and from API 31
	 * seamless resize is turned off. API 24–25 uses the plain call. Below 24, or if any step
	 * throws, it returns false and leaves the flag unchanged.
	 */
	public boolean enterPipMode() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 26) {
                    Rational ratio = new Rational(16, 9);
                    android.app.PictureInPictureParams.Builder builder = new android.app.PictureInPictureParams.Builder();
					builder.setActions(getPipActions());
                    builder.setAspectRatio(ratio);
					if (sdk >= 31) {
						builder.setSeamlessResizeEnabled(false);
					}
					enterPictureInPictureMode(builder.build());
				} else {
					enterPictureInPictureMode();
				}
				requestAudioFocus();
				releasePlayer();
				inPictureInPicture = true;
				return true;
			}
		} catch (Exception e) {
			AppController.logException("Could not enter PiP mode", e);
		}
		return false;
	}

	/**
	 * The focus request is sent only on API 26 and later. On earlier versions this builds the
	 * attributes and does nothing else. The result is only logged, and playback does not depend on
	 * it.
	 */
	public final void requestAudioFocus() {
		try {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
					.build();
			AudioManager.OnAudioFocusChangeListener afChangeListener = this;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AudioFocusRequest mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
						.setAudioAttributes(audioAttributes)
						.setAcceptsDelayedFocusGain(true)
						.setOnAudioFocusChangeListener(afChangeListener, new Handler())
						.build();
				Object mFocusLock = new Object();
				int res = am.requestAudioFocus(mAudioFocusRequest);
				synchronized (mFocusLock) {
					if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
						AppController.log("Audio focus failed", false, false, false);
					} else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						AppController.log("Audio focus granted", false, false, false);
					} else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
						AppController.log("Audio focus delayed", false, false, false);
					}
				}
			}
		} catch (Exception e) {
			AppController.logException("Audio Focus error", e);
		}
	}

	public abstract ArrayList getPipActions();

	@Override
	public final void onAudioFocusChange(int focusChange) {
		if (inPictureInPicture) {
			if (focusChange == -1) {
				AppController.log("Audio focus changed: Lost focus", false, false, false);
				if (player != null) {
					savedVolume = player.getVolume();
					player.setVolume(0);
				}
			} else if (focusChange == 1) {
				AppController.log("Audio focus changed: Gained focus", false, false, false);
				savedVolume = -1;
			} else {
				AppController.log("Audio focus changed: " + focusChange, false, false, false);
			}
		}
	}

	public final void loadUrl(String source, String streamId, boolean live, int offset, boolean useVlc) {
		currentUrl = source;
        if (currentUrl != null && currentUrl.contains("127.0.0.1")) {
            String localhost = ProfilePreferences.getInstance().getString2("edittext_host_internal", "127.0.0.1");
            currentUrl = currentUrl.replace("127.0.0.1", localhost);
        }
        isLive = live;
        currentTitle = streamId;
        forceVlc = useVlc;
        startPosition = offset;
        getCurrentSource();
        getCurrentSource();
        // player must already exist (see initPlayer), or this throws NullPointerException.
        player.prepareSource(currentUrl, isLive, currentTitle, forceVlc, startPosition);
	}

	public final void showTeletext() {
		// Does nothing while the teletext overlay is already visible. Hiding it and resetting
		// teletextVisible is left to subclasses.
		if (!teletextVisible) {
			EpgEvent2 event = TVVideoActivity.currentEvent2;
            String teletextId = event != null ? event.getServiceRef() : null;
            // Cached and pending teletext pages belong to one service. They are cleared when the
            // current event's service ref differs from the stored id, or when no id is stored.
            if (TeletextState.currentId == null || !TeletextState.currentId.equals(teletextId)) {
                TeletextState.pages.clear();
                TeletextState.pendingPages.clear();
            }
            releasePlayer();
			// Any earlier teletext view is removed before a new one is made, so mainLayout never
			// holds two.
			if (teletextView != null) {
				RelativeLayout rel = findViewById(R.id.mainLayout);
                rel.removeView(teletextView);
			}
			EpgEvent2 event2 = TVVideoActivity.currentEvent2;
            teletextView = new TeletextView(this, this, this,
					event2 != null ? event2.getServiceName() : null, !isWideScreen(), AppController.getInstanceWithContext((TVVideoActivity) this).getDisplayWidth(true, (TVVideoActivity) this), AppController.getInstanceWithContext((TVVideoActivity) this).getDisplayHeight(true, (TVVideoActivity) this));
			teletextView.setVisibility(View.GONE);
			if (ProfilePreferences.getInstanceFor((TVVideoActivity) this).getBoolean2("teletext_transparent", false)) {
				teletextView.setBackgroundColor(getResources().getColor(R.color.teletext_black_trans));
			} else {
				teletextView.setBackgroundColor(getResources().getColor(R.color.teletext_black));
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			teletextView.setLayoutParams(lp);
			// Narrow layout: width is the character offset times 40 columns, height is the smaller
			// video dimension, and the view sits on the right. For example, offset 20 and a
			// 1920x1080 video give 800x1080. Widescreen layout uses the larger dimension as width,
			// with a left border of 100.
			if (!isWideScreen()) {
				teletextView.getLayoutParams().width = teletextView
						.getCharOffset() * 40;
				teletextView
						.getLayoutParams().height = getVideoHeight() > getVideoWidth() ? getVideoWidth()
						: getVideoHeight();
				((RelativeLayout.LayoutParams) teletextView
						.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				teletextView.getLayoutParams().width = getVideoHeight() > getVideoWidth() ? getVideoHeight()
						: getVideoWidth();
				teletextView.setBorderLeft(100);
			}
			RelativeLayout rel = findViewById(R.id.mainLayout);
            rel.addView(teletextView);
			teletextView.setBold(ProfilePreferences.getInstanceFor((TVVideoActivity) this)
					.getBoolean2("teletext_bold", false));
			teletextView.setTransparent(ProfilePreferences.getInstanceFor((TVVideoActivity) this)
					.getBoolean2("teletext_transparent", false));
			teletextView.setSmall(!isWideScreen());
			teletextVisible = true;
			setTeletextMode(true);
			String teletextIdToUse;
			EpgEvent2 event3 = TVVideoActivity.currentEvent2;
            teletextIdToUse = event3 != null ? event3.getServiceRef() : null;
            if (TeletextState.currentId == null || !TeletextState.currentId.equals(teletextIdToUse)) {
                TeletextState.pages.clear();
                TeletextState.pendingPages.clear();
            }
            // The id is stored only here, after the second check, so later calls compare against
            // the service now shown.
            TeletextState.currentId = teletextIdToUse;
            TeletextUtil.reset(this);
            Thread thread = new Thread(new TaskRunnable(this, 29));
            thread.start();
			// Page loading starts on a background thread, and decoding is then turned on in the
			// engine. Results come back through onTeletextPageLoaded.
			player.setTeletextEnabled(true);
		}
	}

	/**
	 * Reads the currentUrl field, not the source, so the result depends on the URL last given to
	 * loadUrl. rtsp:, rtp:, rtmp: and udp: URLs always get VLC, even when the source asks for
	 * ExoPlayer.
	 */
	public final boolean shouldUseExoPlayer(final PlayerSettings source) {
        boolean unsupportedProtocol = currentUrl != null && (currentUrl.startsWith("rtsp:") || currentUrl.startsWith("rtp:") || currentUrl.startsWith("rtmp:") || currentUrl.startsWith("udp:"));
        if (unsupportedProtocol && source.useExoPlayer) {
			AppController.log("Ignoring ExoPlayer request for RTSP url. Using VLC.", false, false, false);
			return false;
		}
		return source.useExoPlayer;
	}

	/**
	 * Sets monitorCancelled before cancelling, so a task that checks the flag can stop. It is safe
	 * to call again after the task has been cleared.
	 */
	public final void cancelMonitorTask() {
		AppController.log("cancelMonitorMediaPlayerTask", false, false, false);
		monitorCancelled = true;
		if (monitorTask != null) {
			monitorTask.cancel(true);
			monitorTask = null;
		}
	}

	/**
	 * Does nothing below API 21 or before mediaSession is set, and any exception from the session
	 * is dropped. The state is sent with a fixed position of 36,000,000 ms and speed 1.0.
	 */
	public final void updateMediaSession(final boolean start) {
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				if (mediaSession != null) {
					AppController.log("MediaSession TV: Update", false, false, false);
					ArrayList customActions = new ArrayList<>();
					// 3 = playing, 2 = paused
					int state = start ? 3 : 2;
					PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder().setState(state, timeoutMillis, 1.0F, SystemClock.elapsedRealtime()).setActions(895L).build();
					mediaSession.setPlaybackState(playbackState);
					mediaSession.setMetadata(getMetadata());
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the new state: false after pausing, true after starting. The subclass pause flags
	 * and TVVideoActivity's resumeAfterPrepare are changed only when canEnterPip is true.
	 */
	public final boolean togglePlayPause() {
		if (player.isPlaying()) {
			AppController.log("Playing -> Pause", false, false, false);
			if (canEnterPip()) {
				setPlaybackPaused(true);
				((TVVideoActivity) this).resumeAfterPrepare = false;
			}
			player.pause();
			return false;
		} else {
			AppController.log("Pause -> Playing", false, false, false);
			if (canEnterPip()) {
				((TVVideoActivity) this).resumeAfterPrepare = true;
				((TVVideoActivity) this).downArrowShown = false;
				setPlaybackPaused(false);
			}
			player.play();
			return true;
		}
	}

	@Override
	public final void onTeletextPageLoaded(int page) {
		if (teletextView != null) {
			Integer targetPage = page;
            if (targetPage.equals(teletextView.pendingPage)) {
                teletextView.logger.log("Teletext: Loading page after waiting " + targetPage);
                teletextView.loadPage(teletextView.pendingPage, false, false);
            } else if (teletextView.pendingPage == null && targetPage.equals(teletextView.startPage) && teletextView.pageData == null) {
                teletextView.logger.log("Teletext: Loading page " + targetPage);
                teletextView.loadPage(teletextView.startPage, false, false);
            }
            // If the loaded page is the one on screen, the follow-up step is posted to the UI
            // thread, because this callback can arrive on another thread.
            if (teletextView.getCurrentPage().equals(page)) {
				runOnUiThread(new ImportSuccessStep(this, 1));
			}
		}
	}

	public static float textSizeFor(BasePlayerActivity activity, String row, int line, int height) {
		float f;
		if (line == 16) {
			if (row.length() < 60) {
				f = 30.0f;
			} else if (row.length() < 80) {
				f = 25.0f;
			} else if (row.length() < 90) {
				f = 20.0f;
			} else {
				f = 15.0f;
			}
		} else if (line == 19) {
			if (row.length() < 90) {
				f = 25.0f;
			} else {
				f = 20.0f;
			}
		} else if (line == 13) {
			if (row.length() < 50) {
				f = 35.0f;
			} else if (row.length() < 60) {
				f = 30.0f;
			} else if (row.length() < 80) {
				f = 25.0f;
			} else if (row.length() < 90) {
				f = 20.0f;
			} else {
				f = 15.0f;
			}
		} else if (line == 10) {
			if (row.length() < 40) {
				f = 40.0f;
			} else if (row.length() < 60) {
				f = 30.0f;
			} else if (row.length() < 80) {
				f = 25.0f;
			} else if (row.length() < 90) {
				f = 20.0f;
			} else {
				f = 15.0f;
			}
		} else if (row.length() < 60) {
			f = 30.0f;
		} else if (row.length() < 80) {
			f = 25.0f;
		} else if (row.length() < 90) {
			f = 20.0f;
		} else {
			f = 15.0f;
		}
		if (height < 1200) {
			f /= 1.5f;
		}
		return f;
	}

	/**
	 * -1 asks for a 50 Hz family rate and -3 for a 60 Hz family rate. A rate that is already 25/50
	 * or 30/60 is kept. Any value of 0 or more is a mode id applied directly. Other negative
	 * values do nothing.
	 */
	public final void setRefreshRate(final int rate) {
		final int refreshRate = rate;
        DisplayModeProvider manager = getDisplayManager();

        if (refreshRate == -1 || refreshRate == -3) {
            int currentRate = (int) manager.getCurrentMode().refreshRate;
            if ((refreshRate == -1 && currentRate != 25 && currentRate != 50) || (refreshRate == -3 && currentRate != 30 && currentRate != 60)) {
				int newRate;
				if (refreshRate == -3) {
					newRate = 60;
				} else {
					newRate = 50;
				}
				// Looks for a mode with the current resolution at the new rate. If none is found,
				// -1 is passed on, and setDisplayMode decides what happens to it.
				Display.Mode suggested = manager.findMode(manager.getCurrentMode().resolution, new BigDecimal(newRate), 2, 0);
				int newRateMode;
				if (suggested != null) {
					newRateMode = suggested.modeId;
				} else {
					newRateMode = -1;
				}
				if (newRateMode != manager.getCurrentMode().modeId) {
					setDisplayMode(newRateMode);
				}
			}
		} else {
            if (refreshRate >= 0 && refreshRate != manager.getCurrentMode().modeId) {
				setDisplayMode(refreshRate);
			}
		}
	}

	/**
	 * Leaves the mode alone when it already matches. Every refusal is reported to the handler as
	 * message 3 rather than thrown. The checks run in this order: device support, a switch already
	 * in progress, current mode missing or equal, then the requested id among the supported modes.
	 */
	public final void setDisplayMode(final int requestedMode) {
        if (requestedMode != getDisplayManager().getCurrentMode().modeId) {
            AppController.log("Display: Changing to mode " + requestedMode + " from " + getDisplayManager().getCurrentMode().modeId, false, false, false);
			DisplayModeProvider manager = displayModeManager;
			Window window = getWindow();
			String model = Build.MODEL;
			DisplayModeHandler handler = manager.handler;
			handler.listener = manager.listener;
			int sdk = Build.VERSION.SDK_INT;
			boolean supported;
			if (sdk >= 21) {
				// On API 21/22 only Fire TV devices support mode switching.
				if (sdk == 21 || sdk == 22) {
					// On API 21/22 only Fire TV devices support mode switching
					supported = model.startsWith("AFT") && "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
				} else {
					supported = true;
				}
			} else {
				supported = false;
			}
			if (!supported) {
				Log.i("dreamPlayer", "Attempt to set preferred Display mode on an unsupported device: " + model);
				handler.sendMessage(handler.obtainMessage(3, 1, 1, null));
			} else {
				if (model.startsWith("AFT")) {
					// result is not used
					"Amazon".equalsIgnoreCase(Build.MANUFACTURER);
				}
				// Only one switch may run at a time. The flag is set before the receivers are
				// registered, and any call made while it is set is refused.
				AtomicBoolean inProgress = manager.switchInProgress;
				if (inProgress.get()) {
					Log.e("dreamPlayer",
							"setPreferredDisplayModeId is already in progress! Cannot set another while it is in progress");
					handler.sendMessage(handler.obtainMessage(3, null));
				} else {
					Display.Mode current = manager.getCurrentMode();
					if (current != null && current.modeId != requestedMode) {
						Display.Mode[] modes = manager.getSupportedModes();
						boolean found = false;
						for (Display.Mode mode : modes) {
							if (mode.modeId == requestedMode) {
								found = true;
								break;
							}
						}
						if (!found) {
							Log.e("dreamPlayer", "Requested mode id not among the supported Mode Id.");
							handler.sendMessage(handler.obtainMessage(3, 1, 1, null));
							return;
						}
						inProgress.set(true);
						handler.requestedModeId = requestedMode;
						Reference contextRef = manager.contextRef;
						Context context = (Context) contextRef.get();
						IntentFilter filter = new IntentFilter("com.amazon.tv.notification.modeswitch_overlay.action.STATE_CHANGED");
						// The overlay receiver and the display listener are registered before the
						// mode is applied, so the handler gets the resulting mode-change events.
						context.registerReceiver(manager.overlayReceiver, filter);
						DisplayManager displayManager = manager.displayManager;
						if (displayManager != null) {
							displayManager.registerDisplayListener(manager.displayListener = new ModeChangeListener(manager), handler);
						}
						manager.receiverRegistered = true;
						manager.targetWindow = window;
						manager.showOverlay = false;
						// The preferredDisplayModeId field of the window's layout params is looked
						// up by reflection. If the lookup fails, message 3 is sent and no mode is
						// set.
						Class attributesClass = window.getAttributes().getClass();
						Field declaredField;
						try {
							declaredField = attributesClass.getDeclaredField("preferredDisplayModeId");
						} catch (Exception e) {
							Log.e("dreamPlayer", e.getLocalizedMessage());
							handler.sendMessage(handler.obtainMessage(3, 1, 1, null));
							return;
						}
						if (manager.showOverlay) {
							manager.overlayConfirmed = false;
							Intent intent = new Intent("com.amazon.tv.notification.modeswitch_overlay.action.ENABLE");
							((Context) contextRef.get()).sendBroadcast(intent);
							Log.i("dreamPlayer", "Sending the broadcast to display overlay");
							handler.sendMessageDelayed(handler.obtainMessage(5), 2000L);
							return;
						}
						manager.setModeId(requestedMode, declaredField);
						return;
					}
					Log.i("dreamPlayer", "Current mode id same as mode id requested or is Null. Aborting.");
					handler.sendMessage(handler.obtainMessage(3, 1, 1, current));
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		cancelMonitorTask();
		if (displayModeManager != null) {
			displayModeManager.listener = null;
		}
		if (player != null) {
			player.logger = null;
		}
		if (pipReceiver != null) {
			unregisterReceiver(pipReceiver);
			pipReceiver = null;
		}
		inPictureInPicture = false;
        super.onDestroy();
	}

	@Override
	public void onPause() {
		cancelMonitorTask();
        super.onPause();
	}

	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
		AppController.log("PiP: Changed -> PiP Active: " + isInPictureInPictureMode, false, false, false);
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        inPictureInPicture = isInPictureInPictureMode;
        if (pipReceiver != null) {
			unregisterReceiver(pipReceiver);
			pipReceiver = null;
		}
        if (inPictureInPicture) {
			if (player != null) {
				player.setVideoSize(AppController.dpToPx(newConfig.screenWidthDp), AppController.dpToPx(newConfig.screenHeightDp));
				// On entering PiP, the active subtitle track is saved in savedPage and subtitles
				// are turned off. On leaving, the track and any saved volume are restored, both
				// saved values are reset to -1, and the player is then released.
				if (player.getSubtitleTrackId() != null && player.getSubtitleTrackId() != -1) {
					savedPage = player.getSubtitleTrackId();
				}
				player.setSubtitleTrack(-1);
			}
			pipReceiver = new ActionReceiver(this, 1);
			registerReceiver(pipReceiver, new IntentFilter("media_control"));
		} else {
			if (player != null) {
				player.setVideoSize(AppController.getInstanceWithContext((TVVideoActivity) this).getDisplayWidth(true, (TVVideoActivity) this), AppController.getInstanceWithContext((TVVideoActivity) this).getDisplayHeight(true, (TVVideoActivity) this));
				if (savedVolume > -1) {
					player.setVolume(savedVolume);
				}
				if (savedPage != -1) {
					player.setSubtitleTrack(savedPage);
					savedPage = -1;
				}
			}
			savedVolume = -1;
			releasePlayer();
		}
	}

	/**
	 * Rebuilds the engine only for an ExoPlayer whose URL starts with "rt". It copies the stream
	 * details before initPlayer replaces the player. hideVideoSurface is called in every case, so
	 * player must not be null.
	 */
	public final void restartStream() {
        if (player != null && player.resolveUrl() != null && player.resolveUrl().startsWith("rt")) {
            if (player instanceof ExoMediaPlayer) {
                String source = player.resolveUrl();
                boolean isLiveStream = player.isLive;
                String streamId = player.streamId;
                int offset = player.startOffset;
                initPlayer(getCurrentSource());
                getCurrentSource();
                getCurrentSource();
                player.prepareSource(source, false, streamId, isLiveStream, offset);
            }
        }
        player.hideVideoSurface();
    }

    /**
     * The player's label is preferred, then lastUrl, with a newline added before the empty overlay
     * text. If both are missing, the result is blank and becomes "URL: " plus the resolved URL.
     */
    public final String getDisplayInfo() {
		String result = overlayText;
		if (player.label != null) {
			result = player.label + "\n" + result;
		} else if (lastUrl != null) {
			result = lastUrl + "\n" + result;
		}
		if (result == null || result.trim().length() == 0) {
			if (player != null) {
				result = "URL: " + player.resolveUrl();
			}
		}
		return result;
	}

	/**
	 * The engine reports whole seconds, so 90 becomes 90,000 ms.
	 */
	public final long getDuration() {
		return player.getDuration() * 1000L;
	}

	/**
	 * Created on first use with this activity as its listener. setRefreshRate and setDisplayMode
	 * both go through it.
	 */
	public final DisplayModeProvider getDisplayManager() {
		if (displayModeManager == null) {
            displayModeManager = new DisplayModeProvider(this);
            displayModeManager.listener = this;
		}
        return displayModeManager;
	}
}
