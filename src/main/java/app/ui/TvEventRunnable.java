/*
 * Runs one of several TVVideoActivity actions, chosen by type, as a Runnable. The actions are
 * refreshing the now/next event info, redrawing or showing the timeline, timeshift dialogs and
 * toasts, restarting the stream, and a sleep-timer prompt. Several cases read or replace the
 * static TVVideoActivity.currentEvent2. Some chain further work by posting a TaskRunnable or
 * TaskHandler that wraps this object with another number (9, 12, 25), and case 10 schedules a
 * repeating ActivityTimerTask.
 */
package app.ui;

import app.background.TaskHandler;
import app.background.TaskRunnable;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.model2.EpgEvent2;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Timer;

public final class TvEventRunnable implements Runnable {
    public final int type;
    public final TVVideoActivity activity;

    public TvEventRunnable(TVVideoActivity tVVideoActivity, int i) {
        this.type = i;
        this.activity = tVVideoActivity;
    }

    @Override
    public final void run() {
        int i = this.type;
        TVVideoActivity tVVideoActivity = this.activity;
        switch (i) {
            case 0:
                AppController.log("Property change received: EVENTLIST_NOW_NEXT", false, false, false);
                // Case 0 does nothing while playback is paused. It also does nothing when the
                // current event is missing, lacks a service ref or name, or is a movie.
                if (!tVVideoActivity.isPlayerPaused()) {
                    EpgEvent2 epgEvent2 = TVVideoActivity.currentEvent2;
                    if (!(epgEvent2 == null || epgEvent2.getServiceRef() == null || TVVideoActivity.currentEvent2.getServiceName() == null || TVVideoActivity.currentEvent2.isMovie())) {
                        AppController.log("Property change received: EVENTLIST_NOW_NEXT Getting current event", false, false, false);
                        AppController instanceWithContext = AppController.getInstanceWithContext(tVVideoActivity);
                        String q = TVVideoActivity.currentEvent2.getServiceRef();
                        String p = TVVideoActivity.currentEvent2.getServiceName();
                        String string = tVVideoActivity.getString(R.string.no_details);
                        // Looks up the event now playing on that service. The no_details string
                        // passed here is the same string the title check below compares against.
                        EpgEvent2 nowPlayingEvent = instanceWithContext.database.getNowPlayingEvent(q, p, string, false);
                        if (nowPlayingEvent == null) {
                            StringBuilder sb = new StringBuilder("Did not find a service event for ");
                            sb.append(TVVideoActivity.currentEvent2.getServiceRef());
                            sb.append("/");
                            sb.append(TVVideoActivity.currentEvent2.getServiceName());
                            AppController.log(sb.toString(), false, false, false);
                        } else if (nowPlayingEvent.isSameEvent(TVVideoActivity.currentEvent2) && nowPlayingEvent.nextEvent != null && TVVideoActivity.currentEvent2.nextEvent != null && (TVVideoActivity.currentEvent2.nextEvent.getTitle() == null || TVVideoActivity.currentEvent2.nextEvent.getTitle().equals(nowPlayingEvent.nextEvent.getTitle()))) {
                            return;
                        } else {
                            // Both the activity's own event and the static currentEvent2 are
                            // replaced before the info is shown. ChannelListFragment.forceUpdate
                            // is set last.
                            tVVideoActivity.setCurrentEvent(nowPlayingEvent);
                            TVVideoActivity.currentEvent2 = nowPlayingEvent;
                            AppController.log("Refresh", false, false, false);
                            tVVideoActivity.showEventInfo(TVVideoActivity.currentEvent2);
                            // The progress bar is shown only when the title is not the no_details
                            // text.
                            if (TVVideoActivity.currentEvent2 != null && !tVVideoActivity.getString(R.string.no_details).equals(TVVideoActivity.currentEvent2.getTitle())) {
                                tVVideoActivity.showProgressBar(false, true, false);
                            }
                            ChannelListFragment.forceUpdate = true;
                        }
                    }
                }
                break;
            case 1:
                DreamTimelineTVView dreamTimelineTVView = tVVideoActivity.timelineView;
                if (dreamTimelineTVView != null) {
                    // forceRefresh is set before invalidate(), so the redraw that invalidate
                    // schedules sees the flag.
                    dreamTimelineTVView.forceRefresh = true;
                    dreamTimelineTVView.invalidate();
                    return;
                }
                return;
            case 2:
                // Without a timeline view, nothing happens; otherwise the help is hidden before
                // the timeline is shown.
                if (tVVideoActivity.timelineView != null) {
                    tVVideoActivity.hideTimelineHelp();
                    tVVideoActivity.showTimeline();
                    return;
                }
                return;
            case 3:
                MessageDialogFragment.showWithResIds(tVVideoActivity, R.string.timeshift_recommended_title, R.string.timeshift_recommended_msg, R.string.ok, null);
                return;
            case 4:
                AppController.getInstanceWithContext(tVVideoActivity).showStyledToast(tVVideoActivity, 1, R.color.tv_brand_blue_darker, tVVideoActivity.getString(R.string.timeshift_cancelled));
                return;
            case 5:
                AppController.getInstanceWithContext(tVVideoActivity).showStyledToast(tVVideoActivity, 1, R.color.tv_brand_blue_darker, tVVideoActivity.getString(R.string.timeshift_preparing));
                return;
            case 6:
                // Case 6 reads the audio and subtitle tracks from the player into the activity
                // before stopMedia(true) is called.
                int audioTrack = tVVideoActivity.player.getAudioTrackId();
                EpgEvent2 epgEvent22 = TVVideoActivity.currentEvent2;
                tVVideoActivity.selectedAudioTrack = audioTrack;
                tVVideoActivity.selectedSubtitleTrack = tVVideoActivity.player.getSubtitleTrack();
                tVVideoActivity.player.stopMedia(true);
                // The URL depends on timeshiftRequested and the TimeshiftManager recording. Name,
                // radio flag, position and movie flag come from currentEvent2, which must be
                // non-null here.
                tVVideoActivity.loadUrl(TVVideoActivity.getStreamUrl(tVVideoActivity, tVVideoActivity.timeshiftRequested, TimeshiftManager.getInstance(tVVideoActivity).recording), TVVideoActivity.currentEvent2.getServiceName(), TVVideoActivity.currentEvent2.radio, TVVideoActivity.currentEvent2.position, TVVideoActivity.currentEvent2.isMovie());
                // The zap is scheduled with 0, then a TaskRunnable numbered 9 is posted to the UI
                // thread.
                tVVideoActivity.scheduleZap(0);
                tVVideoActivity.runOnUiThread(new TaskRunnable(this, 9));
                return;
            case 7:
                AppController.getInstanceWithContext(tVVideoActivity).showStyledToast(tVVideoActivity, 1, R.color.tv_brand_blue_darker, tVVideoActivity.getString(R.string.timeshift_next_file));
                return;
            case 8:
                AppController.getInstanceWithContext(tVVideoActivity).showStyledToast(tVVideoActivity, 0, R.color.tv_brand_blue_darker, tVVideoActivity.getString(R.string.timeshift_switching_file));
                return;
            case 9:
                AppController instanceWithContext2 = AppController.getInstanceWithContext(tVVideoActivity);
                EpgEvent2 epgEvent23 = TVVideoActivity.currentEvent2;
                // The toast shows only the file name, from java.io.File.getName(), of the
                // timeshift path at playingFileIndex.
                instanceWithContext2.showStyledToast(tVVideoActivity, 1, R.color.tv_brand_blue_darker, new java.io.File(TimeshiftManager.getInstance(tVVideoActivity).getTimeshiftPath(TimeshiftManager.getInstance(tVVideoActivity).playingFileIndex, true)).getName());
                return;
            case 10:
                // The dialog's only button is cancel, wired to a TaskHandler numbered 25.
                MessageDialogFragment.showWithResIds(tVVideoActivity, R.string.sleeptimer_title, R.string.sleeptimer_msg, R.string.cancel, new TaskHandler(this, 25));
                try {
                    // Any earlier clock timer is cancelled before it is replaced, so only one
                    // keeps firing. The new timer runs an ActivityTimerTask first after 30000 ms,
                    // then every 30000 ms.
                    Timer timer = tVVideoActivity.clockTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    tVVideoActivity.clockTimer = new Timer();
                    tVVideoActivity.clockTimer.schedule(new ActivityTimerTask(this, 1), 30000, 30000);
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                // Every type above 10 posts a TaskRunnable numbered 12 to the UI thread.
                tVVideoActivity.runOnUiThread(new TaskRunnable(this, 12));
                return;
        }
    }
}
