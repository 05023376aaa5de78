/*
 * Broadcast receiver bound to one player activity. It maps the control_type extra of media_control
 * broadcasts to player calls and ignores other actions and unknown codes.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dialog.BasePlayerActivity;
import app.dialog.PlayerBaseActivity;

/**
 * The picture-in-picture window's buttons ("media_control" broadcasts): control_type 1
 * play/pause, 2 previous and 3 next channel, 4 rewind and 5 forward.
 */
public final class ActionReceiver extends BroadcastReceiver {
    public final BasePlayerActivity activity;
    public final int kind;

    public ActionReceiver(BasePlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"media_control".equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as 0 and falls to the default case.
        switch (intent.getIntExtra("control_type", 0)) {
            case 1:
                activity.togglePlayPause();
                break;
            case 2:
                activity.hideControls();
                break;
            case 3:
                activity.showControls();
                break;
            case 4:
                // Rewind and forward use the same getSeekStep(0) amount with opposite signs. The
                // cast requires the activity to be a PlayerBaseActivity; otherwise
                // ClassCastException is thrown.
                activity.seekBy(-((PlayerBaseActivity) activity).getSeekStep(0));
                break;
            case 5:
                activity.seekBy(((PlayerBaseActivity) activity).getSeekStep(0));
                break;
            default:
                break;
        }
    }
}
