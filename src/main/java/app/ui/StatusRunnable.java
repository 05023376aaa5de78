/*
 * Shows a property-change event's new value on the main TV activity, either as a styled toast
 * (mode 0) or in the bottom status bar (any other mode). The value must be a String.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.epg2.AppController;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;

public final class StatusRunnable implements Runnable {
    public final int mode;
    public final PropertyChangeEvent event;
    public final MainActivityTV activity;

    public StatusRunnable(MainActivityTV activity, PropertyChangeEvent event, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.event = event;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // This branch has no try, so an exception from the toast call or the String cast
                // reaches the caller.
                AppController.getInstanceWithContext(this.activity).showStyledToast(this.activity, 1, R.color.tv_brand_blue_darker, (String) this.event.getNewValue());
                return;
            default:
                try {
                    ((TextView) this.activity.findViewById(R.id.textViewStatus)).setText((String) this.event.getNewValue());
                    // Shows the bar with the message and hides the recording icon, unlike the
                    // recording status in MainStatusRunnable. Failures such as a missing view are
                    // ignored.
                    this.activity.findViewById(R.id.bottomLayoutStatusText).setVisibility(View.VISIBLE);
                    this.activity.findViewById(R.id.imageViewRecording).setVisibility(View.GONE);
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
