/*
 * Handles one timeline-screen click action, chosen by the code given at construction. Code 0 opens
 * the bouquet list, 1 hides the menu, and 2 to 5 move the timeline to today's prime time, now, the
 * previous day or the next day. Any other code opens the timeline settings, asking for a PIN first
 * when protection applies. Each date move first sets whether the view follows the current time and
 * then calls applyDate.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.dialogs.PasswordDialog;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Calendar;

public final class TimelineClickListener implements View.OnClickListener {
    public final int action;
    public final TimelineActivity activity;

    public TimelineClickListener(TimelineActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TimelineActivity timelineActivity = this.activity;
        switch (this.action) {
            case 0:
                // Key handling is turned off before the bouquet list is shown in mainLayout.
                timelineActivity.keysDisabled = true;
                FragmentNavigator.getInstance().showBouquetList(this.activity, R.id.mainLayout, false, false, false, true);
                return;
            case 1:
                int unset = TimelineActivity.UNSET;
                timelineActivity.hideMenu();
                return;
            case 2:
                // Jump to the configured prime time of today
                if (timelineActivity.timelineView != null) {
                    Calendar instance = Calendar.getInstance();
                    // Nothing happens when the view does not exist yet. The minute of day is split
                    // into hour and minute, so 1215 gives hour 20 and minute 1215 - 1200 = 15,
                    // which is 20:15 today. Seconds keep their current value.
                    instance.set(Calendar.HOUR_OF_DAY, timelineActivity.timelineView.getPrimeTimeMinuteOfDay() / 60);
                    instance.set(Calendar.MINUTE, timelineActivity.timelineView.getPrimeTimeMinuteOfDay() - ((timelineActivity.timelineView.getPrimeTimeMinuteOfDay() / 60) * 60));
                    // false keeps the view at the chosen time instead of tracking now.
                    timelineActivity.timelineView.setInitWithNowDate(false);
                    timelineActivity.timelineView.applyDate(instance, true);
                    return;
                }
                return;
            case 3:
                DreamTimelineTVView timeline = timelineActivity.timelineView;
                if (timeline != null) {
                    // Selects the event at the current time, then jumps to now with tracking
                    // turned on.
                    timeline.selectCurrentEvent();
                    Calendar instance2 = Calendar.getInstance();
                    timelineActivity.timelineView.setInitWithNowDate(true);
                    timelineActivity.timelineView.applyDate(instance2, true);
                    return;
                }
                return;
            case 4:
                DreamTimelineTVView timeline2 = timelineActivity.timelineView;
                if (timeline2 != null) {
                    // The clone keeps the view's own date object unchanged until applyDate.
                    // Example: a view at 18:00 moves to 18:00 of the day before.
                    Calendar calendar = (Calendar) timeline2.getCurrentDate().clone();
                    calendar.add(Calendar.HOUR_OF_DAY, -24);
                    timelineActivity.timelineView.setInitWithNowDate(false);
                    timelineActivity.timelineView.applyDate(calendar, true);
                    return;
                }
                return;
            case 5:
                DreamTimelineTVView timeline3 = timelineActivity.timelineView;
                if (timeline3 != null) {
                    Calendar calendar2 = (Calendar) timeline3.getCurrentDate().clone();
                    // Same as the previous-day case, with +24 hours.
                    calendar2.add(Calendar.HOUR_OF_DAY, 24);
                    timelineActivity.timelineView.setInitWithNowDate(false);
                    timelineActivity.timelineView.applyDate(calendar2, true);
                    return;
                }
                return;
            default:
                // A PIN is needed only when password protection and settings protection are both
                // on and pin_success is not set. Each flag is read through profileKey.
                if (ProfilePreferences.getInstanceFor(timelineActivity).getBoolean2("check_password_protection", false) && ProfilePreferences.getInstanceFor(this.activity).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.getInstanceFor(this.activity).getBoolean2("pin_success", false)) {
                    PasswordDialog passwordDialog = new PasswordDialog();
                    // The dialog gets fixed mode and pin index values plus the activity. If
                    // showing it fails, the click does nothing.
                    passwordDialog.mode = 2;
                    passwordDialog.pinIndex = 9;
                    passwordDialog.activity = this.activity;
                    try {
                        passwordDialog.show(this.activity.getFragmentManager(), "fragment_change_pin_dialog");
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                } else {
                    TVVideoActivity.initialized = true;
                    // Settings open directly when no PIN is required.
                    this.activity.startActivity(new Intent(this.activity, SettingsTimelineActivity.class));
                    return;
                }
        }
    }
}
