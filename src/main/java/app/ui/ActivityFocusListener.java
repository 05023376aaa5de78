/*
 * Focus-change listener that, whenever focus changes on its view, tells the stored activity to
 * update its menu buttons with false; mode 0 treats the activity as a TVVideoActivity, and any
 * other mode treats it as a TimelineActivity.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;

public final class ActivityFocusListener implements View.OnFocusChangeListener {
	  
	public final Activity activity;
	
	public final int mode;
	
	public ActivityFocusListener(Activity activity, int mode) {
	      this.mode = mode;
	      this.activity = activity;
	  }

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
   	
		// hasFocus is not read, so gaining and losing focus lead to the same call, and a mode that
		// does not match the activity's class throws ClassCastException.
		if (mode == 0) {
			TVVideoActivity currentActivity = ((TVVideoActivity) activity);						
			currentActivity.updateMenuButtonState(false);
		} else {
			((TimelineActivity) activity).updateMenuButtons(false);
		}
	}
}
