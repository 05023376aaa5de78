/*
 * Runs one of three background jobs on an AsyncTask, chosen by mode, which the constructor
 * overloads set from the target's type: 0 for a PlaybackFragment, 1 for an AbstractPlaybackEngine
 * and 2 for a TVVideoActivity. doInBackground calls runBackground on the worker thread, and
 * onPostExecute then calls finishTask on the main thread for the same mode. Mode 0 refreshes
 * channel info once a second while the fragment is running. Mode 1 stops and releases media, then
 * swaps in new media and reports RELEASE_COMPLETE. Mode 2 waits two seconds, then hides the
 * channel number and jumps to the typed position. Both methods cast target by mode, so the mode
 * must match target's real type.
 */
package de.zenrotec.dreamepg.leanback;

import android.os.AsyncTask;

import app.dialog.AbstractPlaybackEngine;
import app.dialog.PlayerBaseActivity;
import app.dialog.PlayerEvent;
import app.ui.FragmentNavigator;

import de.zenrotec.dreamepg.TVVideoActivity;

import java.util.HashMap;

/**
 * Async tasks for the playback fragment, the playback engine and the video activity.
 */
public final class AsyncWorker extends AsyncTask<Void, Void, Void>
{
	/**
	 * Only 0 and 1 have their own branches; any other value takes the default branch in both
	 * runBackground and finishTask.
	 */
	public int mode = 0;
	public final Object target;
		
	@Override
	public final void onPreExecute()
	{
	}

	public final void runBackground()
	{
		switch (this.mode)
		{
			case 0:
			{
				// Counts down so onUserInteraction runs only on the first four passes: --j yields
				// 4, 3, 2 and 1, which pass the > 0 test, then 0 and below, which fail it.
				int j = 5;
				PlaybackFragment fragment = (PlaybackFragment) target;
				// Both conditions are read again before each pass, so the loop ends within about a
				// second of stopRequested turning true or the main rows being hidden.
				while (!fragment.stopRequested && FragmentNavigator.mainRowsShown == true)
				{
					try
					{
						fragment.updateChannelInfo();
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						// An interrupted sleep skips the interaction step and leaves j unchanged
						// for that pass.
						continue;
					}
					try
					{
						// The stop and visibility checks are repeated because either may have
						// changed during the one-second sleep.
						if (--j > 0 && !fragment.stopRequested && FragmentNavigator.mainRowsShown == true)
						{
							fragment.onUserInteraction();
						}
					}
					catch (Exception e)
					{
					}
				}
				break;
			}//end of case 0
			
			case 1:
			{
				AbstractPlaybackEngine fragment = (AbstractPlaybackEngine) target;
				// Media is stopped before it is released, and both calls pass false.
				fragment.stopMedia(false);
				fragment.releaseMedia(false);
				break;
			}//end of case 1
			
			default: //2
			{
				try
				{
					// The two-second delay means finishTask's channel jump runs only after this
					// wait ends.
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
				}
				break;
			}//end of default / case 2
			
		}//end of switch
	}

	@Override
	public final Void doInBackground(Void... params)
	{
		runBackground();
		return null;
	}

	@Override
	public final void onPostExecute(final Void success)
	{
		// onPostExecute runs on the main thread, so the view work in finishTask happens there.
		finishTask();
		return;
	}

	public final void finishTask()
	{
		switch (this.mode)
		{
			case 0:
			{
				break;
			}//end of case 0
			
			case 1:
			{
				AbstractPlaybackEngine playerActivity = (AbstractPlaybackEngine) target;
				HashMap instances = AbstractPlaybackEngine.savedPositions;
				playerActivity.logInfo("AsyncTask: StopAsyncTask FINISHED");
				// Order matters here: the loader reference is cleared first, then replaceMedia
				// runs, and only then is RELEASE_COMPLETE sent to listeners.
				playerActivity.mediaLoader = null;
				playerActivity.replaceMedia();
				playerActivity.notifyEvent(PlayerEvent.RELEASE_COMPLETE);
				break;
			}//end of case 1
			
			default: // 2
			{
				PlayerBaseActivity playerActivity = (PlayerBaseActivity)target;

				int servicePos = PlayerBaseActivity.cachedPosition;
				
				try
				{
					playerActivity.hideChannelNumber();
					
					// For channelNumberText "12" this calls applyPosition(12); text that is not a
					// number makes Integer.valueOf throw, the catch swallows it, and only the hide
					// step takes effect.
					playerActivity.applyPosition(Integer.valueOf(playerActivity.channelNumberText));
				}
				catch (Exception e)
				{
				}
				break;
			}//end of default / case 2
			
		}//end of switch
	}
	
	//implicit constructor
	public AsyncWorker(PlaybackFragment task)
	{
		Object fragmentTarget = task;
		this.target = fragmentTarget;
		this.mode = 0;
	}

	//explicit constructor
	public AsyncWorker(Object task, int modus)
	{
		Object fragmentTarget = task;
		this.target = fragmentTarget;		
		// The mode is stored without a range check.
		this.mode = modus;
	}

	//implicit constructor
	public AsyncWorker(AbstractPlaybackEngine task)
	{
		Object fragmentTarget = task;
		this.target = fragmentTarget;
		this.mode = 1;
	}

	//implicit constructor
	public AsyncWorker(TVVideoActivity task)
	{
		Object fragmentTarget = task;
		this.target = fragmentTarget;
		this.mode = 2;
	}

}
