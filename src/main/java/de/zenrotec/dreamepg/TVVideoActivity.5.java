package de.zenrotec.dreamepg;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrotec.dreamepg.leanback.PlaybackFragment;
import de.zenrotec.dreamepg.leanback.ProgramDetailsFragment;
import de.zenrotec.dvbc.tv.player.R;
import app.epg2.AppController;
import app.epg2.EpgManager;
import app.epg2.IdQueue;
import format.DateFormatter;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.Timer;
import app.model2.EpgEvent2;
import app.dialog.BasePlayerActivity;
import app.dialog.MessageDialogFragment;
import app.dialog.PlayerBaseActivity;
import app.task.TaskManager2;
import app.ui.DialogActionListener;
import app.ui.FragmentNavigator;
import app.ui.HbbTvHandler;
import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;
import app.ui.Updatable;

public class TVVideoActivity extends PlayerBaseActivity implements PropertyChangeListener, Updatable {

	public static final String TAG;

	public final DateFormatter timeFormat = DateFormatter.forPattern("HH:mm");
	public Timer refreshTimer = null;
	public Timer clockTimer = null;
	public Integer lastKey = null;
	public Date lastDate = new Date();
	public boolean busy = false;
	public boolean detailsOpen = false;

	public static boolean detailsVisible;
	public static boolean activityVisible;
	public boolean isRecording;
	public boolean focusedGroup;
	public boolean bottomBarVisible;

	public static String lastSavedRef;
	public static boolean initialized;
	public static String bouquetRef;
	public static EpgEvent2 currentEvent2;
	public static WeakReference activityRef;
	public static boolean externalLaunched;
	public static boolean restartPending;

	public String serviceRef;
	public DreamTimelineTVView timelineView;
	public boolean hasTimer;
	public EpgEvent2 currentEvent;
	public boolean fullscreen;
	public boolean locked = false;
	public boolean destroyed;
	public boolean inputLocked;
	public static boolean keepPlayerAlive;
	public boolean menuOpen;
	public HbbTvHandler activeOverlay;
	public long keyDownTime = 0L;
	public int keyHoldState = 0;
	public boolean fallbackUsed = false;

	@Override
	public final void onDestroy() {
		activityVisible = false;
		this.setActive(false);

		// Unregister first so property changes no longer call into this activity while it tears
		// down.
		AppController.getInstanceWithContext(this).removePropertyChangeListener(this);

		detailsVisible = false;
		destroyed = true;
		FragmentNavigator.detailsOverlayShown = false;
		FragmentNavigator.getInstance().bouquetAdapter = null;
		activityRef = null;
		FragmentNavigator.getInstance().removeChannelList(this);
		// Failures while clearing the sleep timer or cancelling timers are ignored, so the rest of
		// the teardown still runs.
		try {
			ProfilePreferences.getInstanceFor(this).putString("sleeptimer_manual", "");

			if (refreshTimer != null)
				refreshTimer.cancel();
			if (clockTimer != null) {
				clockTimer.cancel();
			}

		} catch (Exception e) {
			// Ignore
		}

		// Stop timeshift unless the player should stay alive
		if (!focusedGroup && !keepPlayerAlive) {
			TimeshiftManager.getInstance(this).stopTimeshift();

		}

		// The last channel is saved only when an event is current. Otherwise the stored value is
		// left unchanged.
		if (currentEvent2 != null)
			ProfilePreferences.getInstanceFor(this).putString("last_channel", currentEvent2.getPath());

		activityVisible = false;
		AppController.getInstanceWithContext(this).drainPendingIds();

		if (mediaSession != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				mediaSession.a.release();
			mediaSession = null;
		}

		// Without keepPlayerAlive the timeshift singleton is detached from this context and
		// dropped. With it, the singleton survives and the flag is cleared, so the request covers
		// a single destroy only.
		if (!keepPlayerAlive) {
			TimeshiftManager timeshiftManager = TimeshiftManager.instance;
			if (timeshiftManager != null) {
				timeshiftManager.context = null;
				TimeshiftManager.instance = null;
			}

		} else {
			keepPlayerAlive = false;
		}

		IdQueue.drainPendingIds();
		EpgManager.getInstance(this).stopped = true;

		// The base class is destroyed last, after all shared static state has been reset.
		super.onDestroy();

	}


	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// An active overlay takes every key through the base class before any handling here.
			if (activeOverlay != null)
				return super.onKeyDown(keyCode, event);

			// Locked input swallows the key by returning false, without logging or falling through
			// to super.
			if (inputLocked)
				return false;


			AppController.log("KeyDown: " + keyCode, false, false, false);
			fullscreen = true;

			if (initialized) {
				AppController.log("KeyDown: settingsOpened" + keyCode, false, false, false);
				return super.onKeyDown(keyCode, event);
			}

			// Returning true consumes the key, so suspended keys or shown controls with teletext
			// never reach the base class.
			if (keysSuspended || (this.isControlsShown() && this.isTeletextAvailable())) {
				AppController.log("KeyDown: Skipped " + keysSuspended, false, false, false);
				return true;
			}

			// Unboxes lastKey only after the null check, so the first key after a release cannot
			// throw here.
			if (lastKey == null || lastKey != keyCode) {
				this.lastKey = keyCode;
				AppController.log("Key: lastKeyDown" + lastKey, false, false, false);
			}

			final LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
			final LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progressBarLayout);

			TableRow helpLayout = (TableRow) findViewById(R.id.tableRowHelp);

			boolean detailActive = detailsLayout.getVisibility() == View.VISIBLE;

			if (isSettingsVisible() && player != null) {
				AppController.log("KeyDown: SettingsLayoutVisible", false, false, false);

				if (settingsShown) {

					if (isPipNavigationUp(keyCode, currentEvent2, true))
						return false;

					if (isPipNavigationDown(keyCode, currentEvent2, true))
						return false;

					if (BasePlayerActivity.isMediaKey(keyCode)) {
						CheckBox checkBoxDefault = (CheckBox) findViewById(R.id.checkboxDefault);
						if (checkBoxDefault.hasFocus())
							checkBoxDefault.setChecked(!checkBoxDefault.isChecked());

						CheckBox checkBoxDefaultChannel = (CheckBox) findViewById(R.id.checkboxDefaultChannel);
						if (checkBoxDefaultChannel.hasFocus())
							checkBoxDefaultChannel.setChecked(!checkBoxDefaultChannel.isChecked());

						return false;
					}

					if (BasePlayerActivity.isBackKey(keyCode)) {
						CheckBox checkBoxDefault = (CheckBox) findViewById(R.id.checkboxDefault);

						if (checkBoxDefault.isChecked()) {
							// save the default delay for all channels
							ProfilePreferences.getInstanceFor(this).putInt((int) (this.player.getMediaDuration() / 1000), "audio_delay_global");
							checkBoxDefault.setChecked(false);

						}

						CheckBox checkBoxDefaultChannel = (CheckBox) findViewById(R.id.checkboxDefaultChannel);

						if (checkBoxDefaultChannel.isChecked()) {
							// save the default delay for this channel
							this.setChannelAudioDelay((int) (this.player.getMediaDuration() / 1000));
							checkBoxDefaultChannel.setChecked(false);

						} else {
							this.setChannelAudioDelay(-1);
						}

						this.hideSettings();
						this.showProgressBar(true, false, false);
						return false;
					}

					int index = 0;

					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						index = this.findDelayIndex((int) (this.player.getMediaDuration() / 1000), 1);
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						index = this.findDelayIndex((int) (this.player.getMediaDuration() / 1000), -1);
					}

					// The delay is applied only when the found index lies inside the offset list.
					// Any index outside it leaves the current delay unchanged.
					if (index >= 0 && index < AppController.getInstanceWithContext(this).buildOffsetList().size()) {
						int val = this.getDelayAt(index);

						this.player.seekToTime(val * 1000);
						this.applyAudioDelay(val * 1000);

						TextView speedText = (TextView) findViewById(R.id.textViewSettingValue);
						speedText.setText(val + " ms");

					}
				} else if (settingsSubMode) {

					float factor = this.player.getSpeedFactor();

					if (BasePlayerActivity.isBackKey(keyCode) || BasePlayerActivity.isMediaKey(keyCode)) {
						this.hideSettings();
						this.showProgressBar(true, false, false);
						return false;
					}

					// Speed changes in 0.25 steps below 1.5x and in 0.5 steps from there. Going
					// down uses <= 1.5, so the steps retrace each other: 1.0 -> 1.25 -> 1.5 -> 2.0
					// on the way up and 2.0 -> 1.5 -> 1.25 on the way down.
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (factor < 1.5f)
							factor += 0.25f;
						else
							factor += 0.5f;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (factor <= 1.5f)
							factor -= 0.25f;
						else
							factor -= 0.5f;
					}

					// Only factors in (0, 5] are applied and shown. A step that would leave this
					// range is dropped, and the next key starts again from the player's current
					// factor.
					if (factor > 0 && factor <= 5) {
						this.player.setPositionFraction(factor);

						TextView speedText = (TextView) findViewById(R.id.textViewSettingValue);
						speedText.setText(factor + "x");
					}

				}

			} else if (!detailActive && !detailsVisible) {
				if (BasePlayerActivity.isMediaKey(keyCode) && channelNumberVisible) {
					this.applyPosition(this.parseChannelNumber());
					this.hideChannelNumber();
					return true;
				}

				if (PlayerBaseActivity.isDigitKey(keyCode) && currentEvent2 != null && !currentEvent2.isProtected()) {
					this.appendChannelDigit(keyCode);
					return true;
				}

				if (this.isPipNavigationUp(keyCode, currentEvent2, false) && !FragmentNavigator.isAnyFragmentShown()) {

					// Hold detection. The first press stores its time and sets keyHoldState to 1
					// for up, or 2 for down. Auto-repeated onKeyDown events for the held key only
					// check the elapsed time. onKeyUp resets the state to 0.
					if (keyHoldState == 0) {
						keyDownTime = new Date().getTime();
						keyHoldState = 1;

					} else {
						// Key is still down don't handle onKeyDown events anymore
						long keyUpTime = new Date().getTime();
						// Elapsed hold time in seconds. Example: first press at 10000 ms and an
						// auto-repeat at 10900 ms give 0.9, which is over the 0.8 s hold
						// threshold.
						double timeDiff = keyUpTime - keyDownTime;
						timeDiff /= 1000;

						if (timeDiff > 0.8) {
							this.handleHoldUp(true);
						}
					}

					return false;

				} else if (this.isPipNavigationDown(keyCode, currentEvent2, false) && !FragmentNavigator.isAnyFragmentShown()) {

					// Same hold detection as the up key, but marks state 2 so onKeyUp calls
					// handleHoldDown.
					if (keyHoldState == 0) {
						keyDownTime = new Date().getTime();
						keyHoldState = 2;

					} else {
						// Key is still down don't handle onKeyDown events anymore
						long keyUpTime = new Date().getTime();
						double timeDiff = keyUpTime - keyDownTime;
						timeDiff /= 1000;
						if (timeDiff > 0.8) {
							this.handleHoldDown(true);
						}
					}

					return false;
				}

				if (null != currentEvent2 && !currentEvent2.isProtected()) {
					this.hideChannelNumber();
					if (isChannelUpKey(keyCode) || isChannelDownKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
						// While timeshift is recording or focusedGroup is set, and no fragment is
						// shown, channel and FF/REW keys seek instead of switching channel.
						// Otherwise they switch channel, but L1/L2 and (with a fragment shown)
						// channel keys are left to other handlers.
						if (!(TimeshiftManager.getInstance(this).recording || focusedGroup) || FragmentNavigator.isAnyFragmentShown()) {
							if (isChannelUpKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
								if ((FragmentNavigator.isAnyFragmentShown() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) || keyCode == KeyEvent.KEYCODE_BUTTON_L1)
									return false;

								this.channelUp();
								return true;
							} else if (isChannelDownKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
								if ((FragmentNavigator.isAnyFragmentShown() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND) || keyCode == KeyEvent.KEYCODE_BUTTON_L2)
									return false;

								this.channelDown();
								return true;
							}
						} else {
							if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || isChannelUpKey(keyCode) || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
								this.seekBy(getSeekStep(0));
							} else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || isChannelDownKey(keyCode) || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
								this.seekBy(getSeekStep(0) * -1);
							} else {
								showStopTimeshiftDialog(keyCode, event, null, -1);
							}
						}
					}

				} else {
					// This branch covers a missing or protected current event. Left/right and
					// FF/REW seek, but with a fragment shown only FF/REW and L1/L2 still seek.
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
						if ((FragmentNavigator.isAnyFragmentShown() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD && keyCode != KeyEvent.KEYCODE_BUTTON_L1))
							return false;

						this.seekBy(getSeekStep(0));
						return true;

					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
						if ((FragmentNavigator.isAnyFragmentShown() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND && keyCode != KeyEvent.KEYCODE_BUTTON_L2))
							return false;

						this.seekBy(getSeekStep(0) * -1);
						return true;
					}

				}

			} else if (detailsVisible && !FragmentNavigator.detailsOverlayShown && this.timelineView != null) {
				// With a timer present, the timeline only reacts to down and back, which close it.
				// Every other key is reported as not handled.
				if (this.hasTimer) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || BasePlayerActivity.isBackKey(keyCode)) {
						this.hideTimelineMenu();
						return true;

					} else {
						return false;
					}
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					this.hideTimelineMenu();

				if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GUIDE) {
					AppController.getInstanceWithContext(this).runDeferred(null, "TIMELINE_ACTIVATE_MENU");
					return true;
				}

				this.hideChannelNumber();

				ProgramDetailsFragment.currentProgram = this.timelineView.getSelectedEvent();
				if (handleKey(this.timelineView, keyCode))
					return true;

				if (BasePlayerActivity.isMediaKey(keyCode)) {
					DreamTimelineTVView.hasTouched = true;
					FragmentNavigator.getInstance().showDetailsOverlayFull(this, R.id.mainLayout, timelineView.getSelectedEvent(), true, true, false, false, null, false, false);

					return true;

				} else if (BasePlayerActivity.isBackKey(keyCode)) {
					this.hideTimelineHelp();
					return true;
				}

			} else {
				AppController.log("Ignoring because detailsvisible " + detailsVisible + "/" + FragmentNavigator.detailsOverlayShown + "/" + detailActive, false, false, false);

			}

			if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
				this.hideChannelNumber();
				boolean pausing = this.isPlaying();
				if (activityRef != null && activityRef.get() != null) {
					((PlaybackFragment) activityRef.get()).updatePlayPauseIcon(pausing);
				}

				return true;
			} else if (this.handleSeekKey(keyCode)) {
				// OK, key handled
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
				// The button's action comes from a numeric string preference. A non-numeric stored
				// value throws NumberFormatException, which the catch below logs, and the key then
				// goes to super.onKeyDown.
				this.handleColorButton(Integer.parseInt(ProfilePreferences.getInstanceFor(this).getString2("button_blue", "2")));
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
				this.handleColorButton(Integer.parseInt(ProfilePreferences.getInstanceFor(this).getString2("button_red", "5")));
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
				this.handleColorButton(Integer.parseInt(ProfilePreferences.getInstanceFor(this).getString2("button_yellow", "6")));
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
				this.handleColorButton(Integer.parseInt(ProfilePreferences.getInstanceFor(this).getString2("button_green", "3")));
				return true;

			} else if ((BasePlayerActivity.isMediaKey(keyCode) || keyCode == KeyEvent.KEYCODE_INFO) && currentEvent2 != null) {
				this.hideChannelNumber();
				if (FragmentNavigator.detailsOverlayShown)
					return false;

				if (settingsShown || settingsSubMode) {
					this.releasePlayer();
					return true;

				} else {
					if (FragmentNavigator.isAnyFragmentShown())
						return false;

					TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
					boolean isTimeshift = timeshiftManager.recording && timeshiftManager.paused;
					// When timeshift is paused while recording, or when focusedGroup is set, OK on
					// a stopped player resumes playback instead of showing the bottom bar.
					if (isTimeshift || focusedGroup) {
						if (!this.player.isPlaying()) {
							this.togglePlayPause();
							return true;
						}
					}

					if (pipStopping)
						return true;

					this.showIntermediateBottomBar();
				}

				return true;

			} else if (BasePlayerActivity.isBackKey(keyCode)) {
				// Back closes the topmost layer first: playback rows, channel number entry,
				// details overlay, settings, details layout, then progress bar. Only when none is
				// open does it offer to stop timeshift, ask to close, or stop the fallback player.
				if (FragmentNavigator.mainRowsShown) {
					hidePlaybackControls();
					return true;

				} else if (channelNumberVisible) {
					this.hideChannelNumber();
					return true;

				} else if (FragmentNavigator.detailsOverlayShown) {
					FragmentNavigator.getInstance().removeDetailsOverlay(this, R.id.mainLayout);
					if (FragmentNavigator.channelListShown) {
						try {
							Thread.sleep(500);

						} catch (InterruptedException ex) {
						}

					}

					return true;
				}

				if (settingsShown || settingsSubMode) {
					this.releasePlayer();
					return true;
				}

				if (detailsLayout.getVisibility() == View.VISIBLE) {
					detailsLayout.setVisibility(LinearLayout.GONE);
					helpLayout.setVisibility(LinearLayout.GONE);
					return true;
				}

				if (progressLayout.getVisibility() == View.VISIBLE) {
					detailsLayout.setVisibility(LinearLayout.GONE);
					findViewById(R.id.buttonBarLayoutServices).setVisibility(LinearLayout.GONE);
					bottomBarVisible = false;
					progressLayout.setVisibility(LinearLayout.GONE);
					helpLayout.setVisibility(LinearLayout.GONE);

					return true;
				}

				TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
				if (timeshiftManager.recording || focusedGroup) {
					this.showStopTimeshiftDialog(keyCode, event, null, -1);
					return true;

				} else {
					if (ProfilePreferences.getInstanceFor(this).getBoolean2("ask_close_video", false))
						MessageDialogFragment.showWithOptionalButtons(this, R.string.close, R.string.ask_close_video_question, R.string.ok, R.string.cancel, null, new DialogActionListener(this, 7));
					else if (fallbackPlayer != null)
						this.stopPip();

				}

			} else {
				AppController.log("Unknown key pressed: " + keyCode, false, false, false);
			}

			AppController.log("Key pressed: " + keyCode, false, false, false);

		} catch (Exception e) {
			AppController.logException("Exception: onKeyDown ", e);
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (activeOverlay != null)
			return super.onKeyUp(keyCode, event);

		if (initialized) {
			AppController.log("KeyUp: settingsOpened" + keyCode, false, false, false);
			return super.onKeyUp(keyCode, event);
		}

		// A release with no recorded press time leaves timeDiff at 0, so the handler sees a short
		// press. When fallbackUsed is set, this release is skipped once and the flag is cleared
		// below.
		if (keyHoldState == 1 && !fallbackUsed) {
			double timeDiff = 0;
			if (keyDownTime != 0) {
				long keyUpTime = android.support.v4.media.g_2.c();

				timeDiff = keyUpTime - keyDownTime;
				timeDiff /= 1000;
			}

			this.handleHoldUp(timeDiff > 0.8);

		} else if (keyHoldState == 2 && !fallbackUsed) {
			double timeDiff = 0;
			if (keyDownTime != 0) {
				long keyUpTime = android.support.v4.media.g_2.c();
				timeDiff = keyUpTime - keyDownTime;
				timeDiff /= 1000;
			}
			this.handleHoldDown(timeDiff > 0.8);
		}
		// Reset all hold tracking, so the next press of any key starts a new hold measurement.
		fallbackUsed = false;
		keyHoldState = 0;
		keyDownTime = 0;
		lastKey = null;

		// While busy, every key release refreshes lastDate.
		if (busy)
			lastDate = new Date();

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// In picture-in-picture the pause is ignored, so playback continues and activityVisible
		// stays unchanged.
		if (isInPipMode()) {
			AppController.log("Ignoring onPause() as in PiP mode", false, false, false);
			return;
		}
		activityVisible = false;

		// When initialized is set, only the visibility flag is cleared. Controls, channel list and
		// session stay as they are.
		if (initialized)
			return;

		AppController.log("Removing playback controls", false, false, false);
		hidePlaybackControls();

		FragmentNavigator.getInstance().removeChannelList(this);
		FragmentNavigator.getInstance().bouquetAdapter = null;

		hideTimelineHelp();

		if (mediaSession != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				mediaSession.c(false);

		}

		if (currentEvent2 != null) {
			boolean stoppedProtected = ProfilePreferences.getInstanceFor(this).getBoolean2("watchnext_ignore_protected", true);
			boolean protectedVideo = currentEvent2.isProtected();

			if (!protectedVideo) {
				EpgEvent2 bq = AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef);
				if (bq != null && stoppedProtected && ProfilePreferences.getInstance().getStringSet2("protected_bqs", new HashSet<String>()).contains(bq.bouquetKey))
					protectedVideo = true;

			} else if (stoppedProtected) {
				protectedVideo = ProfilePreferences.getInstance().getStringSet2("protected_dirs", new HashSet<String>()).contains(currentEvent2.getPath());
			}
		}

	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 0) {
			// A cancelled request arrives with an empty result array and is reported as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				AppController.getInstanceWithContext(this).runDeferred(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
			else
				AppController.getInstanceWithContext(this).runDeferred(Boolean.FALSE, "PERMISSION_WRITE_RESULT");
		}
	}

	@Override
	public final void onResume() {
		// The lock is cleared before super.onResume so nothing triggered during resume still sees
		// the activity as locked.
		this.locked = false;
		super.onResume();
		TaskManager2.getInstance(this).cancelAll();

		AppController.getInstanceWithContext(this).hideSystemUi(this);

		// The external launch flag is consumed once. Player state is restored only on the first
		// resume after it was set.
		if (externalLaunched) {
			PlaybackFragment.sPlayerVisible = false;
			restoreAfterExternal();
			externalLaunched = false;
		}

		if (mediaSession != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			mediaSession.c(true);

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is consumed, and only when neither the details overlay nor teletext is
		// shown. Each tap toggles bottomBarVisible.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !FragmentNavigator.detailsOverlayShown && !teletextVisible) {
			if (detailsVisible) {
				if (event.getAction() != MotionEvent.ACTION_DOWN || timelineView == null) {
					event.getAction();
				}

			} else {
				if (bottomBarVisible) {
					this.showIntermediateBottomBar();
					bottomBarVisible = !bottomBarVisible;

				} else if (this.isControlsShown()) {
					this.showProgressBar(true, false, false);
					bottomBarVisible = !bottomBarVisible;

				} else {
					findViewById(R.id.buttonBarLayoutServices).setVisibility(LinearLayout.VISIBLE);
					this.showProgressBar(true, false, false);
					bottomBarVisible = !bottomBarVisible;
				}

			}

			return true;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public final void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The && chain short-circuits, so enterPipMode runs only when auto PiP is enabled, PiP is
		// possible and initialized is not set. The hint is checked after entering PiP, so PiP is
		// still entered when the hint was already shown.
		if (ProfilePreferences.getInstanceFor(this).getBoolean2("auto_pip", true)
				&& canEnterPip() && !initialized
				&& enterPipMode()
				&& !ProfilePreferences.getInstanceFor(this).getBoolean2("system_pip_hint_shown", false)) {
			// Storing the flag makes the PiP hint toast appear only once per profile.
			ProfilePreferences.getInstanceFor(this).putBoolean("system_pip_hint_shown", true);
			AppController.getInstanceWithContext(this).showStyledToast(
					this, Toast.LENGTH_LONG,
					R.color.tv_brand_blue_darker,
					this.getString(R.string.auto_pip_hint));
		}
	}

}
