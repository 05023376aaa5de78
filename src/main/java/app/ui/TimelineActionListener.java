/*
 * Click handler for the timeline screen, where the action code fixed at construction picks a
 * single behaviour. Codes 0 to 3 toggle controls, open the bouquet list or close the timeline
 * menu. Codes 4 to 7 move the timeline to prime time, now, or one day back or forward. Any other
 * code opens the timeline settings, asking for a PIN when protection is on.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.dialogs.PasswordDialog;
import app.model2.EpgEvent2;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Calendar;

/**
 * Basic actions of timeline
 */
public final class TimelineActionListener implements View.OnClickListener
{
	/**
	 * Action code compared in onClick; codes above 7 fall through to settings.
	 */
	private final int action;
	private final TVVideoActivity activity;
	
	public TimelineActionListener(TVVideoActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (action == 0)
		{
			activity.hideControls();
		}
		else if (action == 1)
		{
			activity.showControls();
		}
		// Show bouquet
		else if (action == 2)
		{
			// Input is locked before the bouquet list opens on the main layout in select-only mode
			// (last argument true).
			activity.inputLocked = true;
			FragmentNavigator.getInstance().showBouquetList(activity, R.id.mainLayout, false, false, false, true);				
		}
		// Hide timeline menu
		else if (action == 3)
		{
			EpgEvent2 program = TVVideoActivity.currentEvent2;
			activity.hideTimelineMenu();
		}
		// Primetime
		else if (action == 4)
		{
			if (activity.timelineView != null)
			{
				final Calendar now = Calendar.getInstance();
		        // Splits the prime-time minute of day into hour and minute: for example, 1215
		        // gives hour 20 and minute 1215 − 20·60 = 15. The date, seconds and milliseconds
		        // keep today's current values.
		        now.set(Calendar.HOUR_OF_DAY, activity.timelineView.getPrimeTimeMinuteOfDay() / 60);
		        now.set(Calendar.MINUTE, activity.timelineView.getPrimeTimeMinuteOfDay() - (activity.timelineView.getPrimeTimeMinuteOfDay()/60) * 60);
				
		        activity.timelineView.applyDate(now, true);

			}
		}
		// Now
		else if (action == 5)
		{
			if (activity.timelineView != null)
			{
				// The current event is selected before the view jumps to the current time.
				activity.timelineView.selectCurrentEvent();

				final Calendar now = Calendar.getInstance();
		        
				activity.timelineView.applyDate(now, true);				
			}	
		}
		// -1D
		else if (action == 6)
		{
			if (activity.timelineView != null)
			{
		        // Cloned so the view's own date object is not shifted before applyDate receives
		        // the new value.
		        Calendar newCal = (Calendar) activity.timelineView.getCurrentDate().clone();
				// Adding −24 hours moves back one day and rolls the date over midnight.
				newCal.add(Calendar.HOUR_OF_DAY, - 24);
				activity.timelineView.applyDate(newCal, true);
			}	
		}	
		// +1D
		else if (action == 7)
		{
			if (activity.timelineView != null)
			{
		        Calendar newCal = (Calendar) activity.timelineView.getCurrentDate().clone();
				newCal.add(Calendar.HOUR_OF_DAY, 24);
				activity.timelineView.applyDate(newCal, true);
			}	
		}
		// Settings, asking for the PIN first if protected
		else
		{			
			// The PIN dialog appears only when password protection and settings protection are
			// both on and no successful PIN entry is recorded.
			if (ProfilePreferences.getInstanceFor(activity).getBoolean2("check_password_protection", false) && ProfilePreferences.getInstanceFor(activity).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.getInstanceFor(activity).getBoolean2("pin_success",false))
			{
                PasswordDialog p = new PasswordDialog();
                p.mode = 2;
                p.pinIndex = 9;
                p.activity = activity;
                
                
                try
                {
                	// If the dialog cannot be shown, the error is ignored and the click has no
                	// effect.
                	p.show(activity.getFragmentManager(), "fragment_change_pin_dialog");
                }catch(Exception e)
                {
                	// ignore
                }
			}
			else
			{
				// Set before the settings activity starts.
				TVVideoActivity.initialized = true;
				activity.startActivity(new Intent(activity, SettingsTimelineActivity.class));
			}
		}
	}
}
