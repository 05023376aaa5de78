/*
 * Loads EPG events for the rows around the visible part of a timeline view on a background thread
 * and hands them to that view. doInBackground derives a row window from the view's scroll offset
 * and height, queries a time window around startCalendar, and groups the rows into one EventFinder
 * per service. It then pads each EventFinder with placeholder events and swaps the result into the
 * static DreamTimelineTVView.channels list. addEventFromCursor reads the cursor field at its
 * current row, so it only works inside that loop. onPostExecute records the loaded rows on the
 * view, clears its loading flags and restores or drops the selection.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.util.DateUtils;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import epg.timeline.EventFinder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TimelineDataLoader extends AsyncTask<Void, Void, Void> {

    public final Calendar startCalendar;
    public final Context context;
    /**
     * When true, the query window is -4 to +4 hours around startCalendar; otherwise it is -8 to
     * +16 hours. The flag also decides whether onPostExecute refreshes again or restores the
     * selection.
     */
    public final boolean compactRange;
    public final Bouquet bouquet;
    public final String bouquetRef;
    public final DreamTimelineTVView timelineView;
    /**
     * 1-based row range written by doInBackground and copied into the view's corridorMin and
     * corridorMax by onPostExecute.
     */
    public int firstIndex;
    public int lastIndex;
    public Cursor cursor;

    public TimelineDataLoader(final DreamTimelineTVView timelineView, final Context context, final Bouquet bouquet, final Calendar startCalendar,
            final String bouquetRef, final boolean compactRange) {

        this.context = context;
        this.timelineView = timelineView;
        this.bouquet = bouquet;
        this.bouquetRef = bouquetRef;
        // Cloned so later changes to the caller's calendar do not move the queried time window.
        this.startCalendar = (Calendar) startCalendar.clone();
        this.compactRange = compactRange;

        AppController.log("Timeline data update for " + DatabaseHelper.getDateTimeFormat().format(startCalendar.getTime()), false, false, false);


    }

    /**
     * Adds a placeholder that stands for time with no EPG data: its id is the index as text and
     * its title is bouquetRef. A non-negative index inserts at that position, and an index equal
     * to the list size appends; -1 also appends.
     */
    public void addEvent(final EventFinder channel, final Date start, final Date end, final int index) {
        final EpgEvent2 event = new EpgEvent2();

        event.placeholder = true;
        event.id = String.valueOf(index);
        event.setServiceRef(channel.channelKey);
        event.setServiceName(channel.getProvider().path);
        event.bouquetName = bouquet != null ? bouquet.title : null;

        event.setTitle(bouquetRef);
        event.setStart(start);
        event.setEnd(end);

        if (index >= 0) {
            channel.events.add(index, event);
        } else {
            channel.events.add(event);
        }
    }

    /**
     * Turns one query row into an event on the given channel and drops rows whose start was not
     * parsed. duration and movie are read straight from the cursor, so the cursor must still be on
     * the row the other arguments came from.
     */
    public void addEventFromCursor(final int durationIndex, final int movieIndex, final EventFinder channel, final String serviceRef, final String serviceName, final String title,
            final String description, final String extendedDescription, final Date start, final Date end) {
        if (start == null) {
            return;
        }

        // The column value is multiplied by 60, so 90 becomes 5400.
        final int duration = cursor.getInt(durationIndex) * 60;

        final EpgEvent2 event = new EpgEvent2();

        event.setTitle(title);
        event.setStart(start);
        event.bouquetName = bouquet != null ? bouquet.title : null;
        event.setServiceRef(serviceRef);
        event.setServiceName(serviceName);
        event.setDescription(description);
        event.setDescriptionExtended(extendedDescription);
        event.setDuration(duration);
        event.setEnd(end);
        event.movie = cursor.getInt(movieIndex) == 1;
        // Each row costs two AppController lookups, one for a matching service and one for a
        // matching timer.
        event.hasService = AppController.getInstanceWithContext(context).hasMatchingService(event);
        event.hasTimer = AppController.getInstanceWithContext(context).findMatchingTimer(event, false, false, false, true) != null;
        channel.events.add(event);
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public Void doInBackground(final Void... params) {
        // Loading starts seven rows above the top visible row, but never below row 1. Example:
        // shiftY -1000 and rowHeight 50 give top row 20, so firstIndex is 13; a top row of 5 gives
        // 5 - 7 = -2, so firstIndex becomes 1.
        if ((firstIndex = Float.valueOf(Math.abs(timelineView.getShiftY() / DreamTimelineTVView.rowHeight))
                .intValue()) - 7 < 1) {
            firstIndex = 1;
        } else {
            firstIndex -= 7;
        }

        // The window covers one screen of rows plus 14. Example: screenHeight 1000 and rowHeight
        // 50 give 20 rows, so firstIndex 13 yields lastIndex 47.
        lastIndex = firstIndex + Float.valueOf(Math.abs(timelineView.getScreenHeight() / DreamTimelineTVView.rowHeight))
                .intValue() + 14;

        final ArrayList<String> serviceRefs = new ArrayList<String>();

        if (bouquet != null) {
            // Iterates a copy of the service list. Positions are 1-based and the break check
            // follows the add, so refs at positions firstIndex through lastIndex + 1 go into the
            // query.
            final Iterator<Service2> iterator = new CopyOnWriteArrayList<>(bouquet.getServices()).iterator();
            int i = 1;
            while (iterator.hasNext()) {
                final Service2 service = iterator.next();
                if (i >= firstIndex) {
                    serviceRefs.add(service.getServiceRef());
                }
                if (i > lastIndex) {
                    break;
                }
                i++;
            }
        }

        final long start = new Date().getTime();

        AppController.log("Loading data from " + firstIndex + " to " + lastIndex, false, false, false);

        final Context context = this.context;
        final DatabaseHelper databaseHelper = AppController.getInstanceWithContext(context).database;

        final int rangeDown = compactRange ? -4 : -8;
        final int rangeUp = compactRange ? 4 : 16;
        cursor = databaseHelper.getCursorEPGTimeline(DateUtils.addHours(rangeDown, startCalendar.getTime()), DateUtils.addHours(rangeUp, startCalendar.getTime()), bouquet,
                serviceRefs);

        // Maps a service ref to the index of its channel, or to a list of indexes if the ref occurs more than once
        final HashMap<String, Object> serviceHashMap = new HashMap<String, Object>();
        final ArrayList<EventFinder> events = new ArrayList<EventFinder>();

        if (bouquet != null) {
            bouquet.getServices();
            // Creates one EventFinder per bouquet entry in bouquet order, so list index i is
            // 1-based position i + 1. A ref seen again turns its Integer entry into a list. For
            // example, the same ref at indexes 0 and 3 maps to [0, 3], and a third copy at 5 gives
            // [0, 3, 5]; each copy later gets every matching row.
            for (final Service2 serviceEntry : new CopyOnWriteArrayList<>(bouquet.services)) {
                events.add(new EventFinder(context, serviceEntry.getServiceRef(), serviceEntry.path));

                if (serviceHashMap.containsKey(serviceEntry.getServiceRef())) {
                    final ArrayList<Integer> lst = new ArrayList<Integer>();
                    if (serviceHashMap.get(serviceEntry.getServiceRef()) instanceof Integer) {
                        lst.add((Integer) serviceHashMap.get(serviceEntry.getServiceRef()));
                    } else if (serviceHashMap.get(serviceEntry.getServiceRef()) instanceof List<?>) {
                        for (final Integer no : (List<Integer>) serviceHashMap.get(serviceEntry.getServiceRef())) {
                            lst.add(no);
                        }
                    }
                    lst.add(events.size() - 1);
                    serviceHashMap.remove(serviceEntry.getServiceRef());
                    serviceHashMap.put(serviceEntry.getServiceRef(), lst);
                } else {
                    serviceHashMap.put(serviceEntry.getServiceRef(), events.size() - 1);
                }
            }
        }

        String currentServiceName;
        String currentServiceRef;
        String currentTitle;
        String currentDesc;
        String currentExtendedDesc;
        Date currentStart;
        Date currentEnd;

        try {
            // On an empty result isAfterLast is already true, so the loop is skipped and each
            // bouquet channel receives only the two-year placeholder.
            cursor.moveToFirst();
            int no = 0;
            final int indexDuration = cursor.getColumnIndex("duration");
            final int indexMovie = cursor.getColumnIndex("movie");
            final int indexServiceRef = cursor.getColumnIndex("serviceref");
            final int indexServiceName = cursor.getColumnIndex("servicename");
            final int indexTitle = cursor.getColumnIndex("title");
            final int indexDesc = cursor.getColumnIndex("description");
            final int indexExtendedDesc = cursor.getColumnIndex("description_extended");
            final int indexStart = cursor.getColumnIndex("start");
            final int indexEnd = cursor.getColumnIndex("end");

            while (!cursor.isAfterLast() && !isCancelled()) {
                no++;

                currentServiceRef = cursor.getString(indexServiceRef);
                currentServiceName = cursor.getString(indexServiceName);
                currentTitle = cursor.getString(indexTitle);
                currentDesc = cursor.getString(indexDesc);
                currentExtendedDesc = cursor.getString(indexExtendedDesc);
                try {
                    final String startTime = cursor.getString(indexStart);
                    currentStart = null;
                    // Null or empty text leaves the date null; addEventFromCursor then drops a row
                    // with no start but keeps one with no end.
                    if ((startTime != null) && (startTime.length() > 0)) {
                        currentStart = DateUtils.parseDate(startTime, DatabaseHelper.getSqlDateFormat().pattern);
                    }
                    currentEnd = null;

                    final String endTime = cursor.getString(indexEnd);
                    if ((endTime != null) && (endTime.length() > 0)) {
                        currentEnd = DateUtils.parseDate(endTime, DatabaseHelper.getSqlDateFormat().pattern);
                    }

                    // Rows whose ref starts with either prefix are skipped and create no channel.
                    if (currentServiceRef != null && (currentServiceRef.startsWith("1:64:") || (currentServiceRef.startsWith("1:832:")))) {
                        // Filter
                    } else if (serviceHashMap.containsKey(currentServiceRef)) {
                        // A list value means the ref occurs several times in the bouquet, so the
                        // same row becomes a separate event on each of those channels.
                        if (!(serviceHashMap.get(currentServiceRef) instanceof Integer)) {
                            if (serviceHashMap.get(currentServiceRef) instanceof List<?>) {
                                final Iterator<Integer> iterator = ((List<Integer>) serviceHashMap.get(currentServiceRef)).iterator();
                                EventFinder channel;
                                while (iterator.hasNext()) {
                                    final int index = iterator.next();
                                    channel = events.get(index);
                                    addEventFromCursor(indexDuration, indexMovie, channel, currentServiceRef, currentServiceName, currentTitle, currentDesc,
                                            currentExtendedDesc, currentStart, currentEnd);
                                }
                            }
                        } else {
                            final EventFinder channel = events.get((Integer) serviceHashMap.get(currentServiceRef));
                            addEventFromCursor(indexDuration, indexMovie, channel, currentServiceRef, currentServiceName, currentTitle, currentDesc, currentExtendedDesc,
                                    currentStart, currentEnd);
                        }
                    } else {
                        // A ref not in the map gets a new channel appended after the bouquet's
                        // channels. It is mapped so its later rows join that channel; with no
                        // bouquet, every channel is made here, in row order.
                        final EventFinder channel = new EventFinder(context, currentServiceRef, currentServiceName);
                        events.add(channel);
                        serviceHashMap.put(currentServiceRef, events.size() - 1);
                        addEventFromCursor(indexDuration, indexMovie, channel, currentServiceRef, currentServiceName, currentTitle, currentDesc, currentExtendedDesc, currentStart,
                                currentEnd);
                    }
                } catch (final ParseException e) {
                }
                // Also reached after a ParseException, so a row with an unparsable date is skipped
                // and the loop still advances.
                cursor.moveToNext();
            }

            // A cancelled load stops here, before the static channel list is replaced, so the view
            // keeps its earlier data.
            if (isCancelled()) {
                return null;
            }

            // Pads each channel with placeholders a year wide. An empty channel gets one event
            // from 365 days before now to 365 days after. Otherwise, a block ending at the first
            // event's start is inserted at 0 first, so size - 1 still points to the last real
            // event. A block starting at that event's end is then appended.
            for (final EventFinder channel : events) {
                final Calendar cal = Calendar.getInstance();

                if (channel.events.size() == 0) {
                    cal.add(Calendar.DAY_OF_YEAR, -365);
                    final Date s1 = cal.getTime();
                    cal.add(Calendar.DAY_OF_YEAR, 365 * 2);
                    final Date e1 = cal.getTime();
                    addEvent(channel, s1, e1, -1);

                } else {
                    cal.setTime(((EpgEvent2) channel.events.get(0)).startTime);
                    final Date s1 = cal.getTime();
                    cal.add(Calendar.DAY_OF_YEAR, -365);
                    final Date e1 = cal.getTime();
                    addEvent(channel, e1, s1, 0);

                    cal.setTime(((EpgEvent2) channel.events.get(channel.events.size() - 1)).endTime);
                    final Date s2 = cal.getTime();
                    cal.add(Calendar.DAY_OF_YEAR, 365);
                    final Date e2 = cal.getTime();
                    addEvent(channel, s2, e2, channel.events.size());
                }
            }

            DreamTimelineTVView.channels.clear();
            DreamTimelineTVView.channels.addAll(events);

            // After padding, a channel with any real event holds at least 3 entries, so fewer than
            // 3 means it has only the single placeholder. Such channels inside the window are
            // added once each to the view's listeners; i is 0-based, hence firstIndex - 1.
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).events.size() < 3 && i >= firstIndex - 1 && i <= lastIndex) {
                    final Service2 service = events.get(i).getProvider();
                    if (service != null && !timelineView.listeners.contains(service.getServiceRef())) {
                        timelineView.listeners.add(service.getServiceRef());
                    }
                }
            }

            final long end = new Date().getTime();
            // Integer division: 2500 ms is logged as 2 seconds.
            AppController.log("Loading data [" + no + "] from " + firstIndex + " to " + lastIndex + " finished in " + (end - start) / 1000 + " seconds.", false, false, false);

            cursor.close();

        } catch (final Exception e) {
            // Any other failure only logs its message; doInBackground still returns normally, so
            // onPostExecute runs and clears the loading flags.
            AppController.log(e.getMessage(), false, false, false);
        }

        return null;
    }

    @Override
    public void onPostExecute(final Void result) {
        // Runs on the UI thread, and only for a load that was not cancelled.
        timelineView.corridorMin = firstIndex;
        timelineView.corridorMax = lastIndex;

        timelineView.loadTask = null;
        timelineView.isLoading = false;
        DreamTimelineTVView.needsReload = false;
        DreamTimelineTVView.reloaded = false;
        timelineView.invalidate();

        // A compact load is followed by refreshData2(false). A full load restores lastSelected and
        // centers on it only while the selected channel's key equals the selected event's service
        // ref; otherwise it clears the selection. It resets lastSelected in both cases.
        if (compactRange) {
            timelineView.refreshData2(false);
        } else {
            if (timelineView.lastSelected != null) {
                if (timelineView.selectedChannel != null && timelineView.selectedChannel.channelKey != null && timelineView.selectedEvent != null
                        && timelineView.selectedChannel.channelKey.equals(timelineView.selectedEvent.getServiceRef())) {
                    timelineView.selectedEvent = timelineView.lastSelected;
                    timelineView.centerOnEvent(timelineView.selectedEvent, true);
                } else {
                    timelineView.selectedEvent = null;
                }
                timelineView.lastSelected = null;
            }
        }
    }
}
