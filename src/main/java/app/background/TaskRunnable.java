/*
 * A single Runnable type carries many unrelated jobs. The constructor fixes target and taskId, and
 * run() casts target to whatever its case needs. Cases 4, 18 and 19 repost themselves every 10 ms
 * while a scroller is flinging. Case 14 and extractTeletext block their thread reading logcat
 * until another thread puts their id into the matching flushedIds list. Several cases write static
 * state shared with other code, such as TeletextState, IdQueue, checkInProgress, hasTouched and
 * the views' shift offsets. Cases that touch views must be posted to the UI thread, while the
 * logcat loops need a thread of their own.
 */
package app.background;

import android.content.Context;
import android.support.v4.media.g_2;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import app.dialogs.RecordingPathSelectDialog;
import app.dialogs.TagEditorDialog;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.leanback.ProgramDetailsFragment;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;
import de.zenrotec.dvbc.tv.player.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.epg2.AppController;
import app.epg2.IdQueue;
import app.database.DatabaseHelper;
import app.dialog.BasePlayerActivity;
import app.dialog.OverlayOwner;
import app.dialog.AnimationCanceller;
import app.dialog.MessageDialogFragment;
import app.dialog.PlayerBaseActivity;
import app.dialog.PlayerLogger;
import app.dialog.SubtitleHider;
import app.dialog.SubtitleHost;
import app.locations.LocationTree;
import app.model2.EpgEvent2;
import app.model2.LocationEntry;
import app.model2.Tag;
import app.prefs.SleepTimerClickListener2;
import app.ui.ActivityTimerTask;
import app.ui.CheckConnectionTask;
import app.ui.FragmentUiRunnable;
import app.ui.ProfileChangeListener;
import app.ui.ProfilePreferences;
import app.ui.TvEventRunnable;
import app.ui.UiThreadTimerTask;

import teletext.TeletextPage;
import teletext.TeletextState;
import app.logging.Logger2;

/**
 * Each instance does one job, chosen by taskId, and target must be of the type that case casts to
 * or run() throws ClassCastException. Ids 20, 21, 24 and any unlisted id all run
 * extractTeletext().
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the switch case in run(). It and target are final, so a reposted instance always
     * repeats the same job.
     */
    public final int taskId;
    /**
     * This is untyped and each case casts it, so a mismatched object fails only when run()
     * executes.
     */
    public final Object target;

    public TaskRunnable(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * Reads TLX-tagged logcat output and builds teletext pages row by row until this thread's id
     * appears in TeletextState.flushedIds. The id is added to pendingIds on entry and removed from
     * flushedIds on exit.
     */
    private void extractTeletext() {
        // The id is the wall-clock time in milliseconds, so two runs started in the same
        // millisecond share it, and one stop request ends both.
        long threadId = g_2.c();
        // The target must be a PlayerLogger. It receives the progress log and an
        // onTeletextPageLoaded call for each finished page.
        PlayerLogger logger = (PlayerLogger) this.target;
        logger.log("Teletext: Thread Started thread id " + threadId);
        // This method adds the id to pendingIds and does not remove it again.
        TeletextState.pendingIds.add(threadId);
        CopyOnWriteArrayList<Long> flushedIds = TeletextState.flushedIds;
        new CopyOnWriteArrayList<Integer>();

        Process process = null;
        BufferedReader reader = null;
        try
        {
            try
            {
                // Clearing the log buffer first stops old rows from being replayed. If clearing
                // fails, the timestamp check below still skips lines not newer than the last run.
                new ProcessBuilder().command("logcat", "-c").redirectErrorStream(true).start();
            }
            catch (Exception ex)
            {

            }

            // The filter TLX:V *:S keeps only lines with the tag TLX and silences every other tag.
            // The child process keeps running until it is destroyed in the finally block.
            process = Runtime.getRuntime().exec("logcat d TLX:V *:S");

            reader =
                    new BufferedReader(
                            new InputStreamReader(process.getInputStream()));

            // This stays empty when no marker line arrives, so the final length check then leaves
            // lastTimestamp unchanged.
            String previousLine = "";
            // Only the first read may block. Later reads happen only when ready(), so the loop
            // keeps polling flushedIds even when logcat is silent.
            String line = reader.readLine();
            // The loop has no pause, so while logcat is quiet it re-reads flushedIds continuously
            // and sees a stop request on the next pass.
            while (!flushedIds.contains(threadId))
            {
                if ((line != null) && (line.contains("telx-row: [")))
                {
                    // The first 14 characters of a logcat line hold its timestamp
                    if ((TeletextState.lastTimestamp != null)
                            && (line.substring(0, 14).compareTo(TeletextState.lastTimestamp) <= 0))
                    {
                        logger.log("Teletext: Ignoring line because older: " + line);
                    }
                    else
                    {
                        // This cuts off the logcat prefix, so the first [ and ] found next are
                        // those of the row header.
                        String text = line.substring(line.indexOf("telx-row: ["));
                        Integer row;
                        Integer pageNumber;
                        if (text.contains("]")) {
                            String header;
                            // The header "[a|b|r]" gives the page from resolvePage("b|a") and the
                            // row from r. For example "7|1|5" gives resolvePage("1|7") and row 5.
                            // With fewer than two "|" the row stays null and the line is dropped.
                            if (text.contains("[")
                                    && (header = text.substring(text.indexOf("[") + 1, text.indexOf("]"))).contains("|")) {
                                // For the header 7|1|5, firstField is 7 and remainder is 1|5.
                                String firstField = header.substring(0, header.indexOf("|"));
                                String remainder = header.substring(header.indexOf("|") + 1);
                                if (remainder.contains("|")) {
                                    // A non-numeric row, or a row outside page.lines, throws into
                                    // the outer catch and ends the whole extraction, not just this
                                    // line.
                                    row = Integer.valueOf(remainder.substring(remainder.indexOf("|") + 1));
                                    // remainder is cut down to the middle field, 1 in that
                                    // example, before the page is looked up.
                                    remainder = remainder.substring(0, remainder.indexOf("|"));
                                } else {
                                    row = null;
                                }
                                // If resolvePage returns null, the check below drops the line as
                                // if it had no header.
                                pageNumber = TeletextState.resolvePage(remainder + "|" + firstField);
                            } else {
                                pageNumber = null;
                                row = null;
                            }
                            // The row text is everything after the first ], kept untrimmed.
                            text = text.substring(text.indexOf("]") + 1);
                        } else {
                            pageNumber = null;
                            row = null;
                        }

                        if ((pageNumber != null) && (row != null))
                        {
                            // Pages are keyed by the decimal string of the page number, both here
                            // and in TeletextState.pages.
                            ConcurrentHashMap pendingPages = TeletextState.pendingPages;
                            // The first row seen for a page creates it. A later row with the same
                            // number overwrites that slot, so the newest text wins.
                            if (!pendingPages.containsKey(String.valueOf(pageNumber))) {
                                pendingPages.put(String.valueOf(pageNumber), new TeletextPage(pageNumber));
                            }
                            ((TeletextPage) pendingPages.get(String.valueOf(pageNumber))).lines[row.intValue()] = text;

                            // Row 23 is the last row of a page
                            if (row.intValue() == 23) {
                                // A page whose row 23 never arrives stays pending for the whole
                                // run.
                                TeletextPage page = (TeletextPage) pendingPages.get(String.valueOf(pageNumber));
                                int validLines = 0;
                                // This counts over the whole lines array, so rows kept in a page
                                // that stayed pending earlier count as well.
                                for (String pageLine : page.lines) {
                                    if (pageLine != null && pageLine.trim().length() > 0) {
                                        validLines++;
                                    }
                                }

                                // A page with 3 or fewer non-blank lines stays in pendingPages, so
                                // its rows can still be filled before the next row 23.
                                if (validLines > 3) {
                                    // put replaces any earlier finished page with the same number.
                                    // Removing the page from pendingPages makes the next rows
                                    // start a new page object.
                                    TeletextState.pages.put(String.valueOf(pageNumber), page);
                                    pendingPages.remove(String.valueOf(pageNumber));
                                    // The notification comes after the page is in pages, so the
                                    // receiver can read it at once.
                                    logger.onTeletextPageLoaded(pageNumber);
                                } else {
                                    logger.log("Teletext: Ignoring page with < 4 valid lines " + pageNumber);
                                }
                            }
                        }
                    }
                    // Lines skipped as older still become previousLine, so the saved timestamp is
                    // that of the last marker line seen.
                    previousLine = line;
                }

                // When no input is buffered, line becomes null and the next pass only re-checks
                // flushedIds.
                if (reader.ready())
                    line = reader.readLine();
                else
                    line = null;
            }

            // The timestamp is stored only when the line has more than 14 characters, because
            // substring(0, 14) needs that many. The next run then skips lines at or before it.
            if (previousLine.length() > 14) {
                // lastTimestamp is static in TeletextState, so the value carries over to the next
                // run of this method.
                TeletextState.lastTimestamp = previousLine.substring(0, 14);
            }
        }
        catch (Exception ex)
        {
            // Any exception ends the loop, but the reader and process are still closed and the
            // stop request is still cleared.
            logger.error("Teletext: Exception in extractTeletext 1 " + ex.getMessage());
        }
        finally
        {
            try {
                if (reader != null) {
                    // If close throws, destroy is skipped and the logcat process keeps running.
                    reader.close();
                }

                if (process != null)
                {
                    // Without destroy, the logcat child process would outlive this run.
                    process.destroy();
                }
            } catch (Exception ex2) {
                logger.error("Teletext: Exception in extractTeletext 2 " + ex2.getMessage());
            }
        }

        logger.log("Teletext: Thread Finished thread id " + threadId);
        // This clears the stop request for this thread id so it does not linger in the shared
        // list.
        flushedIds.remove(threadId);
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 4:
                // target must be the timeline TV view. Any lastTouchAxis other than 0 or 1 moves
                // nothing, but the loop still reposts while the scroller runs.
                DreamTimelineTVView view = (DreamTimelineTVView) this.target;
                // The fling repeats every 10 ms until the scroller finishes, applying only the
                // axis last touched. Offsets are the scroller position negated, so currX 300 gives
                // -300. shiftY is static and so shared by all views.
                if (view.scroller.computeScrollOffset()) {
                    if (view.lastTouchAxis == 0) {
                        view.horizontalOffset = view.scroller.getCurrX() * -1;
                    } else if (view.lastTouchAxis == 1) {
                        DreamTimelineTVView.shiftY = view.scroller.getCurrY() * -1;
                    }

                    ViewCompat.postInvalidateOnAnimation(view);
                    // This reposts the same runnable; the loop ends on the first run where
                    // computeScrollOffset() returns false.
                    view.postDelayed(this, 10L);
                }

                return;
            case 5:
                // Failures of startDataUpdate are dropped silently.
                try {
                    ((GuidedStepWizardActivity) target).startDataUpdate();
                } catch (Exception ignored) {}
                break;
            case 6:
                // target is a UiThreadTimerTask. force requests UPDATE_CLOCK and quiet requests
                // REFRESH_EPG_ROWS, both through runDeferred with a null first argument.
                UiThreadTimerTask systemActivity = (UiThreadTimerTask) target;
                // The two flags are independent, and both requests can be sent in one run.
                if (systemActivity.force) {
                    AppController.getInstanceWithContext(systemActivity.activity).runDeferred(null, "UPDATE_CLOCK");
                }

                if (systemActivity.quiet) {
                    AppController.getInstanceWithContext(systemActivity.activity).runDeferred(null, "REFRESH_EPG_ROWS");
                }
                break;
            case 7:
                FragmentUiRunnable ref = (FragmentUiRunnable) target;
                // The dialog is hidden in both outcomes; only an unlicensed installation then gets
                // the premium_not_available message.
                if (ref.dialog != null) {
                    ref.dialog.hide();
                }

                if (!g_2.B()) {
                    // The activity is reached through ref.listener.fragment, so the fragment must
                    // still be attached when this runs.
                    MessageDialogFragment.showWithResIds(ref.listener.fragment.getActivity(), R.string.premium_not_available, R.string.premium_not_available_msg, R.string.ok, null);
                }
                break;
            case 8:
                // target is a ProfileChangeListener, and its context feeds every AppController
                // lookup below.
                ProfileChangeListener activity = (ProfileChangeListener) target;
                try {
                    boolean autoSwitch;
                    // Auto-switching is requested only when no background data update is running
                    // and the preference is on. The preference defaults to true.
                    if (!BackgroundService.dataUpdateRunning
                            && ProfilePreferences.getInstanceFor(activity.context)
                            .getBoolean2("check_autoprofileswitch", true)) {
                        autoSwitch = true;
                    } else {
                        autoSwitch = false;
                    }

                    // The check starts only when nothing is loading, no check is already running,
                    // and none of checkBlocked, switchBlocked, premium mode or the IPTV backend
                    // applies.
                    if (!AppController.loading && !ProfileChangeListener.checkInProgress
                            && (!AppController.getInstanceWithContext(activity.context).checkBlocked
                            && !AppController.getInstanceWithContext(activity.context).switchBlocked
                            && !AppController.getInstanceWithContext(activity.context).isPremiumMode()
                            && !AppController.getInstanceWithContext(activity.context).isIptvBackend)) {
                        // The log line is written only when the check actually starts.
                        AppController.log("checkAndAutoSwitchProfile AutoSwitch: " + autoSwitch, false, false, false);
                        // The flag is set before the task starts, so a second run of this case
                        // skips instead of starting a parallel check.
                        ProfileChangeListener.checkInProgress = true;
                        // The listener is passed twice and autoSwitch is passed on. The task is
                        // kept in checkTask.
                        activity.checkTask = new CheckConnectionTask(activity, activity.context, activity, false, autoSwitch, null);
                        // Each check runs on a new single-thread executor whose queue holds one
                        // task.
                        ThreadPoolExecutor checkExecutor = new ThreadPoolExecutor(1, 1, 1L,
                                TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(1, true));
                        activity.checkTask.executeOnExecutor(checkExecutor, null);
                        // shutdown() refuses further tasks but lets the queued check run, after
                        // which the executor's thread ends.
                        checkExecutor.shutdown();
                        // Nothing in this case resets checkInProgress, so later runs skip until
                        // other code clears it.
                        return;
                    }

                    // Of the skip reasons, only loading is logged; the others skip silently.
                    if (AppController.loading) {
                        AppController.log("Skipping check because dialogOpen", false, false, false);
                    }
                } catch (Exception e) {
                    // Exceptions and OutOfMemoryError are caught separately, since an Error is not
                    // an Exception; neither is rethrown.
                    Logger2.logException(e, new StringBuilder("ERROR: Exception in checkAndAutoSwitchProfile "), false, false, false);
                } catch (OutOfMemoryError e) {
                    AppController.log("ERROR: OutOfMemory checkAndAutoSwitchProfile", false, false, false);
                }
                break;
            case 9:
                TvEventRunnable activity1 = (TvEventRunnable) this.target;
                // target is a TvEventRunnable. The toast uses the same style 1 and colour as the
                // other styled toasts in this code.
                AppController.getInstanceWithContext(activity1.activity).showStyledToast(
                        activity1.activity,
                        1,
                        R.color.tv_brand_blue_darker,
                        activity1.activity.getString(R.string.timeshift_active)
                );
                break;
            case 10:
                // target is an ActivityTimerTask whose own target must be a TVVideoActivity.
                ActivityTimerTask answer = (ActivityTimerTask) this.target;
                TVVideoActivity videoActivity = (TVVideoActivity) answer.target;
                EpgEvent2 currentEvent = TVVideoActivity.currentEvent2;
                // Once the current event's end time is past, the event info is refreshed and
                // EVENTLIST_NOW_NEXT is requested. For example an event ending at 20:00 triggers
                // on the first run after 20:00.
                if (currentEvent != null && !currentEvent.isInvalid()) {
                    // currentEvent2 is static and read again here, so the null check below also
                    // covers it being cleared in the meantime.
                    EpgEvent2 event = TVVideoActivity.currentEvent2;
                    Date endTime;
                    // An event with no end time never triggers the refresh.
                    if (event != null && (endTime = event.endTime) != null && endTime.before(new Date())) {
                        AppController.log("Update needed event needs update", false, false, false);
                        // Until currentEvent2 is replaced by an event that has not ended, every
                        // run repeats both calls.
                        videoActivity.showEventInfo(TVVideoActivity.currentEvent2);
                        AppController.getInstanceWithContext(videoActivity).runDeferred("EPG", "EVENTLIST_NOW_NEXT");
                    }
                }
                TVVideoActivity tVVideoActivity1 = (TVVideoActivity)((ActivityTimerTask)target).target;
                // Sleep timers are checked only while busy is set.
                if (tVVideoActivity1.busy)
                {
                    // Both preferences default to empty, which disables that timer.
                    String string = ProfilePreferences.getInstanceFor(tVVideoActivity1).getString2("sleeptimer", "");
                    String v = ProfilePreferences.getInstanceFor(tVVideoActivity1).getString2("sleeptimer_manual", "");
                    // The manual sleep time is a date string in the SQL date format. It fires once
                    // that time has passed, and a value that does not parse is ignored.
                    if (v.length() > 0)
                    {
                        try
                        {
                            // While the stored time stays in the past and busy is set, this fires
                            // again on every run.
                            if (DatabaseHelper.getSqlDateFormat().parse(v).before(new Date()))
                            {
                                // Both sleep-timer checks can fire in the same run, and each posts
                                // its own TvEventRunnable.
                                tVVideoActivity1.runOnUiThread(new TvEventRunnable(tVVideoActivity1, 10));
                            }
                        } catch (ParseException e) {

                        }
                    }

                    // "sleeptimer" is compared after two integer divisions, by 1000 and then by
                    // 60. An empty value or "0" disables it. For example a difference of 1,860,000
                    // gives 31, which fires for settings up to 31. A non-numeric setting throws,
                    // and nothing in this case catches it.
                    if ((string.length() > 0) && (!"0".equals(string)) && (tVVideoActivity1.lastDate != null) && ((((long)((g_2.c() - tVVideoActivity1.lastDate.getTime()) / 1000) / 60) >= Integer.valueOf(string).intValue())))
                    {
                        // A null lastDate skips this check. The difference is counted in whole
                        // minutes, rounded down.
                        tVVideoActivity1.runOnUiThread(new TvEventRunnable(tVVideoActivity1, 10));
                    }
                }
                break;
            case 11:
                // target is an ActivityTimerTask whose target is a TvEventRunnable; that
                // runnable's activity is finished along with mainActivity.
                answer = (ActivityTimerTask)this.target;
                try
                {
                    // The manual timer is cleared first; a past time left here would make case 10
                    // fire again at once. If any step throws, the later steps, including the exit,
                    // are skipped.
                    ProfilePreferences.getInstanceFor(((TvEventRunnable)answer.target).activity).putString("sleeptimer_manual", "");

                    // mainActivity is static. If it is null, the NullPointerException is caught
                    // and the process is not exited.
                    TVVideoActivity.mainActivity.finish();
                    ((TvEventRunnable)answer.target).activity.finish();
                    // System.exit(2) ends the process, so the break below is reached only after an
                    // exception.
                    System.exit(2);
                }
                catch (final Exception e)
                {
                }
                break;
            case 12:
                // This case reads fullscreen but never sets it, so each run calls hideSystemUi
                // again until other code sets the flag.
                tVVideoActivity1 = ((TvEventRunnable)this.target).activity;
                // enterFullscreen runs only when not already fullscreen.
                if (!tVVideoActivity1.fullscreen)
                {
                    AppController.getInstanceWithContext(tVVideoActivity1).hideSystemUi(tVVideoActivity1);
                }
                break;
            case 13:
                // A touch skips exactly one auto-refresh: the flag is reset, and the next run
                // refreshes.
                if (!DreamTimelineTVView.hasTouched)
                {
                    AppController.log("Timeline Autorefresh triggered", false, false, false);
                    // target is an ActivityTimerTask wrapping the TimelineActivity. With no
                    // timelineView yet, nothing moves.
                    TimelineActivity timelineActivity = (TimelineActivity)((ActivityTimerTask)this.target).target;
                    DreamTimelineTVView timelineView = timelineActivity.timelineView;
                    int width;
                    if (timelineView != null)
                    {
                        // viewDate is replaced with the current time before the shift, so any
                        // earlier scrolling is discarded.
                        timelineView.viewDate = Calendar.getInstance();
                        // For example, a 1920 window with channelWidth 320 gives 800, so the
                        // calendar moves back 80 minutes.
                        width = (AppController.getInstanceWithContext((Context) timelineView.contextRef.get()).getWindowWidth() - DreamTimelineTVView.channelWidth) / 2;
                        // width / 10 is integer division. A window narrower than channelWidth
                        // gives a negative width that moves the date forward: 300 and 320 give
                        // -10, and the date moves one minute later.
                        timelineView.viewDate.add(Calendar.MINUTE, -(width / 10));
                        timelineView.setCurrentDate(timelineView.viewDate);
                    }
                }
                else
                {
                    // The touch flag is static, so a touch in any timeline TV view skips the next
                    // refresh.
                    DreamTimelineTVView.hasTouched = false;
                }
                break;
            case 14:
                // This is the same logcat loop as extractTeletext, but for subtitle lines, using
                // IdQueue's lists as the stop signal.
                long threadId = g_2.c();
                // As in extractTeletext, the id is the start time in milliseconds, and it is not
                // removed from pendingIds here.
                IdQueue.pendingIds.add(threadId);

                // target must be a Context; it selects the AppController that receives each line.
                Context context = (Context)this.target;
                CopyOnWriteArrayList<Long> flushedIds = IdQueue.flushedIds;

                // The pages seen are recorded in order and are local to this run.
                CopyOnWriteArrayList<Integer> foundSubtitles = new CopyOnWriteArrayList<Integer>();

                Process process = null;
                BufferedReader reader = null;
                try
                {
                    AppController.log("Start LogCat [Teletext Subtitles]", false, false, false);

                    try
                    {
                        ProcessBuilder processBuilder = new ProcessBuilder();
                        final String[] options = new String[] {"logcat", "-c"};
                        processBuilder.command(options).redirectErrorStream(true).start();
                    }
                    catch (Exception ex)
                    {

                    }

                    // Unlike extractTeletext, there is no timestamp check, so lines left in the
                    // buffer when clearing fails are forwarded again.
                    process = Runtime.getRuntime().exec("logcat d TLX:V *:S");

                    reader =
                            new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));

                    String line = reader.readLine();
                    while (!flushedIds.contains(threadId))
                    {
                        if ((line != null) && (line.contains("telx: [")))
                        {
                            // From here the line starts at the marker, so the first [ and ] are
                            // the page header.
                            line = line.substring(line.indexOf("telx: ["));
                            // A trailing "#" is dropped, then "#" separates parts. The first
                            // non-blank part becomes line one and the rest are joined with spaces
                            // into line two. For example "telx: [150]A#B#C" becomes "telx:
                            // [150]A\nB C", and the bracket parsing below leaves "A\nB C" for page
                            // 150.
                            if (line.endsWith("#")) {
                                line = line.substring(0, line.length() - 1);
                            }

                            if (line.contains("#")) {
                                // Join the non-empty parts into at most two text lines
                                String part1 = "";
                                String part2 = "";

                                // split drops trailing empty strings, and blank parts are skipped
                                // by the trim check.
                                String[] parts = line.split("#");
                                for (String part: parts) {
                                    if (part.trim().length() > 0)
                                    {
                                        if (part1.length() == 0) {
                                            part1 = part;
                                        } else
                                        if (part2.length() == 0) {
                                            part2 = part;
                                        } else {
                                            part2 = part2 + " " + part;
                                        }
                                    }
                                }

                                // A first part of one character or less empties line one, though a
                                // second part still brings it back.
                                if (part1.length() > 1) {
                                    line = part1;
                                } else {
                                    line = "";
                                }

                                if (part2.length() > 1) {
                                    line = part1 + "\n" + part2;
                                }
                            }

                            int page = -1;
                            if (line.contains("]")) {
                                if (line.contains("[")) {
                                    // The page is the text before the first "|" inside the
                                    // brackets. A non-numeric value throws into the outer catch
                                    // and ends this run.
                                    String sPage = line.substring(line.indexOf("[") + 1, line.indexOf("]"));
                                    if (sPage.contains("|")) {
                                        sPage = sPage.substring(0, sPage.indexOf("|"));
                                        // Integer.parseInt rejects spaces, so a header such as [
                                        // 150] throws and ends the run.
                                        page = Integer.parseInt(sPage);
                                    } else {
                                        page = Integer.parseInt(sPage);
                                    }
                                }
                                // Everything after the first ] is the text sent on. A line with no
                                // ] is sent whole, with page -1.
                                line = line.substring(line.indexOf("]") + 1);
                            }

                            if ((page != -1) && (!foundSubtitles.contains(page)))
                            {
                                // Pages are added once, in the order first seen, so size() counts
                                // distinct pages.
                                foundSubtitles.add(page);
                            }

                            // A line is forwarded while it has no page number or only one page has
                            // been seen so far. Once several pages have been seen, a line passes
                            // only if page 153 has been seen and the line is from another page.
                            if ((page == -1) || (foundSubtitles.size() == 1))
                            {
                                // For example, while page 150 is the only page seen, its lines
                                // pass. Once 153 appears too, 153's lines stop and 150's lines
                                // pass. With 150 and 160 but no 153, no line with a page passes.
                                AppController.getInstanceWithContext(context).runDeferred(line, "SUBTITLE_AVAILABLE");
                            }
                            else
                                if (foundSubtitles.contains(153) && (page != 153))
                                {
                                    // flushedIds is shared and may change during parsing, so a
                                    // stop request made meanwhile suppresses this line.
                                    if (!flushedIds.contains(threadId))
                                    {
                                        AppController.getInstanceWithContext(context).runDeferred(line, "SUBTITLE_AVAILABLE");
                                    }
                                }
                        }
                        if (reader.ready())
                            line = reader.readLine();
                        else
                            line = null;
                    }
                }
                catch (Exception ex)
                {
                    AppController.logException("Subtitle: Exception in extractTeletextSubtitlesFromLogCat", ex);
                }
                finally
                {
                    try {
                        if (reader != null) {
                            reader.close();
                        }

                        if (process != null)
                        {
                            process.destroy();
                        }
                    } catch (Exception ex2) {
                        AppController.logException("Subtitle: Exception in extractTeletextSubtitlesFromLogCat close", ex2);
                    }
                }

                // flushedIds keeps the id until here, after the process has been destroyed.
                flushedIds.remove(threadId);
                break;
            // target is a map entry whose value is a CheckBox, and only focus is requested.
            case 15:
                ((CheckBox) ((Map.Entry<String, CheckBox>) target).getValue()).requestFocus();
                return;
            case 16:
                // Builds the location tree and marks the entry matching selectedPath, using id 0
                // when none matches. Nothing happens without a contentView, and any exception
                // leaves the dialog without a tree.
                RecordingPathSelectDialog rdialog = (RecordingPathSelectDialog) target;
                AndroidTreeView tView = null;
                try {
                    if (rdialog.contentView != null) {
                        View treeContainer = rdialog.contentView.findViewById(R.id.treecontainer);
                        TreeNode root = TreeNode.root();
                        // defaultPath and defaultName are handed to addLocationNode for each
                        // top-level entry, along with the selected id.
                        String defaultPath = AppController.getInstanceWithContext(rdialog.getHostActivity()).getMovieDir(true);
                        String defaultName = rdialog.getHostActivity().getString(R.string.location_default);
                        LocationEntry selectedEntry = LocationTree.findNode(rdialog.selectedPath, rdialog.treeManager.tree);
                        int selectedId;
                        if (selectedEntry != null) {
                            selectedId = selectedEntry.id;
                        } else {
                            selectedId = 0;
                        }
                        for (LocationEntry entry : (List<LocationEntry>) rdialog.treeManager.tree) {
                            // Top-level entries are added in tree order, each with the same
                            // default path, default name and selected id.
                            rdialog.addLocationNode(entry, root, treeContainer, defaultPath, defaultName, true, selectedId);
                        }

                        tView = new AndroidTreeView(rdialog.getHostActivity(), root);
                        tView.setDefaultAnimation(false);
                        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                        tView.setDefaultViewHolder(IconTreeItemHolderDialog.class);
                        // Clicks on any node go to the dialog's clickListener. Auto-toggle makes a
                        // click also expand or collapse that node.
                        tView.setDefaultNodeClickListener(rdialog.clickListener);

                        tView.setUseAutoToggle(true);

                        // This is the same view as treeContainer and must be a RelativeLayout.
                        RelativeLayout treeLayout = (RelativeLayout) rdialog.contentView.findViewById(R.id.treecontainer);
                        treeLayout.addView(tView.getView());

                        if (rdialog.selectedNode != null)
                        {
                            // Parents are expanded only when the dialog holds a selectedNode at
                            // this point.
                            rdialog.treeManager.expandParents(tView, rdialog.selectedNode);
                        }
                    }
                } catch (Exception ex) {

                }
                break;
            case 17:
                TagEditorDialog dialog = (TagEditorDialog) target;
                // The list must not be null, or the loop throws NullPointerException.
                ArrayList<Tag> tags = AppController.getInstanceWithContext(dialog.getHostActivity()).getTags();

                // Rows are appended in the order getTags() returns, and existing tagRows are kept.
                for (Tag item : tags) {
                    // addTagRow is static and takes the dialog; each returned row is kept in
                    // tagRows.
                    dialog.tagRows.add(TagEditorDialog.addTagRow(dialog, item.name));
                }
                break;
            case 18:
                // target must be a DreamMagazineView. Both offsets are static, so they are shared
                // by all magazine views.
                DreamMagazineView view10 = (DreamMagazineView) this.target;
                if (view10.scroller.computeScrollOffset()) {
                    if (view10.lastScrollDirection == 0) {
                        // For currX 120, shiftX becomes -120. A negative currX would give a
                        // positive shift, which is clamped to 0.
                        DreamMagazineView.shiftX = (view10.scroller.getCurrX() * -1);
                        // The horizontal offset is never positive; the vertical offset has no such
                        // limit.
                        if (DreamMagazineView.shiftX > 0) {
                            DreamMagazineView.shiftX = 0;
                        }
                    } else if (view10.lastScrollDirection == 1) {
                        DreamMagazineView.shiftY = view10.scroller.getCurrY() * -1;
                    }

                    ViewCompat.postInvalidateOnAnimation(view10);
                    view10.postDelayed(this, 10L);
                }
                return;
            case 19:
                DreamTimelineView view14 = (DreamTimelineView) this.target;
                if (view14.scroller.computeScrollOffset()) {
                    // buildTimers selects the axis here, 0 for horizontal and 1 for vertical. Any
                    // other value changes no offset, but the loop still reposts while scrolling.
                    if (view14.lastDirection == 0) {
                        // scrollX belongs to this view, unlike shiftY, which is static.
                        view14.scrollX = view14.scroller.getCurrX() * -1;
                    } else if (view14.lastDirection == 1) {
                        DreamTimelineView.shiftY = view14.scroller.getCurrY() * -1;
                    }

                    ViewCompat.postInvalidateOnAnimation(view14);
                    view14.postDelayed(this, 10L);
                }
                return;
            case 20:
            case 21:
            case 24:
            default:
                extractTeletext();
                return;
            case 22:
                ((ProgramDetailsFragment) target).startEntranceTransition();
                return;
            case 23:
                ((SleepTimerClickListener2) target).fragment.updateSleepTimerState();
                return;
            case 25:
                long currentTime = g_2.c();
                SubtitleHider host = ((SubtitleHider) target);
                BasePlayerActivity activity14;

                // host.owner must be a SubtitleHost. Its paused field is the player activity whose
                // lastTimestamp and subtitle layout are used.
                activity14 = ((SubtitleHost) host.owner).paused;
                // Subtitles are hidden only when at least host.delay has passed between
                // lastTimestamp and g_2.c(). Nothing here schedules another check.
                if (currentTime - activity14.lastTimestamp >= host.delay) {
                    // With delay 3000 and lastTimestamp 10,000, the layout stays visible at 12,500
                    // and is hidden from 13,000 on.
                    activity14.findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
                }
                return;
            case 26:
                // target is an OverlayOwner. Both ids must exist under root, or findViewById
                // returns null and setBackground throws.
                OverlayOwner swapper = (OverlayOwner) this.target;
                // The same background object is set on both views.
                swapper.root.findViewById(swapper.firstViewId).setBackground(swapper.drawable);
                swapper.root.findViewById(swapper.secondViewId).setBackground(swapper.drawable);
                return;
            case 27:
                AnimationCanceller canceller = ((AnimationCanceller) this.target);
                // Both views are hidden before the animator is cancelled.
                canceller.firstView.setVisibility(View.GONE);
                canceller.secondView.setVisibility(View.GONE);
                // Animator.cancel() calls the listeners' cancel and end callbacks, which therefore
                // find both views already GONE.
                canceller.animator.cancel();
                return;
        }
    }
}
