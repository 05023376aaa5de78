/*
 * Loads the EPG events of one service page by page from a database cursor and binds them into
 * RecyclerView rows. queryCursor picks the query, createPageInfo resolves the column indexes once
 * per cursor, and readEvent uses them to build one EpgEvent2 per row. onBindViewHolder fills two
 * row layouts: a large one, recognised by a missing left table, and a compact one with a progress
 * row, stream button, day label and separator. currentTime is set at construction and again in
 * scrollTo, and every bind measures progress against it. primeTimeMinute, read from preferences,
 * decides which rows get the prime-time background.
 */
package app.epg.single;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseHelper;
import app.epg.list.BaseListListener;
import app.epg.list.ColumnIndices;
import app.epg.list.EpgListAdapter;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.task.DataUpdateTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Adapter for EPG Single Mode service view.
 * Displays programs for a single service with date headers.
 */
public final class EpgSingleAdapter extends EpgListAdapter {

    /**
     * The parent Activity, used for preference reads and string lookups; row inflation uses the
     * base class's activity instead.
     */
    private final Context context;
    private final int itemLayoutId;

    /**
     * The service whose events are listed: it supplies the service ref for the query and the
     * channel name and ref stamped on every event read; when null, rows show the event summary
     * instead of the description.
     */
    public final Service2 bouquet;
    /**
     * Its title filters the IPTV timeline query, and getBouquet returns it.
     */
    private final Bouquet serviceInfo;
    private final String noDescription;
    private final boolean showProgress;
    /**
     * Compact rows get a progress bar 150 dp narrower than the window, while large rows use the
     * full window width.
     */
    private final int progressWidthSmall;
    private final int progressWidthLarge;

    /**
     * Prime time as minutes since midnight, defaulting to 20*60+15 = 1215 (20:15) until the
     * preference overrides it.
     */
    private int primeTimeMinute;
    /**
     * The reference time for progress bars, taken from server time; it changes only here and in
     * scrollTo, not on each bind.
     */
    private Date currentTime;
    private final boolean showStreamButton;

    public EpgSingleAdapter(Activity parent, int layout,
                            Activity context, Service2 bqService, Bouquet service,
                            EpgSingleFragment2 fragment, RecyclerView list,
                            ItemDiffCallback listener, boolean showMovies,
                            BaseListListener callback, int mode) {

        super(context, fragment, list, listener, callback, mode);

        primeTimeMinute = 20 * 60 + 15;
        list.getId();
        // Key under which scrollTo saves the list position.
        filter = "EPGSingle";

        bouquet = bqService;
        serviceInfo = service;
        this.context = parent;
        this.itemLayoutId = layout;
        this.noDescription = parent.getString(R.string.no_desc);
        this.showProgress = ProfilePreferences.getInstanceFor(parent)
            .getBoolean2("check_show_progress", true);
        this.showStreamButton = ProfilePreferences.getInstanceFor(parent)
            .getBoolean2("show_stream_button", true);
        this.currentTime = AppController.getServerTime();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(currentTime);
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);

        // Only the hour and minute of the stored epoch value count, read in the default time zone;
        // a stored time of 21:30 gives 21*60+30 = 1290, and 0 or less keeps 1215.
        long primeTimeMs = ProfilePreferences.getInstanceFor(parent).getLong2("prime_time", 0);
        if (primeTimeMs > 0) {
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(primeTimeMs);
            primeTimeMinute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        }

        progressWidthSmall = AppController.getInstance().getWindowWidth() - AppController.dpToPx(150);
        progressWidthLarge = AppController.getInstance().getWindowWidth();

        reloadAtVisible(null, null, showMovies);
    }

    @Override
    public Cursor queryCursor() {
        Cursor cursor;
        // When alarmsSet is true, events come from the IPTV timeline for this single service; the
        // window is built from the device clock, not from the server time used for progress.
        if (AppController.getInstanceWithContext(context).alarmsSet) {
            DatabaseHelper database = AppController.getInstanceWithContext(activity).database;
            String serviceRef = bouquet.getServiceRef();
            String bouquetTitle = serviceInfo.title;
            // Events from 12 hours before now to 12 hours after now
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, -12);
            Date from = calendar.getTime();
            // Adding 24 hours to the -12 hour point gives now+12h: at 14:00 the window runs from
            // 02:00 today to 02:00 tomorrow, ordered by start.
            calendar.add(Calendar.HOUR_OF_DAY, 24);
            cursor = database.getCursorIPTVEPGTimeline(from, calendar.getTime(), bouquetTitle,
                Collections.singletonList(serviceRef), "start");
        } else {
            // Otherwise the bouquet timeline query runs for this service and bouquet, with all
            // five flags false.
            cursor = AppController.getInstanceWithContext(activity).database.getCursorEPGTimeline2Bouquet(bouquet, serviceInfo, false, false, false, false, false);
        }
        return cursor;
    }

    @Override
    public int getPageSize() {
        // largeGrid, from the base class, selects 80 rows per page instead of 50.
        return largeGrid ? 80 : 50;
    }

    @Override
    public Service2 getCurrentService() {
        return bouquet;
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public boolean bothNull(EpgEvent2 e1, EpgEvent2 e2) {
        // Rows match when the base check holds or when channel id, event id, timer state and title
        // all agree, so a timer change makes a row differ; a null title on the first event never
        // matches by the second test.
        return super.bothNull(e1, e2) || (e1.getChannelId() == e2.getChannelId()
            && e1.getTitle() != null && e1.getTitle().equals(e2.getTitle())
            && e1.getEventId() == e2.getEventId()
            && e1.timerState == e2.timerState);
    }

    @Override
    public void scrollTo(int position) {
        // Pages are cleared first so the reload below refetches them; currentTime is refreshed
        // before the reload so the rebound rows measure progress against the new time.
        clearPages(position);

        if (listener != null) {
            DreamFragment.savePosition(recyclerView, filter);
        }

        currentTime = AppController.getServerTime();

        reloadAtVisible(null, null, false);
    }

    @Override
    public void onPageLoaded(int rangeStart, List<EpgEvent2> result) {
        // Only the first page (rangeStart 0) can queue a background EPG update, and only while the
        // "smart_update" preference is on; the task name falls back to an empty path when bouquet
        // is null.
        if ((rangeStart == 0) && ProfilePreferences.getInstanceFor(context).getBoolean2("smart_update", true)) {
            TaskManager.getInstanceForContext(context).addTask(new DataUpdateTask("EPG Update " + (bouquet != null ? bouquet.path : ""), TaskPriority.BACKGROUND, bouquet, false, false, false, true, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, int i) {
        EventViewHolder epgvh = (EventViewHolder) viewholder;
        EpgEvent2 epgEvent = getEventAt(i, true);

        // Placeholder rows are blanked and their progress bar and mini movie button hidden, then
        // the method returns before any listener or selection background is set; each view is
        // null-checked because the two layouts differ.
        if (epgEvent.placeholder) {
            if (epgvh.eventName != null) epgvh.eventName.setText("");
            if (epgvh.eventTime != null) epgvh.eventTime.setText("");
            if (epgvh.eventDate != null) epgvh.eventDate.setText("");
            if (epgvh.dayLabel != null) epgvh.dayLabel.setText("");
            if (epgvh.eventDetails != null) epgvh.eventDetails.setText("");
            if (epgvh.progressBar != null) epgvh.progressBar.setVisibility(View.GONE);
            if (epgvh.movieMiniButton != null) epgvh.movieMiniButton.setVisibility(View.GONE);
            return;
        }

        // The two getters' results are applied as sp text sizes for name and details; -1 keeps the
        // sizes from the layout.
        if (getIconForListType() != -1) {
            epgvh.eventName.setTextSize(TypedValue.COMPLEX_UNIT_SP, getIconForListType());
            epgvh.eventDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTimerModeIcon());
        }

        String item;
        if (epgEvent.getTitle() == null) {
            item = "";
        } else {
            item = epgEvent.getTitle();
        }
        // A title of "*****" marks a row with no EPG data yet: it shows waiting texts and a
        // refresh button bound to the channel found by the event's service ref.
        boolean dummy = "*****".equals(item);

        // The large layout is recognised by the absence of leftTable.
        boolean largeLayout = epgvh.leftTable == null;
        boolean showStreamButton = this.showStreamButton;

        ImageButton timerIcon = epgvh.timerButton;
        TextView eventName = epgvh.eventName;
        ImageButton movieLargeButton = epgvh.movieMiniButton;
        TextView eventDetails = epgvh.eventDetails;
        TextView eventTime = epgvh.eventTime;
        View streamButton = epgvh.streamButton;
        TextView eventDate = epgvh.eventDate;

        if (dummy) {
            eventDate.setText("");
            if (eventTime != null) {
                eventTime.setText("");
            }
            eventDetails.setText(R.string.waiting_on_update);
            movieLargeButton.setVisibility(View.GONE);
            eventName.setText(R.string.no_epg_data_dummy);
            bindRefreshButton(timerIcon, AppController.getInstanceWithContext(activity).findChannel(null, epgEvent.getServiceRef()));
        } else {
            if (largeLayout) {
                eventDate.setVisibility(View.VISIBLE);
            } else {
                epgvh.leftTable.setVisibility(View.VISIBLE);
            }
            eventName.setText(item);

            // Description and extended description are combined with a limit of 1500 in the large
            // layout or 300 in the compact one; an empty result becomes the no-description string.
            String desc = AppController.joinTruncated(epgEvent.description, epgEvent.descriptionExtended, largeLayout ? 1500 : 300);
            if (desc.length() == 0) desc = noDescription;

            // With no service, the summary is shown and desc is not used.
            if (bouquet != null) {
                eventDetails.setText(desc);
            } else {
                eventDetails.setText(epgEvent.getSummary());
            }

            // Any exception in date formatting, progress or day labels blanks the date and time
            // fields, and binding goes on with the icons and listeners below.
            try {
                Date startDate = epgEvent.startTime;
                Date endDate = epgEvent.endTime;
                String fromStr = DatabaseHelper.getDateFormat().format(startDate);

                // The large layout puts the time and date in one field, while the compact one
                // splits the time into eventTime and the date into eventDate.
                if (largeLayout) {
                    eventDate.setText(fromStr + " " + AppController.getInstanceWithContext(context).formatDate(startDate, false, false, false, true, false));
                } else {
                    if (eventTime != null) {
                        eventTime.setText(fromStr);
                    }
                    eventDate.setText(AppController.getInstanceWithContext(context).formatDate(startDate, true, false, true, false, false, true));
                }

                if (streamButton != null) {
                    // Hidden by default; only a running event in the compact layout shows it
                    // again, and only when the preference allows.
                    streamButton.setVisibility(View.GONE);
                }

                View row = epgvh.progressRow;
                ProgressBar bar = epgvh.progressBar;

                // The progress bar appears only while the preference is on and currentTime falls
                // within the event.
                if (showProgress && isBetween(currentTime, startDate, endDate)) {
                    // Duration is in seconds, so 5400 gives a maximum of 90; progress is
                    // minutesBetween(start, currentTime), e.g. 45 for a 20:15 start at 21:00.
                    int durationMin = (epgEvent.duration) / 60;

                    if (startDate != null && endDate != null) {
                        // A failure while sizing the bar is swallowed, so the visibility changes
                        // below still take place.
                        try {
                            bar.setMax(durationMin);
                            bar.setProgress(minutesBetween(startDate, currentTime));
                            if (largeLayout) {
                                bar.getLayoutParams().width = progressWidthLarge;
                            } else {
                                bar.getLayoutParams().width = progressWidthSmall;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (largeLayout) {
                        bar.setVisibility(View.VISIBLE);
                    } else {
                        row.setVisibility(View.VISIBLE);
                        if (showStreamButton && streamButton != null) {
                            streamButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (largeLayout) {
                        bar.setVisibility(View.GONE);
                    } else {
                        row.setVisibility(View.GONE);
                    }
                }

                // The row after a day-crossing event shows the date label. The previous position
                // is checked directly, so the label does not depend on bind order.
                TextView dayLabel = epgvh.dayLabel;
                // Only compact rows have a day label: it shows this row's start date when the
                // previous row's event crosses a day, and it is hidden after a placeholder or at
                // position 0.
                if (dayLabel != null && !largeLayout) {
                    EpgEvent2 previous = i > 0 ? getEventAt(i - 1, true) : null;
                    if (previous == null || previous.placeholder || !crossesDay(previous)) {
                        dayLabel.setVisibility(View.GONE);
                    } else {
                        dayLabel.setText(AppController.getInstanceWithContext(context).formatDate(startDate, false, false, false, false, true));
                        dayLabel.setVisibility(View.VISIBLE);
                    }

                    // The separator sits on the row of the event that crosses the day, one row
                    // above the label it triggers.
                    epgvh.daySeparator.setVisibility(crossesDay(epgEvent) ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                if (!largeLayout && eventTime != null) {
                    eventTime.setText("");
                }
                eventDate.setText("");
            }

            // The movie icon needs movieFlag 1 and the showMovies setting from the base class.
            boolean showMovieIcon = epgEvent.movieFlag == 1 && showMovies;

            bindTimerIconAlt(timerIcon, epgEvent, epgEvent.timerState, showMovieIcon);

            if (largeLayout) {
                // Large rows use movieButton, and compact rows the view from movieMiniButton.
                bindMovieButton(epgvh.movieButton, showMovieIcon, epgEvent);
            } else {
                bindMovieButton(movieLargeButton, showMovieIcon, epgEvent);
            }

            View itemView = viewholder.itemView;
            boolean noInfoButton = false;
            setClickListeners(itemView, epgEvent, noInfoButton);
        }

        // Applied to both dummy and normal rows; placeholders returned earlier.
        updateSelectionBackground(viewholder.itemView, epgEvent);

        // The click listener goes only on a stream button that is visible at this point.
        if (showStreamButton && streamButton != null && streamButton.getVisibility() == View.VISIBLE) {
            View btn = streamButton;
            btn.setOnClickListener(new EventClickListener(this, epgEvent));
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated from the layout id given to the constructor, without attaching them to
        // the parent.
        View v = LayoutInflater.from(activity).inflate(itemLayoutId, viewGroup, false);
        return new EventViewHolder(v);
    }

    @Override
    public Bouquet getBouquet() {
        return serviceInfo;
    }

    @Override
    public int getMenuRes() {
        return R.menu.menu_actionbar_baseepg;
    }

    @Override
    public Drawable getBackgroundFor(EpgEvent2 epgEvent) {
        if (epgEvent != null) {
            Date eventStart = epgEvent.startTime;
            Date eventEnd = epgEvent.endTime;
            boolean isPrimeEvent;

            if (eventStart == null || eventEnd == null) {
                isPrimeEvent = false;
            } else {
                // An event is prime when it starts at or before prime time and ends after it, or
                // wraps past midnight; with 1215: 20:00–21:00 gives 1200 ≤ 1215 and 1260 > 1215,
                // so it is prime, while 19:00–00:30 is prime only by the wrap test (0 < 19).
                isPrimeEvent = eventStart.getHours() * 60 + eventStart.getMinutes() <= primeTimeMinute && (eventEnd.getHours() * 60 + eventEnd.getMinutes() > primeTimeMinute || eventEnd.getHours() < eventStart.getHours());
            }

            if (isPrimeEvent) {
                // Non-prime events and null input get no background (null).
                return AppController.getInstanceWithContext(null).getDrawableFromAttr(R.attr.list_prime);
            }
        }
        return null;
    }

    @Override
    public int getEmptyTextResId() {
        return R.string.no_data_epgsingle;
    }

    /**
     * True when start and end fall on different weekdays (getDay) or the end is exactly 00:00,
     * e.g. 23:00 Monday to 01:00 Tuesday; an event missing either time never crosses.
     */
    private static boolean crossesDay(EpgEvent2 ev) {
        Date s = ev.startTime;
        Date e = ev.endTime;
        return s != null && e != null
            && ((s.getDay() != e.getDay()) || (e.getHours() == 0 && e.getMinutes() == 0));
    }

    @Override
    public EpgEvent2 readEvent(Cursor cursor, ColumnIndices columnIndexes) {
        EpgEvent2 ev = new EpgEvent2();
        EpgColumnIndexes info = (EpgColumnIndexes) columnIndexes;
        ev.currentTimeText = cursor.getString(info.currentTimeIndex);

        ev.setTitle(cursor.getString(info.titleIndex));
        ev.setDescription(cursor.getString(info.descriptionIndex));
        ev.setDescriptionExtended(cursor.getString(info.descriptionExtendedIndex));
        ev.eventIdText = cursor.getString(info.eventIdIndex);
        ev.subtitle = null;
        ev.movieFlag = cursor.getInt(info.movieIndex);
        ev.timerState = cursor.getInt(info.timerIndex);
        ev.genre = cursor.getInt(info.genreIndex);

        if (bouquet != null) {
            ev.setChannelName(bouquet.path);
            ev.setServiceRef(bouquet.getServiceRef());
        }

        // An unparsable start or end is skipped and the time stays unset, so the bind code sees a
        // null date and shows no progress or day marks for it.
        try {
            ev.setStartTime(parseDate(cursor.getString(info.startIndex)));
        } catch (ParseException e) {
        }
        ev.setDuration(cursor.getString(info.durationIndex));
        try {
            ev.setEndTime(parseDate(cursor.getString(info.endIndex)));
        } catch (ParseException e) {
        }
        // Computed last, after both times and the duration string are set.
        ev.setDurationMinutes(ev.computeDurationMinutes());
        return ev;
    }

    @Override
    public ColumnIndices createPageInfo(Cursor cursor) {
        EpgColumnIndexes info = new EpgColumnIndexes();
        cursor.getColumnIndexOrThrow("_id");
        info.titleIndex = cursor.getColumnIndexOrThrow("title");
        info.startIndex = cursor.getColumnIndexOrThrow("start");
        info.endIndex = cursor.getColumnIndexOrThrow("end");
        cursor.getColumnIndexOrThrow("serviceref");
        info.durationIndex = cursor.getColumnIndexOrThrow("duration");
        cursor.getColumnIndexOrThrow("servicename");
        info.descriptionIndex = cursor.getColumnIndexOrThrow("description");
        info.descriptionExtendedIndex = cursor.getColumnIndexOrThrow("description_extended");
        info.currentTimeIndex = cursor.getColumnIndexOrThrow("currenttime");
        info.eventIdIndex = cursor.getColumnIndexOrThrow("eventid");
        info.movieIndex = cursor.getColumnIndexOrThrow("movie");
        info.timerIndex = cursor.getColumnIndexOrThrow("timer");
        info.genreIndex = cursor.getColumnIndexOrThrow("genre");
        return info;
    }
}
