/*
 * Builds and binds the rows of an EPG overview list for one bouquet, and the RecyclerView id picks
 * which time is shown: 0 a window of the next four hours, 1 prime time, 2 the current minute, and
 * higher values an overview entry. queryCursor runs the query, records the slot time in
 * slotCalendar and notes marker rows. createPageInfo and readEvent turn cursor rows into EpgEvent2
 * objects, and onBindViewHolder fills each row. onPageLoaded copies slotCalendar into currentDay
 * and, with smart_update on, queues background updates for services without EPG text. isAtEnd
 * compares the clock with currentDay to report that the list no longer matches the present.
 */
package app.epg;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseHelper;
import app.epg.list.BaseListListener;
import app.epg.list.ColumnIndices;
import app.epg.list.EpgListAdapter;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.OverviewEntry;
import app.model2.Service2;
import app.task.DataUpdateTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;
import app.util.DateUtils;

import de.zenrotec.dvbc.tv.player.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

public final class EpgNowListAdapter extends EpgListAdapter {

    public final Bouquet bouquet;
    public final Activity hostActivity;
    /**
     * Id of the RecyclerView, used throughout as the list type: 0 is the four-hour window, 1 prime
     * time, 2 now, and anything above 2 is an index into the overview entries.
     */
    public final int listViewId;
    /**
     * Holds service references already queued for a background EPG update; entries are only added,
     * so each service is queued at most once for the life of this adapter.
     */
    public final java.util.ArrayList updatingEventIds = new java.util.ArrayList();
    public final String afterText;
    public final String noEpgText;
    public final String noEpgDummyText;
    public final String minutesShortText;
    public final String oclockText;
    public final String noDescText;
    /**
     * Window width, applied as the width of marker text.
     */
    public final int titleWidth;
    public final RecyclerView recyclerView;
    /**
     * Read once at construction; when false, rows without EPG get a refresh button instead of
     * waiting for an automatic update.
     */
    public final boolean smartUpdate;
    // Positions of rows that are not counted when numbering channels
    public java.util.ArrayList skippedRowIndexes = null;
    /**
     * Time the list represents, rewritten by every queryCursor call; onPageLoaded copies it into
     * currentDay, which isAtEnd checks against the clock.
     */
    public Calendar slotCalendar;
    public boolean showAfter;
    public boolean showProgress;
    public boolean showChannelNumber;
    public boolean showChannelName;
    public int piconSize;
    public boolean showStreamButton = true;
    /**
     * Server time of the latest load; it decides which events count as running for progress bars
     * and stream buttons.
     */
    public java.util.Date lastUpdateTime;
    public final int itemLayoutId = R.layout.listitem_event;

    public EpgNowListAdapter(Activity activity, EpgFragment presenter,
                             RecyclerView recyclerView,
                             Bouquet bouquet, StatusHolder status, boolean reset,
                             BaseListListener listener, int listId) {
        super(activity, presenter, recyclerView, status, listener, listId);
        this.filter = "EPGNow";
        this.bouquet = bouquet;
        this.hostActivity = activity;

        titleWidth = AppController.getInstance().getWindowWidth();

        noEpgText = activity.getString(R.string.no_epg_data);
        noEpgDummyText = activity.getString(R.string.no_epg_data_dummy);
        int afterResId = R.string.after2;
        afterText = activity.getString(afterResId);
        oclockText = activity.getString(R.string.oclock);
        minutesShortText = activity.getString(R.string.minutes_short);
        noDescText = activity.getString(R.string.no_desc);

        ProfilePreferences prefs = ProfilePreferences.getInstanceFor(activity);

        showAfter = prefs.getBoolean2("check_show_after", true);
        showProgress = prefs.getBoolean2("check_show_progress", true);
        showChannelNumber = prefs.getBoolean2("show_channel_number", false);

        showChannelName = prefs.getBoolean2("show_channel_name", false);
        piconSize = prefs.getIntegerValue(0, "picon_size");
        boolean cacheFlag = DreamFragment.invalidateCache;

        showStreamButton = ProfilePreferences.getInstanceFor(null).getBoolean2("show_stream_button", true);

        lastUpdateTime = AppController.getServerTime();
        smartUpdate = prefs.getBoolean2("smart_update", true);

        this.listViewId = recyclerView.getId();
        this.recyclerView = recyclerView;

        // Loading starts last so that every field above is already set.
        reloadAtVisible(bouquet, null, reset);
    }

    /**
     * Returns the cursor for the list type in listViewId and sets slotCalendar as a side effect.
     * When channel numbers are shown it also rebuilds skippedRowIndexes. A negative id yields a
     * null cursor.
     */
    @Override
    public final Cursor queryCursor() {
        int listId = listViewId;
        Cursor cursor;
        Activity context = activity;
        Bouquet bqt = bouquet;

        Calendar cal = null;
        boolean filterFlag;

        // Window mode: seconds are zeroed (field 13 is SECOND) and the end is four hours later
        // (field 11 is HOUR_OF_DAY); e.g. 18:42:37 gives 18:42:00 to 22:42:00.
        if (listId == 0) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(13, 0);
            Date startDate = calendar.getTime();
            calendar.add(11, 4);
            Date endDate = calendar.getTime();

            DatabaseHelper db = AppController.getInstanceWithContext(context).database;

            // bqid is the bouquet's position in the controller's bouquet list, found by matching
            // ids; if no id matches, the index ends equal to the list size.
            int bouquetIndex = 0;
            java.util.List<Bouquet> bouquets = AppController.getInstanceWithContext(db.context).getBouquets();
            Iterator iterator = bouquets.iterator();

            while (iterator.hasNext()) {
                EpgEvent2 bq = (Bouquet) iterator.next();
                if (bqt.id.equals(bq.id)) {
                    break;
                }
                bouquetIndex++;
            }

            // With check_soon_all_bqs on, the bouquet condition is left out and events from every
            // bouquet qualify.
            filterFlag = ProfilePreferences.getInstance().getBoolean2("check_soon_all_bqs", false);
            String dateFilter = "(start >= \"" + DatabaseHelper.getSqlDateFormat().format(startDate) + "\" AND end < \"" + DatabaseHelper.getSqlDateFormat().format(endDate) + "\")";
            if (!filterFlag) {
                dateFilter += " AND bqid=" + bouquetIndex + " ";
            }
            // The inner query groups by serviceref with MIN(start), and SQLite takes the bare
            // eventid from the row that holds that minimum. The join therefore keeps each
            // service's earliest event in the window, and the results are ordered by start time.
            String sql = "SELECT * FROM view_events_overview v INNER JOIN ( SELECT MIN(start) AS mindate, eventid FROM view_events_overview  WHERE " + dateFilter + " GROUP BY serviceref) j ON v.eventid = j.eventid WHERE " + dateFilter + " GROUP BY v.eventid ORDER BY v.start ASC,_id";
            cursor = db.database.rawQuery(sql, null);

            AppController.getInstanceWithContext(context).database.getClass();
            int startIdx = cursor.getColumnIndex("start");
            cursor.moveToFirst();
            int i = 0;
            String earliestStart = null;

            // Finds the smallest start string by lexicographic comparison; a null start is passed
            // over once a value is held.
            while (i < cursor.getCount()) {
                String startStr = cursor.getString(startIdx);
                if (earliestStart == null || (startStr != null && startStr.compareTo(earliestStart) < 0)) {
                    earliestStart = startStr;
                }
                cursor.moveToNext();
                i++;
            }

            // If parsing fails, the calendar keeps the current time and is still used as
            // slotCalendar; with no rows, slotCalendar becomes null.
            if (earliestStart != null) {
                Calendar calender = Calendar.getInstance();
                try {
                    calender.setTime(DateUtils.parseDate(earliestStart, DatabaseHelper.getSqlDateFormat().pattern));
                } catch (Exception err) {
                }
                cal = calender;
            }

            slotCalendar = cal;
            ProfilePreferences.getInstance().getBoolean2("check_soon_all_bqs", false);
        } else if (listId == 1) {
            ProfilePreferences prefs = ProfilePreferences.getInstanceFor(AppController.getInstanceWithContext(context).getContext(false));
            long primeTime = prefs.getLong2("prime_time", 0L);
            int hour;
            int minute;
            if (primeTime > 0L) {
                GregorianCalendar gCal = new GregorianCalendar();
                gCal.setTimeInMillis(primeTime);
                hour = gCal.get(11);
                minute = gCal.get(12);
            } else {
                hour = 20;
                minute = 15;
            }

            GregorianCalendar primeCal = new GregorianCalendar();
            primeCal.set(12, minute);
            primeCal.set(13, 0);
            primeCal.set(14, 0);
            primeCal.set(11, hour);
            primeCal.setTimeZone(AppController.loadTimeZone());

            Date primeDate = primeCal.getTime();
            cursor = AppController.getInstanceWithContext(context).database.getEpgOverview(primeDate, bqt);
            slotCalendar = primeCal;
        } else if (listId == 2) {
            GregorianCalendar nowCal = new GregorianCalendar();
            nowCal.set(13, 0);
            nowCal.set(14, 0);
            cursor = AppController.getInstanceWithContext(context).database.getEpgOverview(nowCal.getTime(), bqt);

            AppController.getInstanceWithContext(context).database.getClass();

            // slotCalendar becomes the earliest end among the rows, which is when the first listed
            // event finishes; any exception here, a parse error included, leaves it null.
            try {
                int idx = cursor.getColumnIndex("end");
                cursor.moveToFirst();
                int i = 0;
                String endStr = null;

                for (String endVal = null; i < cursor.getCount(); i++) {
                    endVal = cursor.getString(idx);
                    if (endStr == null || (endVal != null && endVal.compareTo(endStr) < 0)) {
                        endStr = endVal;
                    }
                    cursor.moveToNext();
                }

                if (endStr != null) {
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(DateUtils.parseDate(endStr, DatabaseHelper.getSqlDateFormat().pattern));
                    cal = cal2;
                }
            } catch (Exception err) {
            }

            slotCalendar = cal;
        } else if (listId > 2) {
            java.util.List<OverviewEntry> overviews = AppController.getInstanceWithContext(context).getOverviewEntries(0, true, false, false);
            OverviewEntry entry = null;
            if (overviews.size() > listId) {
                entry = (OverviewEntry) overviews.get(listId);
            } else {
                entry = (OverviewEntry) overviews.get(overviews.size() - 1);
            }

            cursor = AppController.getInstanceWithContext(context).database.getEpgOverview(entry.date, bqt);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(entry.date);
            slotCalendar = cal2;
        } else {
            cursor = null;
        }

        // Marker rows are recorded in ascending row order, which the counting in onBindViewHolder
        // relies on to stop early; the cursor is rewound afterwards so readers start at the first
        // row.
        if (showChannelNumber && cursor != null) {
            skippedRowIndexes = new java.util.ArrayList();
            cursor.moveToFirst();
            int servicerefIdx = cursor.getColumnIndexOrThrow("serviceref");
            int servicenameIdx = cursor.getColumnIndexOrThrow("servicename");

            int rowIndex = 0;

            while (rowIndex < cursor.getCount()) {
                String serviceref = cursor.getString(servicerefIdx);
                String servicename = cursor.getString(servicenameIdx);
                if (EpgEvent2.isMarkerService(serviceref, servicename)) {
                    skippedRowIndexes.add(Integer.valueOf(rowIndex));
                }
                rowIndex++;
                cursor.moveToNext();
            }
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Resolves column positions once per cursor. getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing column, so _id and bqid must exist even though their
     * positions are not kept.
     */
    @Override
    public final ColumnIndices createPageInfo(Cursor cursor) {
        EventColumnIndexes indexes = new EventColumnIndexes();
        cursor.getColumnIndexOrThrow("_id");
        indexes.titleIndex = cursor.getColumnIndexOrThrow("title");
        indexes.startIndex = cursor.getColumnIndexOrThrow("start");
        indexes.endIndex = cursor.getColumnIndexOrThrow("end");
        indexes.serviceRefIndex = cursor.getColumnIndexOrThrow("serviceref");
        indexes.durationIndex = cursor.getColumnIndexOrThrow("duration");
        indexes.serviceNameIndex = cursor.getColumnIndexOrThrow("servicename");
        indexes.descriptionIndex = cursor.getColumnIndexOrThrow("description");
        indexes.extendedDescriptionIndex = cursor.getColumnIndexOrThrow("description_extended");
        indexes.currentTimeIndex = cursor.getColumnIndexOrThrow("currenttime");
        indexes.eventIdIndex = cursor.getColumnIndexOrThrow("eventid");
        indexes.nextTitleIndex = cursor.getColumnIndexOrThrow("nextevent_title");
        indexes.movieIndex = cursor.getColumnIndexOrThrow("movie");
        indexes.timerIndex = cursor.getColumnIndexOrThrow("timer");
        indexes.genreIndex = cursor.getColumnIndexOrThrow("genre");
        cursor.getColumnIndexOrThrow("bqid");
        return indexes;
    }

    /**
     * Builds one event from the current cursor row, using the positions from createPageInfo. A
     * start or end that fails to parse is left unset rather than failing the row, and the duration
     * is passed on as the raw string.
     */
    @Override
    public final EpgEvent2 readEvent(Cursor cursor, ColumnIndices indexes) {
        EpgEvent2 event = new EpgEvent2();
        EventColumnIndexes ids = (EventColumnIndexes) indexes;

        event.currentTime = cursor.getString(ids.currentTimeIndex);
        event.setTitle(cursor.getString(ids.titleIndex));
        event.setDescription(cursor.getString(ids.descriptionIndex));
        event.setDescriptionExtended(cursor.getString(ids.extendedDescriptionIndex));
        event.id = cursor.getString(ids.eventIdIndex);
        event.details = null;
        event.setServiceName(cursor.getString(ids.serviceNameIndex));
        event.setServiceRef(cursor.getString(ids.serviceRefIndex));
        event.nextTitle = cursor.getString(ids.nextTitleIndex);
        event.movieFlag = cursor.getInt(ids.movieIndex);
        event.timer = cursor.getInt(ids.timerIndex);
        event.genre = cursor.getInt(ids.genreIndex);

        try {
            event.setStart(parseDate(cursor.getString(ids.startIndex)));
        } catch (ParseException e) {
        }

        event.setDuration(cursor.getString(ids.durationIndex));

        try {
            event.setEnd(parseDate(cursor.getString(ids.endIndex)));
        } catch (ParseException e) {
        }

        event.setDisplayDate(event.getDisplayDate());
        return event;
    }

    /**
     * Marker rows get the theme's markerBackground drawable; all other rows get null.
     */
    @Override
    public final Drawable getBackgroundFor(EpgEvent2 event) {
        if (event.isMarker()) {
            boolean cacheFlag = DreamFragment.invalidateCache;
            return AppController.getInstanceWithContext(null).getDrawableFromAttr(R.attr.markerBackground);
        }
        return null;
    }

    public final int getFirstItemOffset() {
        return 0;
    }

    @Override
    public final boolean isMultiSelect() {
        return true;
    }

    /**
     * Two events also count as the same when both are non-null and share service ref, title, start
     * value and end value; a null service ref or title on the old event makes this extra test
     * false.
     */
    @Override
    public final boolean bothNull(EpgEvent2 oldEvent, EpgEvent2 newEvent) {
        return super.bothNull(oldEvent, newEvent) || (oldEvent != null && newEvent != null && oldEvent.getServiceRef() != null && oldEvent.getServiceRef().equals(newEvent.getServiceRef()) && oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle()) && oldEvent.getStartValue() == newEvent.getStartValue() && oldEvent.getEndValue() == newEvent.getEndValue());
    }

    /**
     * Drops loaded pages from positionHint and saves the scroll position under the filter name. It
     * then refreshes lastUpdateTime so the running-event checks use the new time, and reloads the
     * bouquet with targetService, which may be null.
     */
    public final void reloadItem(int positionHint, Service2 targetService) {
        clearPages(positionHint);
        String filterId = filter;
        listener.getClass();
        DreamFragment.savePosition(recyclerView, filterId);
        lastUpdateTime = AppController.getServerTime();
        reloadAtVisible(bouquet, targetService, false);
    }

    /**
     * A scroll request is handled as a full reload without a target service.
     */
    @Override
    public final void scrollTo(int positionHint) {
        reloadItem(positionHint, null);
    }

    /**
     * Prime time (id 1) expires when the day of year (field 6) differs from currentDay. The now
     * list (2) and the window (0) expire once the clock passes currentDay. A null currentDay or
     * any other id returns false.
     */
    @Override
    public final boolean isAtEnd() {
        RecyclerView recyclerViewTemp = recyclerView;

        if (recyclerViewTemp != null && currentDay != null && recyclerViewTemp.getId() == 1) {
            GregorianCalendar now = new GregorianCalendar();
            if (now.get(6) != currentDay.get(6)) {
                return true;
            }
        } else if (recyclerViewTemp != null && currentDay != null && recyclerViewTemp.getId() == 2) {
            GregorianCalendar now = new GregorianCalendar();
            if (now.after(currentDay)) {
                return true;
            }
        } else if (recyclerViewTemp != null && currentDay != null && recyclerViewTemp.getId() == 0) {
            GregorianCalendar now = new GregorianCalendar();
            if (now.after(currentDay)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final View getListView() {
        return recyclerView;
    }

    /**
     * smart_update is read from preferences on each call here, not from the smartUpdate field. For
     * each non-marker event with empty EPG text whose service ref is not yet recorded, the ref is
     * added to updatingEventIds. A DataUpdateTask for that channel is then queued with a delay of
     * 3000, so later pages do not queue the same service again.
     */
    @Override
    public final void onPageLoaded(int pageIndex, java.util.List content) {
        currentDay = slotCalendar;
        Activity context = hostActivity;
        ProfilePreferences prefs = ProfilePreferences.getInstanceFor(context);

        if (prefs.getBoolean2("smart_update", true)) {
            java.util.Iterator iterator = content.iterator();

            while (iterator.hasNext()) {
                EpgEvent2 event = (EpgEvent2) iterator.next();
                if (event.getEpgText().length() == 0) {
                    java.util.ArrayList updatingIds = updatingEventIds;
                    if (!updatingIds.contains(event.getServiceRef())) {
                        if (!event.isMarker()) {
                            event.getServiceName();
                            updatingIds.add(event.getServiceRef());
                            TaskManager taskManager = TaskManager.getInstanceForContext(context);
                            StringBuilder taskName = new StringBuilder("EPG Update ");
                            String serviceName = event.getServiceName();
                            TaskPriority priority = TaskPriority.BACKGROUND;
                            String serviceRef = event.getFullServiceRef();
                            DataUpdateTask task = new DataUpdateTask(taskName.append(serviceName).toString(), priority, AppController.getInstanceWithContext(context).findChannel(null, serviceRef), false, false, false, true, false);
                            taskManager.runTaskDelayed(task, 3000);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each row inflates listitem_event and is wrapped in a ContactTask holder.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        int layoutId = itemLayoutId;
        return new ContactTask(inflater.inflate(layoutId, parent, false));
    }

    /**
     * Rows are recycled, so each branch has to reset every view that an earlier bind may have
     * changed.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactTask item = (ContactTask) holder;
        EpgEvent2 event = getEventAt(position, true);

        // Marker rows collapse to zero height, are tagged MARKER and have every part hidden; the
        // method returns before any code below runs for them.
        if (event.isMarker()) {
            item.markerText.setText(event.infoText != null ? event.infoText : "");
            item.titleText.setText("");
            item.timeText.setText("");
            item.descriptionText.setText("");
            item.nextText.setText("");
            item.progressBar.setVisibility(View.GONE);
            item.piconButton.setVisibility(View.GONE);
            item.channelButton.setVisibility(View.GONE);
            item.channelNumberView.setVisibility(View.GONE);
            item.timerButton.setVisibility(View.GONE);
            item.movieButton.setVisibility(View.GONE);
            item.streamButton.setVisibility(View.GONE);
            item.markerText.setVisibility(View.GONE);
            item.itemView.getLayoutParams().height = 0;
            item.itemView.setTag("MARKER");
            return;
        }

        // Restores wrap-content height (-2) and clears the tag that a recycled marker row may
        // carry.
        item.itemView.getLayoutParams().height = -2;
        item.itemView.setTag(null);

        // Placeholder rows are blanked and return without listeners or channel cells.
        if (event.placeholder) {
            item.titleText.setText("");
            item.timeText.setText("");
            item.descriptionText.setText("");
            item.nextText.setText("");
            item.progressBar.setVisibility(View.GONE);
            item.piconButton.setVisibility(View.GONE);
            item.channelButton.setVisibility(View.GONE);
            item.channelNumberView.setVisibility(View.GONE);
            item.timerButton.setVisibility(View.GONE);
            item.movieButton.setVisibility(View.GONE);
            item.streamButton.setVisibility(View.GONE);
            item.markerText.setVisibility(View.GONE);
            return;
        }

        // Sizes are set in sp (unit 2); -1 keeps the sizes from the layout.
        if (getIconForListType() != -1) {
            item.titleText.setTextSize(2, getIconForListType());
            item.descriptionText.setTextSize(2, getTimerModeIcon());
            item.nextText.setTextSize(2, getTimerModeIcon());
            item.timeText.setTextSize(2, getTimerModeIcon());
        }

        // hasEpg is false for the "*****" title, for a null or empty title, and for a title equal
        // to the localized no-EPG text; e.g. "News" gives true.
        String title = event.getTitle();
        boolean hasEpg = true;
        if ("*****".equals(title)) {
            hasEpg = false;
        } else if (title != null && title.length() > 0) {
            if (title.equals(noEpgText)) {
                hasEpg = false;
            }
        } else {
            hasEpg = false;
        }
        item.titleText.setText(event.getTitle());
        // The stream button starts hidden and is shown below only in the cases that call for it.
        item.streamButton.setVisibility(View.GONE);

        if (!hasEpg || event.isMarker()) {
            item.buttonSpacer.setVisibility(View.VISIBLE);
            if (item.timerButton != null) {
                item.timerButton.setVisibility(View.GONE);
            }
            if (item.movieButton != null) {
                item.movieButton.setVisibility(View.GONE);
            }

            if (event.isMarker()) {
                item.markerText.setText(event.getServiceName() != null ? event.getServiceName() : "");
                item.timeText.setVisibility(View.GONE);
                item.titleText.setVisibility(View.GONE);
                item.descriptionText.setVisibility(View.GONE);
                item.nextText.setVisibility(View.GONE);
                item.channelButton.setVisibility(View.GONE);
                item.buttonSpacer.setVisibility(View.GONE);
                item.detailsView.setVisibility(View.GONE);
                item.markerText.setWidth(titleWidth);
                item.markerText.setVisibility(View.VISIBLE);
                item.contentLayout.setVisibility(View.GONE);
                item.itemView.setOnClickListener(null);
                item.itemView.setOnLongClickListener(null);
                if (item.piconButton != null) {
                    item.piconButton.setVisibility(View.GONE);
                }
                if (item.progressBar != null) {
                    item.progressBar.setVisibility(View.GONE);
                }
            } else {
                // Rows without EPG are flagged on the event and get their click listeners in
                // no-EPG mode.
                event.noEpg = true;
                setClickListeners(item.itemView, event, true);
            }
        } else {
            // showButton records whether any action button is visible; the spacer is shown only
            // when none is.
            boolean isMovie = showMovies && event.movieFlag == 1;
            boolean showButton = bindTimerIcon(item.timerButton, event, false);
            bindMovieButton(item.movieButton, isMovie, event);

            // On the now list (id 2) every row gets the stream button; on other lists it appears
            // only when lastUpdateTime falls between the event's start and end.
            if (showStreamButton && (listViewId == 2 || isBetween(lastUpdateTime, event.startTime, event.endTime))) {
                item.streamButton.setVisibility(View.VISIBLE);
                showButton = true;
            }

            item.buttonSpacer.setVisibility(showButton ? View.GONE : View.VISIBLE);
            applyBackground(item.contentLayout);
            setClickListeners(item.itemView, event, false);
        }

        if (!event.isMarker()) {
            item.contentLayout.setVisibility(View.VISIBLE);
            item.detailsView.setVisibility(View.VISIBLE);
            item.markerText.setVisibility(View.GONE);
            item.titleText.setVisibility(View.VISIBLE);
            item.timeText.setVisibility(View.VISIBLE);
            item.descriptionText.setVisibility(View.VISIBLE);
            item.nextText.setVisibility(View.VISIBLE);

            // The "*****" title shows the dummy text, and every other no-EPG title shows the plain
            // no-EPG text.
            if (!hasEpg) {
                if (title != null && title.equals("*****")) {
                    item.titleText.setText(noEpgDummyText);
                } else {
                    item.titleText.setText(noEpgText);
                }
            } else {
                String eventTitle = event.getTitle();
                item.titleText.setText(eventTitle != null ? eventTitle : "");
            }

            // Both no-EPG cases show the waiting text. Without smartUpdate the timer button is
            // rebound as a refresh button for the row's channel; with it, the spacer stays while
            // the automatic update runs. On the now list the progress bar shows empty and the
            // stream button may appear.
            if (!hasEpg) {
                String waitText = "";
                if (title != null && title.equals("*****")) {
                    waitText = activity.getString(R.string.waiting_on_update);
                    item.timeText.setText(waitText);
                    String refreshSource = event.getServiceRef();
                    if (!smartUpdate) {
                        ImageButton refreshButton = item.timerButton;
                        View refreshFrame = item.itemView;
                        boolean cache = DreamFragment.invalidateCache;
                        AppController controller = AppController.getInstanceWithContext(activity);
                        Service2 channel = controller.findChannel(null, refreshSource);
                        bindRefreshButton(refreshButton, channel);
                        item.buttonSpacer.setVisibility(View.GONE);
                    } else {
                        item.buttonSpacer.setVisibility(View.VISIBLE);
                    }
                    if (listViewId == 2) {
                        item.progressBar.setProgress(0);
                        item.progressBar.setVisibility(View.VISIBLE);
                        if (showStreamButton) {
                            item.streamButton.setVisibility(View.VISIBLE);
                            item.buttonSpacer.setVisibility(View.GONE);
                        }
                    } else {
                        item.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    waitText = activity.getString(R.string.waiting_on_update);
                    item.timeText.setText(waitText);
                    String refreshSource = event.getServiceRef();
                    if (!smartUpdate) {
                        ImageButton refreshButton = item.timerButton;
                        View refreshFrame = item.itemView;
                        boolean cache = DreamFragment.invalidateCache;
                        AppController controller = AppController.getInstanceWithContext(activity);
                        Service2 channel = controller.findChannel(null, refreshSource);
                        bindRefreshButton(refreshButton, channel);
                        item.buttonSpacer.setVisibility(View.GONE);
                    } else {
                        item.buttonSpacer.setVisibility(View.VISIBLE);
                    }
                    if (listViewId == 2) {
                        item.progressBar.setProgress(0);
                        item.progressBar.setVisibility(View.VISIBLE);
                        if (showStreamButton) {
                            item.streamButton.setVisibility(View.VISIBLE);
                            item.buttonSpacer.setVisibility(View.GONE);
                        }
                    } else {
                        item.progressBar.setVisibility(View.GONE);
                    }
                }
            } else {
                // duration is in seconds: e.g. 5400 gives 90, shown after the start and end times
                // and oclockText as "(90" followed by minutesShortText.
                int duration = event.duration / 60;
                Date start = event.startTime;
                Date end = event.endTime;

                if (start != null && end != null) {
                    String startStr = DatabaseHelper.getDateFormat().format(start);
                    String endStr = DatabaseHelper.getDateFormat().format(end);
                    item.timeText.setText(startStr + " - " + endStr + " " + oclockText + " (" + duration + " " + minutesShortText + ")");
                }

                // For a running event the bar counts minutes since start against the duration in
                // minutes; e.g. start 20:15, last update 20:45 and 90 minutes long give 30 of 90.
                // Errors while setting the bar are ignored and the bar still shows.
                if (showProgress && isBetween(lastUpdateTime, start, end)) {
                    if (start != null && end != null) {
                        try {
                            item.progressBar.setMax(duration);
                            item.progressBar.setProgress(minutesBetween(start, lastUpdateTime));
                        } catch (Exception err) {
                        }
                    }
                    item.progressBar.setVisibility(View.VISIBLE);
                } else {
                    item.progressBar.setVisibility(View.GONE);
                }
            }

            // A non-null infoText is shown in markerText on normal rows as well.
            if (event.infoText != null) {
                item.markerText.setVisibility(View.VISIBLE);
                String wlEntry = event.infoText;
                item.markerText.setText(wlEntry != null ? wlEntry : "");
            }

            String servicerefVal = event.getServiceRef();
            String serviceNameVal = event.getServiceName();
            ImageButton piconButton = item.piconButton;
            Button channelButton = item.channelButton;
            int displayIndex = position;

            // Channel numbers skip marker rows by subtracting the skipped rows above this one. The
            // list is ascending, so counting stops at the first index not below position; e.g.
            // skipped [0, 3] at position 5 gives 5 - 2 = 3.
            if (showChannelNumber && skippedRowIndexes != null) {
                int skipCount = 0;
                Iterator skipIter = skippedRowIndexes.iterator();
                while (skipIter.hasNext()) {
                    Integer skipIndex = (Integer) skipIter.next();
                    if (skipIndex.intValue() < position) {
                        skipCount++;
                    } else {
                        break;
                    }
                }
                displayIndex = position - skipCount;
            }

            // Channel numbers are never shown on the window list (id 0), whose rows are ordered by
            // start time rather than by channel.
            boolean numberVisible = showChannelNumber && listViewId != 0;
            bindChannelCell(servicerefVal, serviceNameVal, piconButton, channelButton, displayIndex, true, event, item.channelNumberView, numberVisible, showChannelName, piconSize, largeGrid);

            if (!hasEpg) {
                item.descriptionText.setText("");
                item.nextText.setText("");
            } else {
                String desc = event.description;
                String ext = event.descriptionExtended;
                // Description and extended description are combined with a limit of 200; an empty
                // result shows noDescText.
                String shortDesc = AppController.joinTruncated(desc, ext, 200);
                item.descriptionText.setText(shortDesc.length() == 0 ? noDescText : shortDesc);

                String after = event.nextTitle;
                if (after == null) {
                    after = "";
                }

                // The following event's title is shown after afterText only when showAfter is on
                // and a title exists; otherwise the line is hidden.
                if (showAfter && after.length() > 0) {
                    String afterLine = afterText + " " + after;
                    item.nextText.setText(afterLine);
                    item.nextText.setVisibility(View.VISIBLE);
                } else {
                    item.nextText.setVisibility(View.GONE);
                }
            }
        }

        // Reached for every row that is neither marker nor placeholder, after its content is set.
        updateSelectionBackground(item.itemView, event);

        // Listeners are attached on each bind so they capture the event now shown in this row.
        if (showStreamButton && item.streamButton.getVisibility() == View.VISIBLE) {
            item.streamButton.setOnClickListener(new ClientService(this, event));
            item.streamButton.setOnLongClickListener(new ImportSuccessStep(this, event));
        }
    }

}
