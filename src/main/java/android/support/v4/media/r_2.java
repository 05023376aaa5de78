/*
 * Dialog callback that branches on kind. Kind 26 queues a LicenseTask on the activity's
 * TaskManager, and kind 27 deletes a timer. Any other kind, including the -1 set by the
 * no-argument constructor, makes every button do nothing. i and j are plain fields that no method
 * here reads.
 */
package android.support.v4.media;

import android.app.Activity;
import android.app.Dialog;

import app.dialog.DialogCallback;
import app.epg2.AppController;
import app.task.LicenseTask;
import app.task.TaskManager;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;
import app.ui.TimerHelper;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;

/**
 * Answers a message dialog, chosen by kind: 26 the crash-log question (always, yes, no), 27 the
 * question whether a running timer is deleted. Without a kind it holds a purchase's product and
 * offer (i, j) and writes the billing client's log lines (C).
 */
public final class r_2 implements DialogCallback {
    public final Object owner;
    public final Object arg;
    public final int kind;
    public Object i;
    public Object j;

    public r_2() {
        this(null, null, -1);
    }

    public r_2(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    public void C(Object logEvent) {
        AppController.log("Billing: " + logEvent, false, false, false);
    }

    private void sendCrashLog(Activity activity) {
        // The task carries the request code prefixed with C_, the installer package and the
        // license state. It also carries a boolean preference defaulting to false, whether a
        // purchase token exists (checked only when licensed), and arg as text.
        TaskManager.getInstanceForActivity(activity).addTask(new LicenseTask("C_" + MainActivityTV.REQUEST_CODE,
                AppController.getInstanceWithContext(activity).getInstallerPackage(), TimerHelper.getInstance().isLicensed(),
                ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false),
                TimerHelper.getInstance().isLicensed() ? TimerHelper.getInstance().hasPurchaseToken() : false, (String) arg));
    }

    /** The positive button. */
    @Override
    public void onPositive(Dialog dialog) {
        if (kind == 26) {
            // The flag is saved before the task is queued, so it stays set even if queueing
            // throws.
            ProfilePreferences.getInstanceFor((Activity) owner).putBoolean("sendCrashLog", true);
            sendCrashLog((Activity) owner);
        } else if (kind == 27) {
            MainFragmentTV fragment = (MainFragmentTV) owner;
            TVVideoActivity.deleteTimer(fragment.getActivity(), ((TimerItem) arg).toTimerEntry());
        }
    }

    @Override
    public void onNeutral() {
        // The neutral button queues this one task without saving the sendCrashLog flag.
        if (kind == 26)
            sendCrashLog((Activity) owner);
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onNegative(Dialog dialog) {
    }
}
