package de.zenrotec.dreamepg;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.DatabaseHelper;
import app.dialog.PlayerBaseActivity;
import app.dialog.PlayerSettings;
import app.epg2.AppController;
import app.epg2.IdQueue;
import app.locations.ViewTypeAdapter;
import log.Logger2;
import app.model2.EpgEvent2;
import app.model2.ServiceSettings;
import app.ui.DelayTask;
import app.ui.FadeAction;
import app.ui.FragmentNavigator;
import app.ui.MenuTouchListener;
import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;
import app.ui.TimelineActionListener;
import app.ui.Updatable;
import util.DateFormatter;
import de.zenrotec.dreamepg.leanback.PlaybackFragment;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * Several fields are static, so their values outlive this instance and are shared with any other
 * code that reads them.
 */
public class TVVideoActivity extends PlayerBaseActivity implements PropertyChangeListener, Updatable {
	public static final String TAG;

	public static String bouquetRef;
	public static String currentBouquet;

	public final DateFormatter timeFormat = DateFormatter.forPattern("HH:mm");

	public String channelName;
	public String serviceRef;
	public int bufferingStartCount;
	public boolean focusedGroup;
	/**
	 * Stays -1 until setAudioDelay is called.
	 */
	public long audioDelay = -1L;
	public Integer lastKey = null;
	public boolean busy = false;
	public boolean hasTimer = false;
	public boolean detailsOpen;
    public WebView hbbtvWebView;
    public static WeakReference playbackControlsRef;
	public static EpgEvent2 currentEvent2;
	public EpgEvent2 currentEvent;
	public DelayTask leftButton;
    public final ArrayList eventList = new ArrayList<>();
    public static boolean pendingPlayback;
	public int audioTrack = -1;
	public boolean timeshiftRequested;
	public boolean locked = false;
	public boolean fallbackUsed = false;

	public final void showEventInfo(EpgEvent2 eventInformation) {
        if (eventInformation == null) {
            return;
        }
		if (AppController.getInstanceWithContext(this).findMatchingTimer(
				eventInformation, false, false, false, true) != null
				&& !isSubtitleEnabled()) {
			this
                    .findViewById(de.zenrotec.dvbc.tv.player.R.id.imageRecord)
					.setVisibility(View.VISIBLE);
		} else {
			this
                    .findViewById(de.zenrotec.dvbc.tv.player.R.id.imageRecord)
					.setVisibility(View.GONE);
		}

        // Times are shown only when a next event and an end time exist, EPG data is present and
        // the next title is non-empty. Otherwise the next title alone is used, unless it equals
        // the no_details text.
        final boolean showTimes = eventInformation.nextEvent != null
                && eventInformation.endTime != null
                && !eventInformation.noEpg
                && eventInformation.nextEvent
                .getTitle().length() > 0;
		String tmpDetails = "";

		if (showTimes) {
			tmpDetails = timeFormat.format(eventInformation
                    .endTime)
                    + " - " + eventInformation.nextEvent.getTitle();
        } else if (eventInformation.nextEvent != null
                && !eventInformation.nextEvent.getTitle().equals(
                        getString(de.zenrotec.dvbc.tv.player.R.string.no_details))) {
            tmpDetails = eventInformation.nextEvent.getTitle();
		}

		Bitmap iconBitmap = AppController.getInstanceWithContext(this).getPiconBitmap(eventInformation.getServiceRef(), false, false);

		if (eventInformation.isRecording()) {
			if (iconBitmap == null) {
				iconBitmap = BitmapFactory.decodeResource(getResources(),
                        de.zenrotec.dvbc.tv.player.R.drawable.ic_local_movies_white_48dp);
			}
			String eventTitle = eventInformation.getTitle();
			eventInformation.loadDetails(false);

			// With integer division this drops the seconds part, so 3725 becomes 3720.
			setEventInfo(eventTitle, "", eventInformation.startTime,
					eventInformation.endTime, iconBitmap, eventInformation.isRecording(), (eventInformation.duration / 60) * 60);
		} else {
			
			if (iconBitmap == null) {
				iconBitmap = BitmapFactory.decodeResource(getResources(),
                        de.zenrotec.dvbc.tv.player.R.drawable.ic_cast_white_48dp);
				
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
				
				String tmpText = eventInformation.getChannelName();
				// Names longer than 12 characters are cut to 12 plus "...", so a 15-character name
				// becomes 15 characters again. A null name stays null until the layout step below
				// replaces it with "".
				if (tmpText != null && tmpText.length() > 12)
					tmpText = tmpText.substring(0, 12) + "...";

				int textColor = this.getResources().getColor(
                        de.zenrotec.dvbc.tv.player.R.color.white);
				int borderColor = ViewTypeAdapter.defaultViewType;

				final int iconWidth = 192;
				final int iconHeight = 110;
				Bitmap generatedBitmap = null;

	            Paint clearPaint = new Paint();
	            
				try {
					// The fallback resource may itself fail to decode. A blank 192x110 bitmap is
					// drawn on in that case.
					if (iconBitmap == null) {
						generatedBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
						clearPaint.setTextSize(20);
					} else {
						// Canvas needs a mutable bitmap, and decoded resource bitmaps are
						// immutable, so the text is drawn on a mutable ARGB_8888 copy.
						generatedBitmap = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);
						clearPaint.setTextSize(20);
					}
					
					Canvas iconCanvas = new Canvas(generatedBitmap);
					
					float hspacingMult = 0.8f;
					boolean includePad = true;
					TextPaint iconTextPaint = new TextPaint(clearPaint);
					iconTextPaint.setAntiAlias(true);
					iconTextPaint.setTypeface(font);
					iconTextPaint.setColor(textColor);
					clearPaint.setTypeface(font);
	
					if (tmpText == null)
						tmpText = "";
					StaticLayout label = new StaticLayout(tmpText, iconTextPaint,
							iconWidth, Layout.Alignment.ALIGN_CENTER, hspacingMult,
							0.f, includePad);
	
					int iconX = 0;
					int iconY = 0;
					int labelX = 0;
					int labelY = 0;
					int iconSizeX = iconWidth;
					int iconSizeY = iconHeight;
					
					// center the channel name vertically on the icon
					labelY = (iconSizeY / 2) - (20 / 2);
					labelY -= 3;
					
					labelX = iconX;
	
					// The translate and clip are undone by restore, so the drawBitmap call below
					// runs in untranslated coordinates. The clip rect is applied after the
					// translate, so it is relative to the label origin.
					iconCanvas.save();
					iconCanvas.translate(labelX, labelY);
					Rect clipRect = new Rect(iconX, iconY, iconX
							+ iconSizeX, iconY + iconSizeY);
					iconCanvas.clipRect(clipRect);
					label.draw(iconCanvas);
					iconCanvas.restore();
					
					iconCanvas.drawBitmap(generatedBitmap, iconX, iconY, clearPaint);
					
				}  catch (OutOfMemoryError e) {
					// On out-of-memory the icon becomes null, even though a resource bitmap had
					// been decoded, and setEventInfo then receives no icon.
					generatedBitmap = null;
				}
	
				iconBitmap = generatedBitmap;
				
			}
			
			// The start-time prefix, for example "20:15 - ", appears only with a start time, EPG
			// data and a non-empty title.
			String eventTitle = eventInformation.startTime != null
                    && !eventInformation.noEpg
					&& eventInformation.getTitle().length() > 0 ? timeFormat.format(eventInformation.startTime) + " - "
					: "";

			eventTitle += eventInformation.getTitle();
			eventInformation.loadDetails(false);
			setEventInfo(eventTitle, tmpDetails, eventInformation.startTime,
					eventInformation.endTime, iconBitmap, eventInformation.isRecording(),
                    (eventInformation.duration / 60) * 60);
		}

		// The channel number is hidden while isSubtitleEnabled is true or the number is 0. The
		// text is set even when the view stays hidden.
		if (ProfilePreferences
                .getInstanceFor(TVVideoActivity.this)
                .getBoolean2(
						"show_channel_no_video", false)) {
			findViewById(de.zenrotec.dvbc.tv.player.R.id.textViewChannelNo)
					.setVisibility(
							!isSubtitleEnabled()
                                    && eventInformation.channelNumber != 0 ? View.VISIBLE
									: View.GONE);
			((TextView) findViewById(de.zenrotec.dvbc.tv.player.R.id.textViewChannelNo))
					.setText(String.valueOf(eventInformation.channelNumber));
		}
	}

    @Override
    public final void refreshSettingsDisplay() {
        // The controls are flagged to stop and their task is cancelled before both fragments are
        // removed in one transaction. The reference is cleared even if its fragment has already
        // been collected.
        if (playbackControlsRef != null && playbackControlsRef.get() != null) {
            ((PlaybackFragment) playbackControlsRef.get()).stopRequested = true;
            if (((PlaybackFragment) playbackControlsRef.get()).asyncTask != null)
                ((PlaybackFragment) playbackControlsRef.get()).asyncTask.cancel(true);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(((PlaybackFragment) playbackControlsRef.get()).getRowsFragment());
            fragmentTransaction.remove(((Fragment) playbackControlsRef.get()));
            fragmentTransaction.commit();
        }
        playbackControlsRef = null;

        FragmentNavigator.mainRowsShown = false;

        findViewById(de.zenrotec.dvbc.tv.player.R.id.layoutTime).setVisibility(View.GONE);
    }

    public final void scheduleZap(final int delay) {
		IdQueue.drainPendingIds();
		findViewById(de.zenrotec.dvbc.tv.player.R.id.layoutSubtitles).setVisibility(View.GONE);

		if (exoPlayer != null) {
			findViewById(de.zenrotec.dvbc.tv.player.R.id.exo_subtitles).setVisibility(View.GONE);

			exoPlayer.stopMedia(true, false, true);
			exoPlayer = null;
			pendingSubtitleTrack = -1;
		}

		final PlayerSettings newSource = getCurrentSource();

		// A change of engine type or render mode stops the player and marks it paused, and no
		// delayed zap is scheduled on this path.
		if (currentSource.engineType != newSource.engineType
                || currentSource.renderMode != newSource.renderMode) {
			paused = true;
			currentSource = getCurrentSource();
			player.stopMedia(true, false, false);
		} else {
			int newDelay = delay;
			
			// A delay of 0 means 500 ms. A negative delay is passed through unchanged and skips
			// the black_zap audio mute.
			if (newDelay == 0)
				newDelay = 500;
			
			bufferingStartCount = 0;

			// Any earlier pending DelayTask is cancelled, so only the latest zap request runs.
			if (leftButton != null)
				leftButton.cancel(true);
			
			if (ProfilePreferences
                    .getInstanceFor(TVVideoActivity.this)
                    .getBoolean2("black_zap", false) && newDelay >= 0) {
				player.setAudioEnabled(false);
			}

			leftButton = new DelayTask(this, newDelay, 0);
			leftButton.executeOnExecutor(AppController.getInstanceWithContext(this)
					.getThreadPool(0));
		}
	}

	@Override
	public final boolean isSubtitleEnabled() {
		// True for recordings and whenever canEnterPip is true, meaning a timeshift is recording.
		if (currentEvent2 != null && currentEvent2.isRecording()) {
			return true;
		}
		
		if (canEnterPip()) {
			return true;
		}
		
		return false;
	}

	public final void saveVideoWidth(int videoWidth) {
        if (currentEvent2 == null) {
            return;
        }
		// When no entry exists, one is created with -1 for every other numeric field and a null
		// player package. Nothing happens without a current event.
		ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), videoWidth, -1, -1, null, -1, -1);
        } else {
            serviceSettings.videoWidth = videoWidth;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);
    }

	public final void saveVideoHeight(int videoHeight) {
        if (currentEvent2 == null) {
            return;
        }
        ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), -1, -1, -1, null, -1, videoHeight);
        } else {
            serviceSettings.videoHeight = videoHeight;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);
    }

	@Override
	public final boolean isBuffering() {
		// True only when not locked, on API 24 or later, on a device reporting the
		// picture-in-picture feature, and with system_pip_enabled on. That setting defaults to on
		// unless isLegacyVersion3 is true.
		if (!locked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
			if (ProfilePreferences.getInstanceFor(TVVideoActivity.this).getBoolean2("system_pip_enabled", !AppController.getInstanceWithContext(this).isLegacyVersion3())) {
				return true;
			}
		}
		return false;
	}
	
	public final void saveVideoOrientation(int videoOrientation) {
        if (currentEvent2 == null) {
            return;
        }
        ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), -1, videoOrientation, -1, null, -1, -1);
        } else {
            serviceSettings.videoOrientation = videoOrientation;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);

    }

	@Override
	public final boolean isChannelListShown() {
		// True only when use_teletext is on (default on) and the player exists and is paused.
		if (ProfilePreferences.getInstanceFor(this).getBoolean2("use_teletext", true)) {
			if (player != null && player.isPaused())
				return true;
		}
		
		return false;
	}

	public final void savePlayer(int playerType, String playerPackage,
            boolean playerSave) {
        // A global choice writes the profile preferences and returns before the per-service
        // branch. A null or empty package removes global_player instead of storing it.
        if (playerSave) {
            if (playerPackage != null && playerPackage.length() > 0) {
                ProfilePreferences.getInstanceFor(TVVideoActivity.this)
                        .putString("global_player", playerPackage);
            } else {
                ProfilePreferences.getInstanceFor(TVVideoActivity.this)
                        .remove("global_player");
            }

            ProfilePreferences.getInstanceFor(TVVideoActivity.this).putInt(playerType, "settings_hardware");
            return;
        }

        if (currentEvent2 == null) {
            return;
        }
        ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), -1, -1, -1, playerPackage, playerType, -1);
        } else {
            serviceSettings.playerPackage = playerPackage;
            serviceSettings.playerType = playerType;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);
    }

	@Override
	public final boolean isWideScreen() {
        return ProfilePreferences.getInstanceFor(this).getBoolean2("teletext_fullscreen", false);
	}

	public final void saveTeletextPid(int teletextPid) {
        if (currentEvent2 == null) {
            return;
        }
        ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), -1, -1, teletextPid, null, -1, -1);
        } else {
            serviceSettings.teletextPid = teletextPid;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);
    }

	@Override
	public final boolean canEnterPip() {
		return TimeshiftManager.getInstance(this).recording;
	}

	public final void setAudioDelay(int delay) {
		audioDelay = delay;
		AppController.log("Setting audio delay: " + delay, false, false, false);
	}

	@Override
	public final boolean enterPipMode() {
		// Teletext, overlays, channel number, settings and menus are cleared before the base call.
		// When isBuffering is false, nothing is touched and false is returned.
		if (isBuffering()) {
			if (hbbtvWebView != null) {
				update();
			}
            if (teletextVisible) {
                hideTeletext();
            }
            hideOverlays();
            hideChannelNumber();
            hideSettings();
            hideMenus();
            IdQueue.drainPendingIds();

			return super.enterPipMode();
		} else {
            return false;
        }
	}

	public final void setCurrentEvent(EpgEvent2 eventInstance) {
		// The previous event is kept in currentEvent only when none is stored or the service
		// differs. currentEvent therefore holds the last event of a different channel.
		if (currentEvent2 != null) {
            if (currentEvent == null
                    || !currentEvent.getServiceRef().equals(
                            currentEvent2.getServiceRef())) {
				currentEvent2.getChannelName();
                currentEvent = currentEvent2;

			}
		}
		currentEvent2 = eventInstance;

	}

	@Override
    public final boolean getSavedVolume() {
        // Returns true only when playback ends up running. That result selects both the wake-lock
        // state and the media session state below.
        boolean success = false;

		if (currentEvent2 != null) {
			if (currentEvent2.isRecording()) {
				// a recording: toggle playback of the file
				success = togglePlayPause();
	        } else if (TimeshiftManager.getInstance(this).isTimeshiftAllowed()) {
	            if (ProfilePreferences.getInstanceFor(this).getBoolean2("timeshift_direct", false)) {
	                focusedGroup = togglePlayPause();
	                setTimeshiftActive(focusedGroup);
	                success = focusedGroup;
	            } else if (!TimeshiftManager.getInstance(this).recording) {
	                // no timeshift running yet: start it, or mark it as pending
	                if (!AppController.checkStoragePermission(this)) {
	                    pendingPlayback = true;
	                } else {
	                    startTimeshift();
	                }

					// This early return skips the wake-lock and media session updates below.
					// Without storage permission, the start is only marked pending through
					// pendingPlayback.
					return false;
	            } else {
	                TimeshiftManager timeshiftManager = TimeshiftManager
	                        .getInstance(TVVideoActivity.this);
	                
	                boolean isTimeshiftPaused = (timeshiftManager.recording
	                        && timeshiftManager.paused);
	                
	                if (isTimeshiftPaused) {
	                    success = togglePlayPause();
	                } else {
	                    // a running timeshift
	                    success = false;
	                }
	            }
	        }
		}

		if (success) {
            AppController.getInstanceWithContext(this).acquireWakeLocks(getApplicationContext(), false, true);
		} else {
            AppController.getInstanceWithContext(this).releaseWakeLocks();
		}

		if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final android.support.v4.media.session.v0_2 mediaSession = this.mediaSession;
			
			ArrayList customActions = new ArrayList<>();
			
			// The session reports only PLAYING or PAUSED, at normal speed, stamped with the
			// current elapsed realtime.
			int mediaPlaybackState = success ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
			
			PlaybackStateCompat mediaSessionState = new PlaybackStateCompat(
                    mediaPlaybackState, this.timeoutMillis,
					0L, 1.0f,
					895L, 0, null,
					SystemClock.elapsedRealtime(), customActions, -1L, null);

			mediaSession.a.k(mediaSessionState);
		}
		
		return success;
	}

	public final void showPlaybackControls() {

        // Nothing is shown while the main rows are visible.
        if (FragmentNavigator.mainRowsShown) {
            return;
        }

		try {
            hideInfoBar();

            // Existing controls are removed first, so only one controls fragment is added at a
            // time.
            if (playbackControlsRef != null && playbackControlsRef.get() != null) {
                refreshSettingsDisplay();
			}

			RelativeLayout controlsLayout = (RelativeLayout) this
                    .findViewById(de.zenrotec.dvbc.tv.player.R.id.mainLayout);
			final Fragment controlsFragment;
            // A single PlaybackFragment instance is reused across calls and rebound to this
            // activity each time. Only a weak reference to it is kept here.
            if (PlaybackFragment.sInstance == null) {
                PlaybackFragment.sInstance = new PlaybackFragment();
			}
            PlaybackFragment.sInstance.setActivity(TVVideoActivity.this);

            playbackControlsRef = new WeakReference<>(PlaybackFragment.sInstance);

            ((PlaybackFragment) playbackControlsRef.get()).containerId = de.zenrotec.dvbc.tv.player.R.id.mainLayout;

            ((PlaybackFragment) playbackControlsRef.get()).fadeAction = new FadeAction(2);

            // Start PlaybackControls
			controlsFragment = (Fragment) playbackControlsRef.get();

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

			fragmentTransaction.add(controlsLayout.getId(), controlsFragment, "PlayBackControls").commit();

			View img = (ImageView) controlsLayout.findViewById(com.unnamed.b.atv.R.id.image);

            if (img != null) {
                img.getLayoutParams().width = 100;
            }

            TextView textViewTime = (TextView) findViewById(de.zenrotec.dvbc.tv.player.R.id.textViewCurrentTime);
            textViewTime.setText(DatabaseHelper.getDateFormat().format(new Date()));
            findViewById(de.zenrotec.dvbc.tv.player.R.id.layoutTime).setVisibility(View.VISIBLE);

        } catch (Exception e) {
			Logger2.logException(e, new StringBuilder("Exception in showPlaybackControls "), false, false, false);
		}
	}

    @Override
    public final void showControls() {

        workaroundMode = false;

        // Nothing happens unless checkPurchased passes for the next event and bouquetRef.
        if ((checkPurchased(this, findNextEvent(), bouquetRef, true))) {

            // A fresh zap happens only when no timeshift is recording and focusedGroup is false.
            // Otherwise the call seeks instead.
            if (!TimeshiftManager.getInstance(this).recording && !focusedGroup) {
                EpgEvent2 eventInstance = findNextEvent();

                setCurrentEvent(eventInstance);

                currentEvent2 = eventInstance;
                if (eventInstance != null) {

                    player.aspectMode = getAspectRatio();

                    ProfilePreferences.getInstanceFor(this).getBoolean2(
                            "check_always_zap", false);

                    serviceRef = currentEvent2.getServiceRef();
                    channelName = currentEvent2.getChannelName();

                    String uri = getStreamUrl(this, timeshiftRequested, false);

                    loadUrl(uri, currentEvent2.getChannelName(), currentEvent2.noEpg,
                            currentEvent2.duration, isSubtitleEnabled());

                    showEventInfo(currentEvent2);
                    showProgressBar(false, false, true);

                }

                // This runs even when no next event was found, and the 0 delay becomes 500 ms.
                scheduleZap(0);

            } else {
                seek(getSeekStep(0));
            }

        }
    }

	public final void showTimelineView() {
		AppController.log("showTimelineView", false, false, false);

        // The bouquet is reloaded only for a non-empty bouquetRef that differs from the selected
        // one.
        if (bouquetRef != null && bouquetRef.length() > 0 && !bouquetRef.equals(DreamTimelineTVView.selectedBouquet)) {
            AppController.log("Changing bouquet", false, false, false);
            DreamTimelineTVView.selectedBouquet = AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef);
            DreamTimelineTVView.needsReload = true;
        }

        DreamTimelineTVView.setParentActivity(TVVideoActivity.this);
        DreamTimelineTVView.transparentMode = true;
        AppController.getInstanceWithContext(this).activityRef = new WeakReference<>(this);

        // The ids are appended on every call, so repeated calls add them to the list again.
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonClose);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonBq);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonPrime);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonSettings);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonNow);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonMinusDay);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonPlusDay);
        // Failures while binding the buttons are ignored, so showTimeline still runs.
        try {
            if (DreamTimelineTVView.selectedBouquet != null) {
                ((Button) this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.name);
            }
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.layoutTimelineHelp).setOnTouchListener(new MenuTouchListener(this, 0));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonBq).setOnClickListener(new TimelineActionListener(this, 2));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonClose).setOnClickListener(new TimelineActionListener(this, 3));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonPrime).setOnClickListener(new TimelineActionListener(this, 4));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonNow).setOnClickListener(new TimelineActionListener(this, 5));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonMinusDay).setOnClickListener(new TimelineActionListener(this, 6));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonPlusDay).setOnClickListener(new TimelineActionListener(this, 7));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonSettings).setOnClickListener(new TimelineActionListener(this, 8));
        } catch (Exception e) {
            // ignored
        }

        showTimeline();
	}

}
