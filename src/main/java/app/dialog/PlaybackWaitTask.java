/*
 * Polls a playback engine in the background until it reports media ready or playing, the task or
 * the host's monitor is cancelled, or a countdown runs out. Back on the main thread, the host
 * raises a TIMEOUT event if playback never started. The host is held weakly, so a finished
 * activity is not kept alive by the task.
 */
package app.dialog;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public final class PlaybackWaitTask extends AsyncTask {

    public final WeakReference hostRef;
    public final AbstractPlaybackEngine player;
    public final int waitMs;
    public final StringBuilder output = new StringBuilder();

    public PlaybackWaitTask(BasePlayerActivity host, AbstractPlaybackEngine player) {
        hostRef = new WeakReference(host);
        this.player = player;
        waitMs = 50;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Object doInBackground(Object[] params) {
        int localWaitMs = this.waitMs;
        // The 150 base is raised by the track id over 100. With an id of 0 the loop allows 151
        // passes, from 150 down to 0.
        int localTimeout = (this.player.getAudioTrackId() / 100) + 150;
        while (!isCancelled() && !this.player.isMediaReady() && !this.player.isPlaying() && !isMonitorCancelled() && localTimeout >= 0) {
            try {
                // 50 / 100 is 0, so the step count is clamped to one 100 ms sleep, about 15 s for
                // 151 passes.
                int sleepSteps = localWaitMs / 100;
                if (sleepSteps <= 0) {
                    sleepSteps = 1;
                }
                while (sleepSteps > 0 && !isCancelled()) {
                    Thread.sleep(100);
                    sleepSteps--;
                }
                localTimeout--;
            } catch (InterruptedException e) {
            }
        }
        BasePlayerActivity host = (BasePlayerActivity)hostRef.get();
        if (host != null && !host.monitorCancelled) {
            String label = this.player.label;
            if (label != null) {
                this.output.append(label);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        BasePlayerActivity current = (BasePlayerActivity)hostRef.get();
        if (current == null) {
            return;
        }
        if (this.player.isPlaying() || current.monitorCancelled) {
            this.player.getVersion();
            current.getClass();
            return;
        }
        // Reached only when not playing and the monitor is not cancelled; the engine label
        // captured in the background becomes lastUrl.
        current.lastUrl = this.output.toString();
        current.onEvent(PlayerEvent.TIMEOUT);
        current.getClass();
    }

    private boolean isMonitorCancelled() {
        BasePlayerActivity host = (BasePlayerActivity)hostRef.get();
        return host == null || host.monitorCancelled;
    }
}
