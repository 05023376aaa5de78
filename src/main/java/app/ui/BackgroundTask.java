/*
 * Runs a connection probe off the UI thread and then starts follow-up work with the result, in one
 * of two modes fixed by the constructor. doInBackground calls refreshState, which fills connected
 * and standby; onPostExecute then calls dispatch, which reads those two fields. In mode 0 (alarm
 * receiver) no probe is made, so the result is always connected and not in standby, and dispatch
 * restarts BackgroundServicePlayer with that state as intent extras. In mode 1 (background
 * service) the probe queries DreamEpgConnection, and dispatch passes the result to
 * BackgroundService.runDataUpdate.
 */
package app.ui;

import android.content.Intent;
import android.os.AsyncTask;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.logging.Logger2;
import de.zenrotec.dreamepg.AlarmReceiverPlayer;
import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.BackgroundServicePlayer;

public final class BackgroundTask extends AsyncTask<String, Boolean, Boolean> {
    /**
     * Written by refreshState on the worker thread and read by dispatch in onPostExecute;
     * AsyncTask makes the background writes visible to the UI-thread callback.
     */
    public boolean connected;
    public final int mode;
    /**
     * In mode 1 this is the BackgroundService that receives the result; in mode 0 it holds the
     * first receiver argument, which dispatch never reads.
     */
    public final Object outer;
    /**
     * The Intent passed on to runDataUpdate in mode 1, or in mode 0 the receiver whose context
     * builds and starts the player service.
     */
    public final Object params;
    public boolean standby;

    public BackgroundTask(BackgroundService backgroundService, Intent intent) {
        this.mode = 1;
        this.outer = backgroundService;
        this.params = intent;
    }

    public BackgroundTask(AlarmReceiverPlayer alarmReceiverPlayer, AlarmReceiverPlayer alarmReceiverPlayer2) {
        this.mode = 0;
        this.outer = alarmReceiverPlayer;
        this.params = alarmReceiverPlayer2;
    }

    public final void refreshState() {
        switch (this.mode) {
            case 0:
                AppController.log("Checking network connection", false, false, false);
                this.standby = false;
                this.connected = true;
                return;
            default:
                AppController.log("Checking network connection", false, false, false);
                // Without device info the probe waits five seconds and then reads standby and
                // reachability anyway; an interrupt only shortens the wait.
                if (DreamEpgConnection.getInstance().getDeviceInfo() == null) {
                    AppController.log("No device info..", false, false, false);
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException unused) {
                    }
                } else {
                    AppController.log("Got device info..", false, false, false);
                }
                this.standby = DreamEpgConnection.getInstance().isInStandby();
                // Reachability is tested against the host saved under edittext_host_internal, or
                // against an empty string when none is saved.
                this.connected = DreamEpgConnection.getInstance().isReachable(ProfilePreferences.getInstance().getString2("edittext_host_internal", ""));
                return;
        }
    }

    public final void dispatch() {
        switch (this.mode) {
            case 0:
                AlarmReceiverPlayer alarmReceiverPlayer = (AlarmReceiverPlayer) this.params;
                boolean isConnected = this.connected;
                boolean isStandby = this.standby;
                try {
                    AppController.log("Alarm: Starting service BackgroundService Player from AlarmReceiver", false, false, false);
                    Intent playerIntent = new Intent(alarmReceiverPlayer.context, BackgroundServicePlayer.class);
                    playerIntent.putExtra("AUTO_UPDATE", "true");
                    // The active profile is turned into a string by concatenation, so any type of
                    // profile value is accepted.
                    playerIntent.putExtra("PROFILE_BEFORE", "" + ProfilePreferences.getInstanceFor(alarmReceiverPlayer.context).activeProfile);
                    AppController.log("AlarmReceiver isConnected: " + isConnected, false, false, false);
                    playerIntent.putExtra("CONNECTED", isConnected);
                    playerIntent.putExtra("STANDBY", isStandby);
                    // The profile's changed flag is cleared before the service starts, so the new
                    // service run begins with it reset.
                    ProfilePreferences.getInstanceFor(alarmReceiverPlayer.context).changed = false;
                    AppController.log("Active profile used: " + ProfilePreferences.getInstanceFor(alarmReceiverPlayer.context).activeProfile, false, false, false);
                    playerIntent.putExtra("PROFILE_USED", "" + ProfilePreferences.getInstanceFor(alarmReceiverPlayer.context).activeProfile);
                    // Any running BackgroundServicePlayer is stopped first, and the service is
                    // then started again with the new extras.
                    alarmReceiverPlayer.context.stopService(new Intent(alarmReceiverPlayer.context, BackgroundServicePlayer.class));
                    AppController.getInstanceWithContext(alarmReceiverPlayer.context).startServiceSafely(alarmReceiverPlayer.context, playerIntent);
                    return;
                } catch (Exception e) {
                    // Any exception from building or starting the intent is only logged, so a
                    // failed alarm starts no player service.
                    Logger2.logException(e, new StringBuilder("ERROR: Alarmreceiver "), false, false, false);
                    return;
                }
            default:
                ((BackgroundService) this.outer).runDataUpdate(this.connected, this.standby, (Intent) this.params);
                return;
        }
    }

    @Override // android.os.AsyncTask
    public final Boolean doInBackground(String... strArr) {
        switch (this.mode) {
            case 0:
                break;
            default:
                break;
        }
        // Runs on the worker thread; in mode 1 this can block for the five-second wait plus the
        // network checks.
        refreshState();
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Boolean bool) {
        switch (this.mode) {
            case 0:
                break;
            default:
                break;
        }
        // Runs on the UI thread after refreshState has finished, so dispatch always sees the fresh
        // connected and standby values.
        dispatch();
    }
}
