/*
 * Handles a dialog's buttons, and only the positive button does anything: neutral, negative and
 * dismiss are empty. It reaches the ProgramDetailsFragment through owner.fragment for the host
 * activity, the fragment manager and startPlayback. For every option except 0, three g_2.C lookups
 * decide whether a PasswordDialog is shown in place of the action. Each of those branches calls
 * startPlayback at the end, whichever path it takes.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Dialog;
import android.content.Intent;

import app.bridge.PreferenceBridge;
import app.dialog.DialogCallback;
import app.dialogs.PasswordDialog;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;

/**
 * Runs the chosen action on the dialog's positive button. option 0 opens the record settings, 1
 * and 2 open the current movie, and any other value deletes it.
 */
public final class DialogActionListener implements DialogCallback
{
	/**
	 * Provides the fragment that every branch of onPositive acts on.
	 */
	public final PlaybackActionListener owner;
	/**
	 * Picks the branch in onPositive: 0, 1 and 2 have their own cases, and every other value goes
	 * to the default case.
	 */
	public final int option;

	public DialogActionListener(PlaybackActionListener c, int i)
	{
		this.option = i;
		this.owner = c;
	}

	@Override
	public final void onNeutral()
	{
	}

	@Override
	public final void onNegative(Dialog dlg)
	{
	}

	@Override
	public final void onPositive(Dialog dlg)
	{
		switch (this.option)
		{
			case 0:
			{
				// The intent is built with the host activity as its context, but it is started
				// through the fragment.
				Intent intent = new Intent(this.owner.fragment.getHostActivity(), SettingsRecordActivity.class);
				this.owner.fragment.startActivity(intent);
				break;
			}
			case 1:
			{
				boolean protectionEnabled = android.support.v4.media.g_2.C(this.owner.fragment, "check_password_protection", false);
				ProgramDetailsFragment fragment = this.owner.fragment;
				// The && short-circuits, so the second and third lookups run only when the first
				// one returned true; the dialog is shown only when the first two are true and the
				// third is false.
				if (protectionEnabled && android.support.v4.media.g_2.C(fragment, "check_password_protect_settings", false)
						&& !android.support.v4.media.g_2.C(fragment, "pin_success", false))
				{
					PasswordDialog passwordDialog = new PasswordDialog();
					// Options 1 and 2 use mode 2 with pinIndex 15; the default case uses pinIndex
					// 14.
					passwordDialog.mode = 2;
					passwordDialog.pinIndex = 15;
					passwordDialog.activity = fragment.getHostActivity();
					// If show throws, the error is ignored and startPlayback still runs below.
					try
					{
						passwordDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
					}
					catch (Exception e)
					{
					}
					// On this branch the open step is not performed; only the dialog and playback
					// start.
					fragment.startPlayback();
				}
				else
				{
					// Reads the static ProgramDetailsFragment.sharedEvent, which must be non-null
					// by the time the positive button is pressed, because nothing here catches a
					// failure.
					PreferenceBridge.getInstance(fragment.getHostActivity()).open(ProgramDetailsFragment.sharedEvent.serviceRef);
					fragment.startPlayback();
				}
				break;
			}
			// Performs the same steps as option 1, including the same pinIndex.
			case 2:
			{
				boolean protectionEnabled = android.support.v4.media.g_2.C(this.owner.fragment, "check_password_protection", false);
				ProgramDetailsFragment fragment = this.owner.fragment;
				if (protectionEnabled && android.support.v4.media.g_2.C(fragment, "check_password_protect_settings", false)
						&& !android.support.v4.media.g_2.C(fragment, "pin_success", false))
				{
					PasswordDialog passwordDialog = new PasswordDialog();
					passwordDialog.mode = 2;
					passwordDialog.pinIndex = 15;
					passwordDialog.activity = fragment.getHostActivity();
					try
					{
						passwordDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
					}
					catch (Exception e)
					{
					}
					fragment.startPlayback();
				}
				else
				{
					PreferenceBridge.getInstance(fragment.getHostActivity()).open(ProgramDetailsFragment.sharedEvent.serviceRef);
					fragment.startPlayback();
				}
				break;
			}
			default:
			{
				boolean protectionEnabled = android.support.v4.media.g_2.C(this.owner.fragment, "check_password_protection", false);
				ProgramDetailsFragment fragment = this.owner.fragment;
				if (protectionEnabled && android.support.v4.media.g_2.C(fragment, "check_password_protect_settings", false)
						&& !android.support.v4.media.g_2.C(fragment, "pin_success", false))
				{
					PasswordDialog passwordDialog = new PasswordDialog();
					passwordDialog.mode = 2;
					// This is the only branch that uses pinIndex 14.
					passwordDialog.pinIndex = 14;
					passwordDialog.activity = fragment.getHostActivity();
					try
					{
						passwordDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
					}
					catch (Exception e)
					{
					}
					fragment.startPlayback();
				}
				else
				{
					// Passes the whole shared event to deleteMovie, not only its service
					// reference.
					TVVideoActivity.deleteMovie(fragment.getHostActivity(), ProgramDetailsFragment.sharedEvent);
					fragment.startPlayback();
				}
				break;
			}
		}
	}

	@Override
	public final void onDismissed()
	{
	}
}
