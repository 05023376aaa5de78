/*
 * Timer task that runs on the java.util.Timer thread and dispatches on kind: kinds 0 to 2 post a
 * TaskRunnable to the UI thread of the activity reached through target, and any kind outside 0 to
 * 3 asks a TeletextView to redraw.
 */
package app.ui;

import app.background.TaskRunnable;
import epg.timeline.TimelineFragment;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import app.teletext.TeletextView;

import java.util.TimerTask;

public final class ActivityTimerTask extends TimerTask {
	  
	public final Object target;
	
	public final int kind;
	
	public ActivityTimerTask(Object target, int kind) {
      this.kind = kind;
	      this.target = target;
	  }

	@Override
	public final void run() {

		// Each kind expects target to be of a fixed class, so a mismatched pair fails with
		// ClassCastException on the timer thread.
		switch (kind) {
		case 0: {
			TVVideoActivity callerActivity = (TVVideoActivity) target;
			// TimerTask.run executes off the UI thread, so the work is handed over with
			// runOnUiThread; the TaskRunnable code (10, 11, 13) selects what runs there.
			callerActivity.runOnUiThread(new TaskRunnable(this, 10));
			break;
		}
		case 1: {
			TvEventRunnable holder = (TvEventRunnable) target;
			holder.activity.runOnUiThread(new TaskRunnable(this, 11));
			break;
		}
		case 2: {
			TimelineActivity callerActivity1 = (TimelineActivity) target;
			callerActivity1.runOnUiThread(new TaskRunnable(this, 13));
			break;
		}
		case 3: {
			// This kind always fails
			TimelineFragment callerActivity2 = (TimelineFragment) target;
			throw new NullPointerException();
		}
		default: {
			// postInvalidate may be called from a non-UI thread, so no runOnUiThread hop is needed
			// here.
			TeletextView view = (TeletextView) target;
			view.postInvalidate();
		}
		}
	}
}
