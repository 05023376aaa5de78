/*
 * Waits in the background for a number of milliseconds and then runs one UI action on the object
 * it was given. doInBackground calls waitFor, and onPostExecute calls finish, which runs runAction
 * on the UI thread. The mode decides both the way of waiting and the action: mode 0 and mode 1 act
 * on a TVVideoActivity, and mode 2 (the default branch) acts on a MainFragmentTV. Because
 * AsyncTask skips onPostExecute for a cancelled task, cancelling it during the wait means the
 * action never runs.
 */
package app.ui;

import android.os.AsyncTask;

import app.dialog.BasePlayerActivity;
import app.epg2.AppController;
import app.model2.EpgEvent2;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class DelayTask extends AsyncTask<Void, Void, Void> {
    public int mode;
    public final Object outer;
    /**
     * Delay in milliseconds; mode 0 counts it down in place, so after the wait it holds zero or a
     * negative remainder.
     */
    public int waitTime;

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
    }

    public DelayTask(int waitTime, int mode, Object outer) {
        this.mode = mode;
        this.outer = outer;
        this.waitTime = waitTime;
    }

    public DelayTask(MainFragmentTV mainFragmentTV) {
        // The fragment form always waits 5000 ms and uses mode 2.
        this(5000, 2, mainFragmentTV);
    }

    public DelayTask(TVVideoActivity tVVideoActivity, int waitTime, int mode) {
        // Every mode value other than 1 is mapped to 0, so this constructor can only make a mode 0
        // or mode 1 task.
        this(waitTime, mode != 1 ? 0 : 1, tVVideoActivity);
    }

    public final void waitFor() {
        switch (this.mode) {
            case 0:
                try {
                    // Polls in 50 ms steps so a cancel is seen quickly; the wait rounds up, for
                    // example 120 ms gives 120, 70, 20, -30, that is three sleeps and 150 ms.
                    while (!isCancelled() && this.waitTime > 0) {
                        Thread.sleep(50L);
                        this.waitTime -= 50;
                    }
                    return;
                } catch (InterruptedException unused) {
                    return;
                }
            case 1:
                try {
                    // Polls in 100 ms steps and rounds down: 250 ms gives 2 steps and a 200 ms
                    // wait, and anything under 100 ms gives no wait at all.
                    int i = this.waitTime / 100;
                    while (!isCancelled() && i > 0) {
                        Thread.sleep(100L);
                        i--;
                    }
                    return;
                } catch (InterruptedException unused2) {
                    return;
                }
            default:
                try {
                    // The default mode sleeps in one piece without checking isCancelled; only an
                    // interrupt ends it early.
                    Thread.sleep(this.waitTime);
                    return;
                } catch (InterruptedException unused3) {
                    return;
                }
        }
    }

    public final void runAction() {
        switch (this.mode) {
            case 0:
                TVVideoActivity tVVideoActivity = (TVVideoActivity) this.outer;
                try {
                    // The left button reference is cleared before the stream is reloaded; any
                    // exception during the reload is swallowed.
                    tVVideoActivity.leftButton = null;
                    if (tVVideoActivity.player != null) {
                        AppController.log("Replacing media: " + tVVideoActivity.player.resolveUrl(), false, false, false);
                        tVVideoActivity.player.replaceMedia();
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                BasePlayerActivity basePlayerActivity = (TVVideoActivity) this.outer;
                EpgEvent2 epgEvent2 = TVVideoActivity.currentEvent2;
                if (basePlayerActivity.player != null) {
                    // Mode 1 only hides the player's video surface and does nothing when there is
                    // no player.
                    basePlayerActivity.player.setSurfaceVisible(false);
                }
                return;
            default:
                MainFragmentTV mainFragmentTV = (MainFragmentTV) this.outer;
                try {
                    mainFragmentTV.dataHolder = null;
                    // If the fragment has been detached, getActivity() returns null and the
                    // resulting exception is swallowed, so the follow-up task is simply not
                    // posted.
                    mainFragmentTV.getActivity().runOnUiThread(new MainTvActionTask(mainFragmentTV, 1));
                    return;
                } catch (Exception unused2) {
                    return;
                }
        }
    }

    public final void finish() {
        switch (this.mode) {
            case 0:
                runAction();
                return;
            case 1:
                runAction();
                return;
            default:
                runAction();
                return;
        }
    }

    @Override // android.os.AsyncTask
    public final Void doInBackground(Void[] voidArr) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
        waitFor();
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Void result) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
        // AsyncTask calls this only when the task was not cancelled, so a cancelled delay never
        // reaches runAction.
        finish();
    }
}
