/*
 * Background-custom priority task named "Receiver switch" whose data-update notification does
 * nothing.
 */
package app.task;

import android.content.Context;

public final class ReceiverSwitchTask extends AppTask {

    public ReceiverSwitchTask() {
        super("Receiver switch", TaskPriority.BACKGROUND_CUSTOM);
    }

    @Override
    public void notifyDataUpdated(Context context) {

    }

}
