/*
 * Loads programme-guide events on a background thread for one of two views: a column-per-service
 * magazine view (viewMode 0) or a row-per-service timeline view (viewMode 1), chosen by which
 * constructor is used. doInBackground calls loadData, which derives a window of service positions
 * from the view's scroll offset. It queries a cursor of events from 18 hours before to 18 hours
 * after the calendar time, and groups the rows into one container per service (ContactTask or
 * EventFinder). It then publishes those containers into the view class's static lists.
 * onPostExecute then calls applyResult on the UI thread, which stores the window on the view,
 * clears its loadTask and busy flag, and redraws it. The cursor field is shared: the add*Event
 * helpers read duration and movie from its current row, so they must only be called while loadData
 * is positioned on the row being handled.
 */
package app.epg.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.task.DataUpdateTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.util.DateUtils;
import epg.timeline.EventFinder;

public final class EpgLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * A clone of the caller's Calendar, so later changes to the caller's object cannot move the
     * query window while the task runs.
     */
    public final Calendar calendar;
    public final Context context;
    /**
     * Window of 1-based service positions computed in loadData; applyResult copies it onto the
     * view.
     */
    public int endIndex;
    public int startIndex;
    public final Bouquet bouquet;
    public final View view;
    /**
     * 0 selects the magazine branch, anything else the timeline branch, in loadData and
     * applyResult; it also decides which view type the view field is cast to, so it must match the
     * constructor used.
     */
    public int viewMode = 0;
    /**
     * Assigned in loadData and read by addTimelineEvent and addMagazineEvent for the row the loop
     * is currently on.
     */
    public Cursor cursor;

    /**
     * The trailing int is ignored; construction is identical to the four-argument magazine
     * constructor.
     */
    public EpgLoadTask(DreamMagazineView view, Context context, Bouquet bouquet, Calendar calendar, int i) {
        this(view, context, bouquet, calendar);
    }

    public EpgLoadTask(DreamMagazineView view, Context context, Bouquet bouquet, Calendar calendar) {
        super();
        this.context = context;
        this.view = view;
        this.bouquet = bouquet;
        this.calendar = (Calendar) calendar.clone();
        // Formats the caller's Calendar rather than the clone; both hold the same time at this
        // point.
        AppController.log("Timeline data update for " + DatabaseHelper.getMonthFormat().format(calendar), false, false, false);
    }

    /**
     * The float and int arguments are ignored; this delegates to the four-argument timeline
     * constructor.
     */
    public EpgLoadTask(DreamTimelineView dreamTimelineView, Context context, Bouquet bouquet, Calendar calendar, float f, int i2) {
        this(dreamTimelineView, context, bouquet, calendar);
    }

    public EpgLoadTask(DreamTimelineView dreamTimelineView, Context context, Bouquet bouquet, Calendar calendar) {
        super();
        // Only the timeline constructors set viewMode to 1; the magazine ones leave the default 0.
        this.viewMode = 1;
        this.context = context;
        this.view = dreamTimelineView;
        this.bouquet = bouquet;
        this.calendar = (Calendar) calendar.clone();
        AppController.log("Timeline data update for " + DatabaseHelper.getMonthFormat().format(calendar), false, false, false);
    }

    /**
     * Called from onPostExecute after loadData. It marks the computed window as loaded, drops the
     * view's reference to this task and clears its busy flag so the view can start another load,
     * then invalidates to redraw. The window is stored even if the query loop threw, because
     * loadData catches and logs its own exceptions.
     */
    public final void applyResult() {
        switch (viewMode) {
            case 0:
                DreamMagazineView magazineView = (DreamMagazineView) view;
                final int startIndex = this.startIndex;
                final int endIndex = this.endIndex;
                magazineView.loadedFirstColumn = startIndex;
                magazineView.loadedLastColumn = endIndex;
                magazineView.loadTask = null;
                magazineView.loading = false;
                magazineView.invalidate();
                break;
            default:
                DreamTimelineView timelineView = (DreamTimelineView) view;
                // In timeline mode the service-row window is written into minSyncHours and
                // maxSyncHours.
                final int minSyncHours = this.startIndex;
                final int maxSyncHours = this.endIndex;
                timelineView.minSyncHours = minSyncHours;
                timelineView.maxSyncHours = maxSyncHours;
                timelineView.loadTask = null;
                timelineView.refreshing = false;
                timelineView.invalidate();
                break;
        }
    }

    /**
     * Does all the blocking work on the worker thread. Each branch computes the window, collects
     * the bouquet's service refs inside it, and opens a cursor for those refs. It builds one
     * container per bouquet service, fills the containers from the cursor rows, and replaces the
     * view's static container list. It can also queue background EPG updates for visible services
     * with sparse data.
     */
    public final void loadData() {
        switch (viewMode) {
            case 0:
                final DreamMagazineView magazine = (DreamMagazineView) view;
                // The window starts 15 columns before the first visible one. Example: shiftX -2000
                // and columnWidth 100 give 20, minus 15, so startIndex is 5.
                this.startIndex = (int) ((float) Math.abs(magazine.getShiftX() / DreamMagazineView.columnWidth)) - 15;
                // Positions are 1-based, so a view scrolled near its left edge, which would give
                // zero or less, is clamped to 1.
                if (this.startIndex < 1) {
                    this.startIndex = 1;
                }
                // The visible column count plus 30 is added. Example: screenWidth 1000 with
                // columnWidth 100 gives 5 + 10 + 30 = 45.
                this.endIndex = this.startIndex + ((int) ((float) Math.abs(magazine.getScreenWidth() / DreamMagazineView.columnWidth))) + 30;
                final ArrayList<String> serviceRefs = new ArrayList<>();
                if (bouquet != null) {
                    final ArrayList<Service2> services = bouquet.getServices();
                    // i is the 1-based bouquet position. Because the add test runs before the
                    // break test, the service one past endIndex is also collected. With 5 to 45
                    // the refs of positions 5 through 46 are sent to the query.
                    int i = 1;
                    for (final Service2 service : services) {
                        if (i >= this.startIndex) {
                            serviceRefs.add(service.getServiceRef());
                        }
                        if (i > this.endIndex) {
                            break;
                        }
                        i++;
                    }
                }
                AppController.log("Loading data from " + this.startIndex + " to " + this.endIndex, false, false, false);
                // alarmsSet selects the query variant. The IPTV variant takes the bouquet title,
                // or null with no bouquet, plus "start" as its last argument; the other takes the
                // bouquet itself. Both span the 36 hours centred on the calendar time.
                if (AppController.getInstanceWithContext(this.context).alarmsSet) {
                    this.cursor = AppController.getInstanceWithContext(this.context).database.getCursorIPTVEPGTimeline(DateUtils.addHours(-18, this.calendar.getTime()), DateUtils.addHours(18, this.calendar.getTime()), this.bouquet != null ? this.bouquet.title : null, serviceRefs, "start");
                } else {
                    this.cursor = AppController.getInstanceWithContext(this.context).database.getCursorEPGTimeline(DateUtils.addHours(-18, this.calendar.getTime()), DateUtils.addHours(18, this.calendar.getTime()), this.bouquet, serviceRefs);
                }
                // A service ref maps to one index, or to a list of indexes when the service occurs more than once
                final HashMap refIndexes = new HashMap();
                // One container per bouquet service in bouquet order, so bouquet position p sits
                // at list index p - 1. Containers for refs seen only in the cursor are appended
                // after them.
                final ArrayList<ContactTask> contactTasks = new ArrayList();
                if (this.bouquet != null) {
                    for (final Service2 service : this.bouquet.getServices()) {
                        contactTasks.add(new ContactTask(context, service.getServiceRef(), service.path));
                        // Example: a ref at indexes 0, 3 and 7. It is first stored as Integer 0,
                        // then replaced by the list [0, 3], then by [0, 3, 7], so every copy of
                        // that service gets the same events.
                        if (refIndexes.containsKey(service.getServiceRef())) {
                            final ArrayList<Object> indexes = new ArrayList();
                            final Object value = refIndexes.get(service.getServiceRef());
                            if (value instanceof Integer) {
                                indexes.add((Integer) refIndexes.get(service.getServiceRef()));
                            } else if (value instanceof List) {
                                indexes.addAll((List) refIndexes.get(service.getServiceRef()));
                            }
                            indexes.add(contactTasks.size() - 1);
                            refIndexes.remove(service.getServiceRef());
                            refIndexes.put(service.getServiceRef(), indexes);
                        } else {
                            refIndexes.put(service.getServiceRef(), contactTasks.size() - 1);
                        }
                    }
                }
                // Any exception from here on, including one from a null cursor, is logged by the
                // catch below. In that case channelColumns keeps its previous contents and the
                // close call is not reached.
                try {
                    this.cursor.moveToFirst();
                    final int durationColumn = this.cursor.getColumnIndex("duration");
                    final int movieColumn = this.cursor.getColumnIndex("movie");
                    final int serviceRefColumn = this.cursor.getColumnIndex("serviceref");
                    final int serviceNameColumn = this.cursor.getColumnIndex("servicename");
                    final int titleColumn = this.cursor.getColumnIndex("title");
                    final int descriptionColumn = this.cursor.getColumnIndex("description");
                    final int descriptionExtendedColumn = this.cursor.getColumnIndex("description_extended");
                    final int startColumn = this.cursor.getColumnIndex("start");
                    final int endColumn = this.cursor.getColumnIndex("end");
                    final int genreColumn = this.cursor.getColumnIndex("genre");
                    while (!this.cursor.isAfterLast()) {
                        final String serviceRef = this.cursor.getString(serviceRefColumn);
                        final String serviceName = this.cursor.getString(serviceNameColumn);
                        final String title = this.cursor.getString(titleColumn);
                        final String description = this.cursor.getString(descriptionColumn);
                        final String descriptionExtended = this.cursor.getString(descriptionExtendedColumn);
                        // getInt is boxed here; the value is passed through unchanged to the
                        // event's genre.
                        final Integer genre = this.cursor.getInt(genreColumn);

                        Date startDate;
                        Date endDate;
                        // A null or empty time string yields a null Date rather than an error;
                        // addMagazineEvent later drops rows whose start is null.
                        try {
                            final String startString = this.cursor.getString(startColumn);
                            if (startString != null && startString.length() > 0) {
                                startDate = DateUtils.parseDate(startString, DatabaseHelper.getSqlDateFormat().pattern);
                            } else {
                                startDate = null;
                            }

                            final String endString = this.cursor.getString(endColumn);
                            if (endString != null && endString.length() > 0) {
                                endDate = DateUtils.parseDate(endString, DatabaseHelper.getSqlDateFormat().pattern);
                            } else {
                                endDate = null;
                            }
                        } catch (ParseException parseException) {
                            // Rows with unparsable times are skipped
                            this.cursor.moveToNext();
                            continue;
                        }
                        // Refs with the 1:64: and 1:832: prefixes are skipped
                        if (serviceRef == null || !(serviceRef.startsWith("1:64:") || serviceRef.startsWith("1:832:"))) {
                            // For a known ref, the value shape decides the fan-out: an Integer
                            // adds the event to one container, a List adds it to every listed
                            // container.
                            if (refIndexes.containsKey(serviceRef)) {
                                final Object value = refIndexes.get(serviceRef);
                                if (value instanceof Integer) {
                                    addMagazineEvent(durationColumn, movieColumn, (ContactTask) contactTasks.get((Integer) refIndexes.get(serviceRef)), serviceRef, serviceName, title, description, descriptionExtended, startDate, endDate, genre);
                                } else if (value instanceof List) {
                                    for (final Iterator<Integer> indexIterator = ((List<Integer>) refIndexes.get(serviceRef)).iterator(); indexIterator.hasNext(); ) {
                                        addMagazineEvent(durationColumn, movieColumn, contactTasks.get(indexIterator.next().intValue()), serviceRef, serviceName, title, description, descriptionExtended, startDate, endDate, genre);
                                    }

                                }
                            } else {
                                // A ref absent from the bouquet gets a new container named after
                                // the row's servicename. It is registered so later rows with the
                                // same ref reuse it instead of creating another.
                                final ContactTask contactTask = new ContactTask(context, serviceRef, serviceName);
                                contactTasks.add(contactTask);
                                refIndexes.put(serviceRef, contactTasks.size() - 1);
                                addMagazineEvent(durationColumn, movieColumn, contactTask, serviceRef, serviceName, title, description, descriptionExtended, startDate, endDate, genre);
                            }
                        }
                        this.cursor.moveToNext();
                    }

                    // Publishes this load's containers by replacing the contents of the static
                    // list the magazine view draws from.
                    DreamMagazineView.channelColumns.clear();
                    DreamMagazineView.channelColumns.addAll(contactTasks);

                    final ArrayList<String> serviceListToUpdate = new ArrayList<>();

                    // Request an EPG update for visible services that have few events
                    if (AppController.getInstanceWithContext(this.context).dialogOpen) {
                        for (int i2 = 0; i2 < contactTasks.size(); i2++) {
                            if (((ContactTask) contactTasks.get(i2)).items.size() < 10 && (i2 >= this.startIndex - 1 && i2 <= this.endIndex)) {
                                final Service2 service = AppController.getInstanceWithContext(this.context).findChannel(null, ((ContactTask) contactTasks.get(i2)).serviceRef);
                                // The view's items list records refs already requested, so each
                                // service is queued at most once while its ref stays in that list.
                                if (service != null && !((DreamMagazineView) this.view).items.contains(service.getServiceRef())) {
                                    ((DreamMagazineView) this.view).items.add(service.getServiceRef());
                                    // Queued at background priority with every boolean flag false.
                                    TaskManager.getInstanceForContext(context).addTask(new DataUpdateTask("EPG Update " + service.path, TaskPriority.BACKGROUND, service, false, false, false, false, false));
                                    AppController.log("Magazine EPG Update for " + service.path, false, false, false);
                                }
                            }
                        }
                    }

                    // Reached only when the whole loop finished without an exception.
                    this.cursor.close();
                } catch (Exception e) {
                    AppController.log(e.getMessage(), false, false, false);
                }
                break;
            default:
                // Same window rule as the magazine branch, but vertical and read from static
                // fields. Example: shiftY -1200 and itemHeight 60 give 20 - 15 = 5; screenHeight
                // 600 adds 10 + 30, so endIndex is 45.
                this.startIndex = (int) ((float) Math.abs(DreamTimelineView.shiftY / DreamTimelineView.itemHeight)) - 15;
                if (this.startIndex < 1) {
                    this.startIndex = 1;
                }
                this.endIndex = this.startIndex + ((int) ((float) Math.abs(DreamTimelineView.screenHeight / DreamTimelineView.itemHeight))) + 30;
                final ArrayList<String> timelineServiceRefs = new ArrayList<>();
                // Same collection rule as the magazine branch, so the service one past endIndex is
                // included as well.
                if (bouquet != null) {
                    final ArrayList<Service2> services = bouquet.getServices();
                    int i = 1;
                    for (final Service2 service : services) {
                        if (i >= this.startIndex) {
                            timelineServiceRefs.add(service.getServiceRef());
                        }
                        if (i > this.endIndex) {
                            break;
                        }
                        i++;
                    }
                }
                AppController.log("Loading data from " + this.startIndex + " to " + this.endIndex, false, false, false);
                if (AppController.getInstanceWithContext(this.context).alarmsSet) {
                    this.cursor = AppController.getInstanceWithContext(this.context).database.getCursorIPTVEPGTimeline(DateUtils.addHours(-18, this.calendar.getTime()), DateUtils.addHours(18, this.calendar.getTime()), this.bouquet != null ? this.bouquet.title : null, timelineServiceRefs, "start");
                } else {
                    this.cursor = AppController.getInstanceWithContext(this.context).database.getCursorEPGTimeline(DateUtils.addHours(-18, this.calendar.getTime()), DateUtils.addHours(18, this.calendar.getTime()), this.bouquet, timelineServiceRefs);
                }
                // A service ref maps to one index, or to a list of indexes when the service occurs more than once
                final HashMap<String, Object> timelineRefIndexes = new HashMap<>();
                // Timeline counterpart of contactTasks: index p - 1 holds the EventFinder for
                // bouquet position p, with cursor-only refs appended afterwards.
                ArrayList<EventFinder> eventFinders = new ArrayList<>();
                if (bouquet != null) {
                    for (final Service2 service : bouquet.getServices()) {
                        eventFinders.add(new EventFinder(context, service.getServiceRef(), service.path));
                        // Same duplicate handling as the magazine branch: a second occurrence
                        // turns the stored Integer into a list of indexes.
                        if (timelineRefIndexes.containsKey(service.getServiceRef())) {
                            final ArrayList<Object> indexes = new ArrayList<>();
                            final Object value = timelineRefIndexes.get(service.getServiceRef());
                            if (value instanceof Integer) {
                                indexes.add((Integer) timelineRefIndexes.get(service.getServiceRef()));
                            } else if (value instanceof List) {
                                indexes.addAll((List) timelineRefIndexes.get(service.getServiceRef()));
                            }
                            indexes.add(eventFinders.size() - 1);
                            timelineRefIndexes.remove(service.getServiceRef());
                            timelineRefIndexes.put(service.getServiceRef(), indexes);
                        } else {
                            timelineRefIndexes.put(service.getServiceRef(), eventFinders.size() - 1);
                        }
                    }
                }
                try {
                    this.cursor.moveToFirst();
                    final int durationColumn = this.cursor.getColumnIndex("duration");
                    final int movieColumn = this.cursor.getColumnIndex("movie");
                    final int serviceRefColumn = this.cursor.getColumnIndex("serviceref");
                    final int serviceNameColumn = this.cursor.getColumnIndex("servicename");
                    final int titleColumn = this.cursor.getColumnIndex("title");
                    final int descriptionColumn = this.cursor.getColumnIndex("description");
                    final int descriptionExtendedColumn = this.cursor.getColumnIndex("description_extended");
                    final int startColumn = this.cursor.getColumnIndex("start");
                    final int endColumn = this.cursor.getColumnIndex("end");
                    final int genreColumn = this.cursor.getColumnIndex("genre");
                    while (!this.cursor.isAfterLast()) {
                        final String serviceRef = this.cursor.getString(serviceRefColumn);
                        final String serviceName = this.cursor.getString(serviceNameColumn);
                        final String title = this.cursor.getString(titleColumn);
                        final String description = this.cursor.getString(descriptionColumn);
                        final String descriptionExtended = this.cursor.getString(descriptionExtendedColumn);
                        final Integer genre = this.cursor.getInt(genreColumn);

                        Date startDate;
                        Date endDate;
                        // Null or empty times become null Dates; addTimelineEvent skips rows
                        // without a start.
                        try {
                            final String startString = this.cursor.getString(startColumn);
                            if (startString != null && startString.length() > 0) {
                                startDate = DateUtils.parseDate(startString, DatabaseHelper.getSqlDateFormat().pattern);
                            } else {
                                startDate = null;
                            }

                            final String endString = this.cursor.getString(endColumn);
                            if (endString != null && endString.length() > 0) {
                                endDate = DateUtils.parseDate(endString, DatabaseHelper.getSqlDateFormat().pattern);
                            } else {
                                endDate = null;
                            }
                        } catch (ParseException parseException) {
                            // Rows with unparsable times are skipped
                            this.cursor.moveToNext();
                            continue;
                        }
                        // Refs with the 1:64: and 1:832: prefixes are skipped
                        if (serviceRef == null || !(serviceRef.startsWith("1:64:") || serviceRef.startsWith("1:832:"))) {
                            if (timelineRefIndexes.containsKey(serviceRef)) {
                                final Object value = timelineRefIndexes.get(serviceRef);
                                if (value instanceof Integer) {
                                    addTimelineEvent(durationColumn, movieColumn, (EventFinder) eventFinders.get((Integer) timelineRefIndexes.get(serviceRef)), serviceRef, serviceName, title, description, descriptionExtended, startDate, endDate, genre);
                                } else if (value instanceof List) {
                                    for (final Iterator<Integer> indexIterator = ((List<Integer>) timelineRefIndexes.get(serviceRef)).iterator(); indexIterator.hasNext(); ) {
                                        addTimelineEvent(durationColumn, movieColumn, eventFinders.get(indexIterator.next().intValue()), serviceRef, serviceName, title, description, descriptionExtended, startDate, endDate, genre);
                                    }
                                }
                            } else {
                                // Cursor rows for services outside the bouquet get their own
                                // EventFinder, which is registered so later rows for that ref
                                // reuse it.
                                final EventFinder eventFinder = new EventFinder(this.context, serviceRef, serviceName);
                                eventFinders.add(eventFinder);
                                timelineRefIndexes.put(serviceRef, eventFinders.size() - 1);
                                addTimelineEvent(durationColumn, movieColumn, eventFinder, serviceRef, serviceName, title, description, descriptionExtended, startDate, endDate, genre);
                            }
                        }
                        this.cursor.moveToNext();
                    }
                    // The timeline view reads from this static copy-on-write list, which is
                    // replaced in two steps: clear, then addAll.
                    final CopyOnWriteArrayList<EventFinder> localEventFinderCache = DreamTimelineView.channels;
                    localEventFinderCache.clear();
                    localEventFinderCache.addAll(eventFinders);
                    // Timers are rebuilt here on the worker thread; any failure is swallowed so
                    // the update requests below still run.
                    try {
                        ((DreamTimelineView) this.view).buildTimers();
                    } catch (Exception ignored) {
                    }
                    // Request an EPG update for visible services that have few events
                    if (AppController.getInstanceWithContext(this.context).dialogOpen) {
                        // Same sparse-data rule as the magazine branch: fewer than 10 events and
                        // an index within startIndex - 1 to endIndex.
                        for (int j = 0; j < eventFinders.size(); j++) {
                            if (((EventFinder) eventFinders.get(j)).events.size() < 10 && (j >= this.startIndex - 1 && j <= this.endIndex)) {
                                // The service comes from the EventFinder itself, where the
                                // magazine branch looks it up through findChannel.
                                final Service2 service = ((EventFinder) eventFinders.get(j)).getProvider();
                                if (service != null && !((DreamTimelineView) this.view).eventRows.contains(service.getServiceRef())) {
                                    ((DreamTimelineView) this.view).eventRows.add(service.getServiceRef());
                                    // eventRows prevents repeat requests for a ref. The fourth
                                    // boolean flag is true here, where the magazine branch passes
                                    // false.
                                    TaskManager.getInstanceForContext(context).addTask(new DataUpdateTask("EPG Update " + service.path, TaskPriority.BACKGROUND, service, false, false, false, true, false));
                                    AppController.log("Timeline EPG Update for " + service.path, false, false, false);
                                }
                            }
                        }
                    }
                    this.cursor.close();
                } catch (Exception e2) {
                    AppController.log(e2.getMessage(), false, false, false);
                    return;
                }
                break;
        }
    }

    /**
     * Returns early for rows with no start, so those rows never reach the container. Duration and
     * movie come from the cursor's current row, not from parameters. The stored duration is the
     * column value times 60 (a stored 45 becomes 2700), and movie is true only when the column
     * holds exactly 1.
     */
    public final void addTimelineEvent(int durationIndex, int movieIndex, EventFinder eventFinder, String serviceRef, String servicename, String title, String description, String descriptionExtended, Date start, Date end, Integer genre) {
        if (start == null) {
            return;
        }

        int duration = cursor.getInt(durationIndex) * 60;
        boolean movie = cursor.getInt(movieIndex) == 1;

        EpgEvent2 event = new EpgEvent2();
        event.setTitle(title);
        event.setStart(start);
        event.setServiceRef(serviceRef);
        event.setServiceName(servicename);
        event.setDescription(description);
        event.setDescriptionExtended(descriptionExtended);
        event.setDuration(duration);
        event.setEnd(end);
        event.movie = movie;
        // matched is computed per event through hasMatchingService, one call for every row kept.
        event.matched = AppController.getInstanceWithContext(context).hasMatchingService(event);
        event.genre = genre;

        // Events are appended with no duplicate check, unlike addMagazineEvent.
        eventFinder.events.add(event);
    }

    /**
     * Builds the same event as addTimelineEvent but keeps it only if isSameAs matches nothing
     * already in the container. This drops rows repeated for a ref, at the cost of a linear scan
     * for each insert.
     */
    public final void addMagazineEvent(int durationIndex, int movieIndex, ContactTask contactTask, String serviceRef, String servicename, String title, String description, String descriptionExtended, Date start, Date end, Integer genre) {
        if (start == null) {
            return;
        }

        int duration = cursor.getInt(durationIndex) * 60;
        boolean movie = cursor.getInt(movieIndex) == 1;

        EpgEvent2 event = new EpgEvent2();
        event.setTitle(title);
        event.setStart(start);
        event.setServiceRef(serviceRef);
        event.setServiceName(servicename);
        event.setDescription(description);
        event.setDescriptionExtended(descriptionExtended);
        event.setDuration(duration);
        event.setEnd(end);
        event.movie = movie;
        event.matched = AppController.getInstanceWithContext(context).hasMatchingService(event);
        event.genre = genre;

        // Stops at the first match; the new event is discarded if any existing item is the same.
        boolean contains = false;
        for (EpgEvent2 eventContainer : contactTask.items) {
            if (event.isSameAs(eventContainer)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            contactTask.items.add(event);
        }
    }

    /**
     * Runs on the AsyncTask worker thread; all database access and grouping happen here, and no
     * result value is produced.
     */
    @Override
    public final Void doInBackground(final Void... voids) {
        loadData();
        return null;
    }

    /**
     * Nothing is prepared before the background work starts.
     */
    @Override
    public final void onPreExecute() {
    }

    /**
     * Runs on the UI thread after doInBackground. Both modes go to applyResult, which does its own
     * per-mode switch.
     */
    @Override
    public final void onPostExecute(final Void v) {
        switch (viewMode) {
            case 0:
            default:
                applyResult();
        }
    }
}
