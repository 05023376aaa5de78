/*
 * Handles clicks on the program details actions by numeric id, reading the current program from
 * the static ProgramDetailsFragment.sharedEvent and acting through the owning fragment. The
 * actions cover playing, booking a download, opening HbbTV pages, showing the channel EPG,
 * confirming deletions, and adding or deleting timers behind a PIN check. They also open settings,
 * clear the channel's stored default service and search for a trailer. Confirmations go to
 * DialogActionListener with a code from 0 to 3, and the chosen operation runs only after
 * confirmation. Several branches end with fragment.startPlayback.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.g_2;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.OnActionClickedListener;

import app.database.DatabaseHelper;
import app.dialog.MessageDialogFragment;
import app.dialogs.PasswordDialog;
import app.dialogs.PremiumDialog;
import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.HbbtvEntry;
import app.model2.ServiceSettings;
import app.ui.DialogClickHandler;
import app.ui.FragmentNavigator;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dvbc.tv.player.R;
import app.bridge.PreferenceBridge;

import java.util.ArrayList;
import java.util.UUID;

public final class PlaybackActionListener implements OnActionClickedListener
{
	/**
	 * Owning details fragment; it supplies the host activity, fragment manager, activityRef,
	 * recordingInfo and sourceId used below.
	 */
	public final ProgramDetailsFragment fragment;

	public PlaybackActionListener(ProgramDetailsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onActionClicked(Action action)
	{

		// Id 1 only calls startPlayback; ids 0 and 2 share the play-or-buy path.
		if (action.getId() == 1)
		{
			this.fragment.startPlayback();
		} else if ((action.getId() == 0) || (action.getId() == 2))
		{
			if (this.fragment.playOrShowBuyDialog())
			{
				// The host is finished only when playOrShowBuyDialog returns true and activityRef
				// still holds a TimelineActivity.
				if (this.fragment.activityRef != null && this.fragment.activityRef.get() != null && this.fragment.activityRef.get() instanceof TimelineActivity)
				{
					((Activity) this.fragment.activityRef.get()).finish();
				}
			}
		} else if (action.getId() == 13)
		{
			// When g_2.C returns false for the recording_dir_set key, nothing is booked; a setup
			// prompt is shown instead, and DialogActionListener handles its confirmation under
			// code 0.
			if (!g_2.C(this.fragment, "recording_dir_set", false))
			{
				MessageDialogFragment.showWithOptionalButtons(
					this.fragment.getHostActivity(),
					R.string.recording_dir_setup_title,
					R.string.recording_dir_setup_msg,
					R.string.ok,
					null,
					R.string.cancel,
					new DialogActionListener(this, 0));
			} else
			{
				PreferenceBridge prefs = PreferenceBridge.getInstance(this.fragment.getHostActivity());
				EpgEvent2 prog = ProgramDetailsFragment.sharedEvent;
				String urlEvent = TVVideoActivity.buildStreamUrl(this.fragment.getHostActivity(), false, false, ProgramDetailsFragment.sharedEvent);
				// A random UUID serves as both the download id and the file name, so two bookings
				// of the same program get different files.
				String bookinID = UUID.randomUUID().toString();
				// Example: base path "/rec/" plus the id plus ".ts", if getFileExtension gives
				// ".ts" for the program url.
				String path = prefs.getBasePath() + bookinID + PreferenceBridge.getFileExtension(prog.url);
				FileInfo fi = new FileInfo(bookinID, prog.getTitle(), urlEvent, path, prog.getServiceRef(), prog.getChannelName());
				if (prog.sizeBytes != null)
				{
					// Bytes become whole megabytes: 1,572,864,000 / 1024 / 1024 = 1500. The double
					// is cast to int before Math.abs, so very large values saturate at
					// Integer.MAX_VALUE.
					fi.sizeMb = Math.abs((int) (((double) prog.sizeBytes) / 1024d / 1024d));
				}

				fi.getNonZeroSize();
				AppController.getInstanceWithContext(prefs.context).database.addDownload(fi);
				// The preference bridge is closed only after its base path and context have been
				// used for the booking.
				prefs.close();
				this.fragment.startPlayback();
			}
		} else if (action.getId() == 3)
		{
			// Inside the player, id 3 zaps to the event; from any other host it offers the
			// channel's HbbTV pages.
			if (this.fragment.activityRef != null && this.fragment.activityRef.get() != null && this.fragment.activityRef.get() instanceof TVVideoActivity)
			{
				((TVVideoActivity) this.fragment.activityRef.get()).zapToEvent(ProgramDetailsFragment.sharedEvent, false);
			} else
			{
				AppController app = AppController.getInstanceWithContext(this.fragment.getHostActivity());
				ArrayList<HbbtvEntry> pages = app.database.getHbbtvEntriesForChannel(ProgramDetailsFragment.sharedEvent.getChannelName());
				// A channel without pages makes this click do nothing.
				if (pages.size() > 0)
				{
					if (pages.size() == 1)
					{
						// A single page opens directly only when g_2.B() is true, its title is
						// "ARD Portal" or its title contains "EPG"; otherwise a PremiumDialog is
						// shown.
						if (g_2.B() || "ARD Portal".equals(pages.get(0).title) || pages.get(0).title.contains("EPG"))
						{
							Intent intent = new Intent(this.fragment.getHostActivity(), HbbTVActivity.class);
							intent.putExtra("hbbtv_url", pages.get(0).url);
							// Flags are sent as the strings "TRUE" and "FALSE", so the receiving
							// activity must compare strings, not read booleans.
							intent.putExtra("hbbtv_html", pages.get(0).html ? "TRUE" : "FALSE");
							intent.putExtra("hbbtv_exp", pages.get(0).exp ? "TRUE" : "FALSE");
							this.fragment.getHostActivity().startActivity(intent);
						} else
						{
							PremiumDialog buyDialog = new PremiumDialog();
							buyDialog.activity = this.fragment.getHostActivity();
							// Failures while showing the dialog are ignored, and startPlayback
							// runs either way.
							try
							{
								buyDialog.show(this.fragment.getFragmentManager(), "fragment_buy_dialog");
							} catch (Exception e)
							{
							}
							this.fragment.startPlayback();
						}
					} else
					{
						// The names keep the order of pages, so DialogClickHandler can map the
						// chosen index back to its HbbtvEntry; 18 is passed to it as its code.
						ArrayList<String> pageNames = new ArrayList<>();

						for (HbbtvEntry hbbtv : pages)
						{
							pageNames.add(hbbtv.title);
						}

						AlertDialog.Builder alert = new AlertDialog.Builder(this.fragment.getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
						alert.setTitle(R.string.hbbtv_choose_url);
						alert.setItems(pageNames.toArray(new CharSequence[pageNames.size()]),
							new DialogClickHandler(this, pages, 18));
						alert.setPositiveButton(R.string.cancel, null);
						AlertDialog dialog = alert.create();
						dialog.show();
					}
				}
			}

		} else if (action.getId() == 16)
		{
			// The channel EPG opens for the event's channel and DreamTimelineTVView's selected
			// bouquet before the details overlay and channel list are removed.
			FragmentNavigator.getInstance().showChannelEpg(this.fragment.getActivity(), this.fragment.sourceId, false, DreamTimelineTVView.selectedBouquet, ProgramDetailsFragment.sharedEvent.getChannel(), false);
			FragmentNavigator.getInstance().removeDetailsOverlay(this.fragment.getHostActivity(), this.fragment.sourceId);
			FragmentNavigator.getInstance().removeChannelList(this.fragment.getHostActivity());

		} else if (action.getId() == 10)
		{
			// Playing a downloaded file: build the program from the local file
			if (this.fragment.recordingInfo != null)
			{
				ProgramDetailsFragment.sharedEvent = new EpgEvent2();
				ProgramDetailsFragment.sharedEvent.setTitle(this.fragment.recordingInfo.title);
				EpgEvent2 prog = ProgramDetailsFragment.sharedEvent;
				prog.offline = true;
				prog.setSeenPercent(this.fragment.recordingInfo.bitrate.intValue() * 1.0F);
				ProgramDetailsFragment.sharedEvent.url = "file://" + this.fragment.recordingInfo.path;
				ProgramDetailsFragment.sharedEvent.localFile = true;
			}
			// The seen marker and percentage are reset for recordings and broadcasts alike.
			ProgramDetailsFragment.sharedEvent.setSeen(null);
			ProgramDetailsFragment.sharedEvent.setSeenPercent(0.0F);
			// Without a recording, the stored progress for serviceRefFile is saved as 0 and a
			// MOVIE_LOCATION_CURSOR_REFRESH task is queued.
			if (this.fragment.recordingInfo == null)
			{
				DatabaseHelper database = AppController.getInstanceWithContext(this.fragment.getHostActivity()).database;
				EpgEvent2 prog = ProgramDetailsFragment.sharedEvent;
				database.saveMovieProgress(prog.serviceRefFile, null, 0.0F);
				AppController.getInstanceWithContext(this.fragment.getHostActivity()).runDeferred(null, "MOVIE_LOCATION_CURSOR_REFRESH");
			}
			// reloadPending is set before playOrShowBuyDialog runs, whatever that call returns.
			TVVideoActivity.reloadPending = true;
			if (this.fragment.playOrShowBuyDialog())
			{
				if (this.fragment.activityRef != null && this.fragment.activityRef.get() != null && this.fragment.activityRef.get() instanceof TimelineActivity)
				{
					((Activity) this.fragment.activityRef.get()).finish();
				}
			}
		} else if (action.getId() == 14)
		{
			// The deletion runs only after confirmation. DialogActionListener gets code 1 here,
			// code 2 for stopping a download (id 15) and code 3 for deleting a movie (id 8).
			MessageDialogFragment.showWithStrings(
				this.fragment.getHostActivity(),
				this.fragment.getHostActivity().getString(R.string.delete_download),
				ProgramDetailsFragment.sharedEvent.getTitle(),
				this.fragment.getHostActivity().getString(R.string.yes),
				null,
				this.fragment.getHostActivity().getString(R.string.no),
				new DialogActionListener(this, 1));
		} else if (action.getId() == 15)
		{
			MessageDialogFragment.showWithStrings(
				this.fragment.getHostActivity(),
				this.fragment.getHostActivity().getString(R.string.stop_delete_download),
				ProgramDetailsFragment.sharedEvent.getTitle(),
				this.fragment.getHostActivity().getString(R.string.yes),
				null,
				this.fragment.getHostActivity().getString(R.string.no),
				new DialogActionListener(this, 2));
		} else if (action.getId() == 8)
		{
			MessageDialogFragment.showWithStrings(
				this.fragment.getHostActivity(),
				this.fragment.getHostActivity().getString(R.string.delete_movie),
				ProgramDetailsFragment.sharedEvent.getTitle(),
				this.fragment.getHostActivity().getString(R.string.yes),
				null,
				this.fragment.getHostActivity().getString(R.string.no),
				new DialogActionListener(this, 3));
		} else if (action.getId() == 4)
		{
			// When g_2.C is true for both protection keys and false for pin_success, a
			// PasswordDialog in mode 2 replaces the action. Ids 4, 5, 11, 12 and 6 repeat this
			// check with pinIndex 10, 11, 12, 13 and 9.
			if (g_2.C(this.fragment, "check_password_protection", false) && g_2.C(this.fragment, "check_password_protect_settings", false) && !g_2.C(this.fragment, "pin_success", false))
			{
				PasswordDialog changePINDialog = new PasswordDialog();
				changePINDialog.mode = 2;
				changePINDialog.pinIndex = 10;
				changePINDialog.activity = this.fragment.getHostActivity();
				try
				{
					changePINDialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
				} catch (Exception e)
				{
				}
				// Both branches of ids 4, 5, 11 and 12 end with startPlayback, so the details view
				// behaves the same whether or not the PIN was asked.
				this.fragment.startPlayback();
			} else
			{
				TVVideoActivity.addTimer(this.fragment.getHostActivity(), ProgramDetailsFragment.sharedEvent, false, true, null);
				this.fragment.startPlayback();
			}
		} else if (action.getId() == 5)
		{
			if (g_2.C(this.fragment, "check_password_protection", false) && g_2.C(this.fragment, "check_password_protect_settings", false) && !g_2.C(this.fragment, "pin_success", false))
			{
				PasswordDialog changePINDialog = new PasswordDialog();
				changePINDialog.mode = 2;
				changePINDialog.pinIndex = 11;
				changePINDialog.activity = this.fragment.getHostActivity();
				try
				{
					changePINDialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
				} catch (Exception e)
				{
				}
				this.fragment.startPlayback();
			} else
			{
				TVVideoActivity.deleteTimer(this.fragment.getHostActivity(), ProgramDetailsFragment.sharedEvent);
				this.fragment.startPlayback();
			}
		} else if (action.getId() == 11)
		{
			if (g_2.C(this.fragment, "check_password_protection", false) && g_2.C(this.fragment, "check_password_protect_settings", false) && !g_2.C(this.fragment, "pin_success", false))
			{
				PasswordDialog changePINDialog = new PasswordDialog();
				changePINDialog.mode = 2;
				changePINDialog.pinIndex = 12;
				changePINDialog.activity = this.fragment.getHostActivity();
				try
				{
					changePINDialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
				} catch (Exception e)
				{
				}
				this.fragment.startPlayback();
			} else
			{
				this.fragment.startPlayback();
			}
		} else if (action.getId() == 12)
		{
			if (g_2.C(this.fragment, "check_password_protection", false) && g_2.C(this.fragment, "check_password_protect_settings", false) && !g_2.C(this.fragment, "pin_success", false))
			{
				PasswordDialog changePINDialog = new PasswordDialog();
				changePINDialog.mode = 2;
				changePINDialog.pinIndex = 13;
				changePINDialog.activity = this.fragment.getHostActivity();
				try
				{
					changePINDialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
				} catch (Exception e)
				{
				}
				this.fragment.startPlayback();
			} else
			{
				this.fragment.startPlayback();
			}
		} else if (action.getId() == 6)
		{
			// Settings use pinIndex 9, and neither branch calls startPlayback.
			if (g_2.C(this.fragment, "check_password_protection", false) && g_2.C(this.fragment, "check_password_protect_settings", false) && !g_2.C(this.fragment, "pin_success", false))
			{
				PasswordDialog changePINDialog = new PasswordDialog();
				changePINDialog.mode = 2;
				changePINDialog.pinIndex = 9;
				changePINDialog.activity = this.fragment.getHostActivity();
				try
				{
					changePINDialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
				} catch (Exception e)
				{
				}
			} else
			{
				// initialized is set on TVVideoActivity before SettingsTimelineActivity is started
				// from the referenced activity.
				TVVideoActivity.initialized = true;
				Intent intent = new Intent(this.fragment.getHostActivity(), SettingsTimelineActivity.class);
				((Activity) this.fragment.activityRef.get()).startActivity(intent);
			}
		} else if (action.getId() == 9)
		{
			// Without a stored default for the event's service reference, a placeholder with its
			// numeric fields at -1 is built, so deleteDefaultService still gets an object. A
			// stored default has its player cleared first.
			ServiceSettings service = AppController.getInstanceWithContext(this.fragment.getHostActivity()).getDefaultService(ProgramDetailsFragment.sharedEvent.getServiceRef());
			if (service == null)
			{
				service = new ServiceSettings(ProgramDetailsFragment.sharedEvent.getServiceRef(), -1, -1, -1, null, -1, -1);
			} else
			{
				service.player = null;
			}

			AppController.getInstanceWithContext(this.fragment.getHostActivity()).deleteDefaultService(service);
			// The result of playOrShowBuyDialog is ignored here, and no host activity is finished.
			this.fragment.playOrShowBuyDialog();
		} else if (action.getId() == 7)
		{
			// If cleanTitle returns null, the stripping is skipped and the query becomes the
			// literal "null Trailer".
			String title = AppController.cleanTitle(ProgramDetailsFragment.sharedEvent.getTitle());

			if (title != null)
			{
				// Worked example: "The_Hunt (Extended Cut).mkv" becomes "The_Hunt ().mkv", then
				// "The_Hunt .mkv", "The Hunt .mkv", "The Hunt ." and finally "The Hunt ", so the
				// query is "The Hunt  Trailer".
				title = title.replaceAll("(?i)Extended Cut", "");

				title = title.replace("(", "").replace(")", "");
				title = title.replace("_", " ");

				
				title = title.replaceAll("(?i)mp4", "");			
				title = title.replaceAll("(?i)mkv", "");
				title = title.replaceAll("(?i)mov", "");
				title = title.replaceAll("(?i)avi", "");
				title = title.replace(".", "");
			}
						
			String videoQuery = title + " Trailer";
						
			// The search runs only through the YouTube TV app; without it, a not-installed message
			// is shown.
			if (AppController.getInstanceWithContext(this.fragment.getHostActivity()).isPackageInstalled("com.google.android.youtube.tv"))
			{
				Intent intent = new Intent(Intent.ACTION_SEARCH);
				intent.setClassName("com.google.android.youtube.tv", "com.google.android.apps.youtube.tv.activity.ShellActivity");
				intent.setData(Uri.parse("http://youtube.com/results?q=" + videoQuery));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If starting the activity fails, the exception is swallowed and no message
				// appears.
				try
				{
					this.fragment.getHostActivity().startActivity(intent);
				} catch (Exception exception)
				{
				}
			} else
			{
				MessageDialogFragment.showWithResIds(
					this.fragment.getHostActivity(),
					R.string.app_youtube_title,
					R.string.app_not_installed_youtube,
					R.string.ok,
					null);
			}
			// startPlayback runs whether or not the search was launched.
			this.fragment.startPlayback();
		}
	}
}
