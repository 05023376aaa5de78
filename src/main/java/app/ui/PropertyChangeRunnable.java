/*
 * Holds a PropertyChangeEvent and a TVVideoActivity so the event can be handled later as a
 * Runnable, with type choosing the action. Type 0 zaps to the event's EpgEvent2. Type 1 refreshes
 * the timeline for the event's Service2. Any other value shows a timeshift-cancelled toast.
 */
package app.ui;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.Service2;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;

public final class PropertyChangeRunnable implements Runnable {
    public final int type;
    public final TVVideoActivity activity;
    public final PropertyChangeEvent event;

    public PropertyChangeRunnable(TVVideoActivity tVVideoActivity, PropertyChangeEvent propertyChangeEvent, int i) {
        this.type = i;
        this.activity = tVVideoActivity;
        this.event = propertyChangeEvent;
    }

    @Override
    public final void run() {
        int i = this.type;
        PropertyChangeEvent propertyChangeEvent = this.event;
        TVVideoActivity tVVideoActivity = this.activity;
        switch (i) {
            case 0:
                // For type 0 the new value must be an EpgEvent2, or the cast throws
                // ClassCastException.
                tVVideoActivity.zapToEvent((EpgEvent2) propertyChangeEvent.getNewValue(), true);
                return;
            case 1:
                DreamTimelineTVView dreamTimelineTVView = tVVideoActivity.timelineView;
                // The timeline view may not exist; in that case the refresh is skipped.
                if (dreamTimelineTVView != null) {
                    dreamTimelineTVView.refreshDataForService((Service2) propertyChangeEvent.getNewValue());
                    return;
                }
                return;
            default:
                AppController instanceWithContext = AppController.getInstanceWithContext(tVVideoActivity);
                String string = tVVideoActivity.getString(R.string.timeshift_cancelled);
                // The toast text is the cancelled message, a line break, then the event's new
                // value through string concatenation, so a null value prints as "null".
                instanceWithContext.showStyledToast(tVVideoActivity, 1, R.color.tv_brand_blue_darker, string + "\n" + propertyChangeEvent.getNewValue());
                return;
        }
    }
}
