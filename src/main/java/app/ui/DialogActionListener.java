/*
 * Routes the buttons of a dialog shown over the video activity to actions on that activity, using
 * the action code given at construction. Each callback switches on that code, so one code defines
 * the positive, neutral and negative behaviour of one dialog. Handlers change the activity's
 * public fields and static state. Code 4 also reads the app controller's pending timers and movie
 * database.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;

import app.dialog.DialogCallback;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.locations.DataCursorMapper;
import app.model2.EpgEvent2;
import app.timers.TimerItem;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DialogActionListener implements DialogCallback {
    public DialogActionListener(TVVideoActivity videoActivity, int i) {
        this.action = i;
        this.activity = videoActivity;
    }

    @Override
    public final void onPositive(Dialog dialog) {
        // Codes with no case here, such as 2, reach the default branch, which stops playback and
        // closes the activity. Code 1 does nothing on this button.
        switch (action) {
            case 0: {
                dialog.dismiss();

                activity.finish();
            }
            break;

            case 4:

                // Only the first running timer is handled, because the break after the cursor
                // block leaves the loop. Iterating a CopyOnWriteArrayList walks a snapshot, so
                // changes to the list meanwhile do not throw.
                for (TimerItem item : (CopyOnWriteArrayList<TimerItem>) AppController.getInstanceWithContext(activity).getPendingTimers()) {
                    if (item.isRunning()) {
                        // Only the first row of this query is checked. Playback starts only when
                        // that movie's title exactly equals the running timer's label; otherwise
                        // the button has no visible effect.
                        Cursor moviesCursor = AppController.getInstanceWithContext(activity).database.queryMovies("/hdd/movie/", 3, ProfilePreferences.getInstance().getActiveProfileIfOther(), false);

                        try {
                            moviesCursor.moveToFirst();

                            if (!moviesCursor.isAfterLast()) {
                                EpgEvent2 event = DataCursorMapper.mapEpgEvent(moviesCursor);

                                event.getTitle();
                                item.getLabel();

                                if (event.getTitle().equals(item.getLabel())) {
                                    TVVideoActivity.startPlayer(activity, event, null, null);
                                }
                            }
                        } finally {
                            // Closing in finally releases the cursor even if mapping or starting
                            // playback throws.
                            moviesCursor.close();
                        }


                        break;
                    }
                }
                break;

            case 1:
                break;

            case 3: {
                FragmentNavigator.getInstance().showChannelList(activity, R.id.mainLayout, false, TVVideoActivity.bouquetRef,
                        false, true, false);

            }
            break;

            case 5: {
                activity.locked = true;

                activity.startActivity(new Intent(activity, SettingsRecordActivity.class));
            }
            break;

            // The positive button starts the stream without timeshift, the negative one starts it
            // with timeshift.
            case 6: {
                activity.timeshiftRequested = false;
                activity.startStream();
            }
        break;

        default: {

            EpgEvent2 event = TVVideoActivity.currentEvent2;

            // The player is stopped only when one exists; then the dialog closes and the activity
            // finishes.
            if (activity.player != null) {
                activity.player.stopMedia(true);
            }
            dialog.dismiss();

            activity.finish();
        }
        break;
        }

    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onNeutral() {
        // Only codes 0, 1 and 4 have neutral handling; any other code ignores this button.
        switch (action) {
            case 0: {
                TVVideoActivity.externalPlayerActive = true;

                activity.setupViews();
            }
            break;

            case 4:

                for (TimerItem item : (CopyOnWriteArrayList<TimerItem>) AppController.getInstanceWithContext(activity).getPendingTimers()) {
                    if (item.isRunning()) {
                        // As on the positive button, only the first running timer is used. It is
                        // deleted, the stream is started and the loop ends.
                        TVVideoActivity.deleteTimer(activity, item.toTimerEntry());

                        activity.startStream();
                        break;
                    }
                }

                break;

            case 1: {
                MessageDialogFragment.showWithStrings(activity, activity.getString(R.string.details), TVVideoActivity.getDeviceName() + " " +
                        activity.getDisplayInfo(), activity.getString(R.string.ok), null, null, null);
            }
            break;

            default:

                break;
        }
    }

    @Override
    public final void onNegative(Dialog dialog) {
        // Only codes 3, 4 and 6 react to the negative button. For code 4 it just closes the
        // activity.
        switch (action) {
            // The negative button starts timeshift playback, the positive one opens the channel
            // list.
            case 3:
                activity.timeshiftRequested = true;
                activity.startStream();
                break;

            case 4:
                activity.finish();
                break;

            case 6:
                activity.timeshiftRequested = true;
                activity.startStream();
                break;

        }
    }


    /**
     * Set once at construction; it selects the branch in every callback.
     */
    public final int action;
    public final TVVideoActivity activity;
}
