/*
 * Handles the buttons of an exit-related dialog on the TV activity; action selects the behaviour.
 * Most actions finish the activity on dismissal or on the positive button. Action 4 can be
 * silenced through the notv_ignore preference, and action 3 starts the billing flow before
 * finishing.
 */
package app.ui;

import android.app.Dialog;

import app.dialog.DialogCallback;
import de.zenrotec.dreamepg.MainActivityTV;

public final class TvExitAction implements DialogCallback {

    public final int action;
    public final MainActivityTV activity;

    public TvExitAction(MainActivityTV activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onNegative(Dialog dialog) {
    }

    @Override
    public final void onDismissed() {
        // Dismissal keeps the activity for actions 0 and 2, and for action 4 once notv_ignore is
        // true; every other action finishes it.
        switch (action) {
            case 1:
                activity.finish();
                break;
            case 0:
            case 2:
                break;
            case 3:
                activity.finish();
                break;
            case 4:
                if (!ProfilePreferences.getInstanceFor(activity).getBoolean2("notv_ignore", false)) {
                    activity.finish();
                }
                break;
            case 5:
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }

    @Override
    public final void onNeutral() {
        switch (action) {
            case 4:
                // Storing notv_ignore makes the check in onDismissed keep the activity open for
                // action 4.
                ProfilePreferences.getInstanceFor(activity).putBoolean("notv_ignore", true);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPositive(Dialog dialog) {
        // Actions 1 and 2 ignore the positive button. Action 3 finishes after launching billing
        // without dismissing the dialog; every other action dismisses and then finishes.
        switch (action) {
            case 0:
                dialog.dismiss();
                activity.finish();
                break;
            case 1:
            case 2:
                break;
            case 3:
                MainActivityTV.launchBillingFlow(activity);
                activity.finish();
                break;
            case 4:
                dialog.dismiss();
                activity.finish();
                break;
            case 5:
                dialog.dismiss();
                activity.finish();
                break;
            default:
                dialog.dismiss();
                activity.finish();
                break;
        }
    }
}
