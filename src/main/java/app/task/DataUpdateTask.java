/*
 * Holds the options of a data update and, when the update did not succeed, may ask the user to run
 * one. The question appears only with prompt set, no update dialog open and premium mode off. Yes
 * and the background-tuner button go to UpdateDialogClickListener with codes 0 and 1, No to
 * DialogClickListener with code 20.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.model2.Service2;
import app.ui.DialogClickListener;

import de.zenrotec.dvbc.tv.player.R;

public final class DataUpdateTask extends AppTask
{
	public final Service2 station;
	public final boolean fullUpdate;
	public final boolean quickUpdate;
	public final boolean confirm;
	public final boolean prompt;

	public DataUpdateTask(final String pName, final TaskPriority pPriority, final Service2 pStation, final boolean pFull, final boolean pQuick, final boolean pQuestion,
			final boolean pConfirm, final boolean pPrompt)
	{
		super(pName, pPriority);

		this.station = pStation;
		this.fullUpdate = pFull;
		this.quickUpdate = pQuick;
		this.confirm = pConfirm;
		this.prompt = pPrompt;
	}

	public final boolean isConfirm()
	{
		return this.confirm;
	}

	public final boolean isFullUpdate()
	{
		return this.fullUpdate;
	}

	public final boolean isQuickUpdate()
	{
		return this.quickUpdate;
	}

	public final Service2 getStation()
	{
		return this.station;
	}

	@Override
	public void execute(final Activity pActivity)
	{
		// A successful run does nothing here.
		if (!this.succeeded)
		{
			// Ask for update only if prompt is enabled
			if (this.prompt)
			{
				if (!AppController.getInstanceWithContext(pActivity).updateDialogOpen)
				{
					if (!AppController.getInstanceWithContext(pActivity).isPremiumMode())
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(pActivity, AppController.getInstanceWithContext(pActivity).getDialogTheme());
						builder.setTitle(R.string.menu_dataupdate);
						builder.setMessage(R.string.epg_update_msg);
						builder.setPositiveButton(R.string.yes, new UpdateDialogClickListener(this, pActivity, 0));
						builder.setNeutralButton(R.string.background_tuner, new UpdateDialogClickListener(this, pActivity, 1));
						builder.setNegativeButton(R.string.no, new DialogClickListener(this, 20));
						try
						{
							// If showing fails, the exception is swallowed and no update is
							// offered.
							builder.create().show();
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}
	}
}
