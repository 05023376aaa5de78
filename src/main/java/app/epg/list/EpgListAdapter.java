/*
 * Backs a RecyclerView of EPG events with a paged, cursor-driven list. getEventAt maps a position
 * to a page and asks startLoadPage for a missing or neighbouring page. Until that page arrives it
 * returns an empty event marked placeholder and records the position in pendingPositions.
 * loadPagedItems reads one page from the subclass's cursor through queryCursor, createPageInfo and
 * readEvent, and attaches each header's title to the next event. Loaded pages are cached in
 * loadedPages, which keeps only the current page and two on each side, and itemCount rather than
 * the submitted list drives getItemCount. The remaining methods bind picons, timer, movie and
 * refresh buttons, and track single or multi selection together with an ActionMode.
 */
package app.epg.list;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dvbc.tv.player.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.imports.DreamFragment;
import app.listeners.EventClickListener;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.task.ZapTask;
import app.ui.ProfilePreferences;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.bouquet.ActionClickListener;
import app.database.DatabaseHelper;
import app.timers.TimerItem;
import app.util.DateUtils;

public abstract class EpgListAdapter extends ListAdapter<EpgEvent2, RecyclerView.ViewHolder> implements EpgListController {
    /**
     * Shared by every adapter instance: one core thread, a fair queue that holds a single waiting
     * task, and up to 100 threads. Once the queue is full, extra submissions start new threads up
     * to 100; beyond that the default rejection policy throws. Threads above the core size die
     * after one idle minute.
     */
    public static final ThreadPoolExecutor sLoadExecutor = new ThreadPoolExecutor(
            1,                              // corePoolSize
            100,                            // maximumPoolSize
            1L, TimeUnit.MINUTES,           // keepAliveTime, timeUnit
            new ArrayBlockingQueue<Runnable>(1, true)
    );
    /**
     * Cursor kept between page loads while keepCursorOpen returns true, so later pages reuse it.
     * When it is null or closed, the next load calls queryCursor again.
     */
    public Cursor cursor;
    /**
     * Single selection. getSelectedEvents copies it into selectedEvents when that list is empty.
     */
    public EpgEvent2 selectedEvent = null;
    public final ArrayList<EpgEvent2> selectedEvents = new ArrayList<>();
    /**
     * Views whose backgrounds clearSelection resets in multi-select mode; clearSelection empties
     * the list in either mode.
     */
    public final ArrayList<View> highlightedViews = new ArrayList<>();
    public Calendar currentDay = null;
    public String filter = "";
    public AsyncTask loadTask;
    /**
     * True from construction; while it is set, reloadAtVisible ignores the scroll position and
     * loads page 0.
     */
    public boolean firstLoad;
    /**
     * While set, getEventAt starts no further page loads.
     */
    public boolean pagingLocked;
    /**
     * Total number of rows across all pages. It drives getItemCount and getPageCount, and decides
     * whether getEventAt creates a placeholder for a position.
     */
    public int itemCount;
    /**
     * Positions that received a placeholder in getEventAt. Copy-on-write, so iterating the list
     * while getEventAt appends does not throw ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<Integer> pendingPositions = new CopyOnWriteArrayList<>();
    public ActionMode actionMode;
    /**
     * Maps a page number to that page's events. getEventAt evicts every page more than two away
     * from the page being read.
     */
    public final HashMap<Integer, List<EpgEvent2>> loadedPages = new HashMap<>();
    /**
     * Static, so the flag is shared by all adapters; clearSelection resets it to false.
     */
    public static boolean sSuspended;
    public final Activity activity;
    public final DreamFragment listener;
    public final int textViewId;
    public final boolean usePicons, showMovies, useWideColumns;
    public final RecyclerView recyclerView;
    public final BaseListListener viewHelper;
    /**
     * piconBackground selects the picon backdrop (1 light, 2 dark, anything else none). listType
     * holds the text size preference.
     */
    public final int piconBackground, piconBgDark, piconBgLight, iconSize, actionbarTextColor, piconTextDark, listType;
    public final boolean largeGrid;
    public final int smallPadding;

    /**
     * Null-safe unboxing: null becomes 0.
     */
    public static int unboxOrZero(Integer i) {
        return (i == null) ? 0 : i;
    }

    public final EpgEvent2 getEventAt(int position, boolean loadPage) {
        // Page that holds the position, e.g. position 47 with pageSize 30 is on page 1.
        int receivedPage = (position) / getPageSize();

        // Past the middle of a page this rounds up to the following page. Example: position 47
        // with pageSize 30 gives (47+15)/30 = 2, so page 2 is preloaded.
        int nextPage = ((position + ((getPageSize()) / 2)) / getPageSize());
        // Before the middle this drops to the page before, e.g. position 40 gives (40-15)/30 = 0.
        // Integer division truncates toward zero, so positions 0 to 14 give 0 rather than -1 and
        // no earlier page is requested.
        int previousPage = ((position - ((getPageSize()) / 2)) / getPageSize());

        // Priority order is the position's own page, then the next page, then the previous one. At
        // most one load starts per call, and the lock stops later calls from starting more.
        if (!loadedPages.containsKey(receivedPage) && !pagingLocked) {
            pagingLocked = true;

            // getBouquet and getCurrentService return null unless overridden; their values go to
            // the load task.
            startLoadPage(getBouquet(), getCurrentService(), false, receivedPage);
        } else if (nextPage != receivedPage && !pagingLocked && !loadedPages.containsKey(nextPage) && nextPage < getPageCount()) {
            pagingLocked = true;

            startLoadPage(getBouquet(), getCurrentService(), false, nextPage);
        } else if (previousPage != receivedPage && !pagingLocked && !loadedPages.containsKey(previousPage) && previousPage >= 0) {
            pagingLocked = true;
            startLoadPage(getBouquet(), getCurrentService(), false, previousPage);
        }

        // Remove unused stored pages
        List<EpgEvent2> events = loadedPages.get(receivedPage);

        // Pages more than two away from receivedPage are collected first and removed after the
        // loop, because removing while iterating keySet would throw. For example, receivedPage 5
        // keeps pages 3 to 7. The current page was already fetched into events above.
        ArrayList<Integer> toRemove = new ArrayList<>();
        Set<Integer> keySet = loadedPages.keySet();
        for (Integer page : keySet) {
            if (!page.equals(receivedPage - 1) && !page.equals(receivedPage) && !page.equals(receivedPage + 1) && !page.equals(receivedPage - 2) && !page.equals(receivedPage + 2)) {
                toRemove.add(page);
            }
        }
        for (Integer page : toRemove) {
            loadedPages.remove(page);
        }

        // Get event
        int page = (position / (getPageSize()));
        // Offset within the page, equal to position % pageSize; position 47 with pageSize 30 is
        // index 17 of page 1.
        int current = position - ((getPageSize()) * page);

        EpgEvent2 result = null;
        // A loaded page shorter than the offset, or a page not yet loaded, falls through to the
        // branch below.
        if (events != null && events.size() > current && current >= 0) {
            result = events.get(current);
        } else if (loadPage && (position < itemCount)) {
            int listId = getListId();
            int size = 0;
            if (events != null)
                size = events.size();

            result = createEvent();

            result.placeholder = true;
            pendingPositions.add(position);
        }

        return result;
    }

    /**
     * Whole minutes from dateFrom to dateTo, truncated (90 seconds gives 1), negative when dateTo
     * is earlier, and 0 when either date is null.
     */
    public final int minutesBetween(Date dateFrom, Date dateTo) {
        int minutes = 0;
        if (dateFrom != null && dateTo != null) {
            long diff = dateTo.getTime() - dateFrom.getTime();
            minutes = ((int) diff) / 1000 / 60;
        }

        return minutes;
    }

    public final int getPageCount() {
        // Rounds up so a partial last page counts: itemCount 61 with pageSize 30 gives 3, and
        // itemCount 0 gives 0.
        return (int) Math.ceil(itemCount / (double) (getPageSize()));
    }

    /**
     * Screens of 7 inches or more (largeGrid) use 40 rows per page, others 30. Every page
     * calculation in this class goes through this method, so overriding it changes all of them.
     */
    public int getPageSize() {
        if (largeGrid)
            return 40;
        else
            return 30;
    }

    /**
     * Registers a ChangeObserver on itself and takes a snapshot of display settings from profile
     * preferences and AppController theme attributes. These fields are final, so a changed
     * preference only takes effect in a new adapter.
     */
    public EpgListAdapter(Activity context, DreamFragment listFragment, RecyclerView recyclerView, DiffUtil.ItemCallback<EpgEvent2> diffCallback, BaseListListener listener, int textViewId) {
        super(diffCallback);

        ChangeObserver mChangeObserver = new ChangeObserver(this);
        registerAdapterDataObserver(mChangeObserver);

        this.listener = listFragment;
        this.activity = context;
        this.recyclerView = recyclerView;
        this.viewHelper = listener;
        this.textViewId = textViewId;

        // Read from the default preference instance, while the settings below use the instance for
        // this context.
        usePicons = ProfilePreferences.getInstance().getBoolean2("check_usepicons",true);

        showMovies = ProfilePreferences.getInstanceFor(context).getBoolean2("check_show_movie", true);

        // Defaults to 0; applyBackground paints a backdrop only for 1 and 2.
        piconBackground = ProfilePreferences.getInstanceFor(context).getIntegerValue(0, "picon_background");
        piconBgLight = AppController.getInstanceWithContext(context).getColor2(R.attr.colorPiconBackgroundLight);
        piconBgDark = AppController.getInstanceWithContext(context).getColor2(R.attr.colorPiconBackgroundDark);
        useWideColumns = AppController.getInstanceWithContext(context).isWidePicon();
        actionbarTextColor = AppController.getInstanceWithContext(context).getColor2(R.attr.colorActionbarText);
        piconTextDark = AppController.getInstanceWithContext(context).getColor2(R.attr.color_picon_text_dark);
        // Text size preference, default 1; getIconForListType and getTimerModeIcon map it to their
        // numbers.
        listType = ProfilePreferences.getInstanceFor(context).getIntegerValue(1, "textsize");

        // Default icon size
        iconSize = AppController.dpToPx(20);
        // This size threshold selects the 40-row page size in getPageSize.
        largeGrid = AppController.getInstance().getScreenSizeInch(context) >= 7.0;
        smallPadding = AppController.dpToPx(10);

        // Makes the first reloadAtVisible load page 0 even if a layout manager reports a visible
        // position.
        firstLoad = true;
    }


    /**
     * Maps an icon size code to a column width, wider for the left column. useWide adds one to the
     * code first: size 1 with useWide becomes 2 and yields 250 (left) or 120. A code outside -1 to
     * 3 after that step yields 0, so size 3 with useWide returns 0.
     */
    public static int computeIconWidth(int size, boolean left, boolean useWide) {
        int width = 0;

        if (useWide)
            size++;

        if (size == -1)
            width = left ? 100 : 80;
        if (size == 1)
            width = left ? 220 : 100;
        if (size == 2)
            width = left ? 250 : 120;
        if (size == 3)
            width = left ? 300 : 200;
        if (size == 0)
            width = left ? 150 : 100;

        return width;
    }

    /**
     * Null by default; getEventAt passes this value through to startLoadPage.
     */
    public Service2 getCurrentService() {
        return null;
    }

    /**
     * Maps listType -1, 0, 2 and 3 to 14, 16, 18 and 19. listType 1, the preference default, and
     * any other value give -1.
     */
    public final int getIconForListType() {
        int icon = -1;

        if (listType == -1)
            return 14;
        else if (listType == 0)
            return 16;
        else if (listType == 2)
            return 18;
        else if (listType == 3)
            return 19;

        return icon;
    }

    /**
     * Hands the event to the owning fragment's detail view along with the list view and the
     * current filter text.
     */
    public void showEventDetails(EpgEvent2 item) {
        String filterText = filter;
        listener.showDetailEpgView(null, item, getListView(), filterText);
    }

    /**
     * Reads the picon click action from preferences: a long press defaults to "2", a short press
     * to "1". "1" opens the single-EPG view for the fragment's bouquet if it contains the service,
     * otherwise for the bouquet found for the channel. "2" queues a high-priority ZapTask and "3"
     * starts playback. An unknown action, or a name that resolves to no service, does nothing.
     */
    public final void handleClick(String serviceName, boolean longpress) {
        String action = "";
        if (longpress) {
            action = ProfilePreferences.getInstanceFor(null).getString2("picon_long_click", "2");
        } else {
            action = ProfilePreferences.getInstanceFor(null).getString2("picon_short_click", "1");
        }

        if ("1".equals(action)) {
            Service2 service = AppController.getInstanceWithContext(activity).findChannel(null, serviceName);
            if (service != null) {
                Bouquet b = null;

                if (listener != null)
                    b = listener.getBouquet();

                if (b == null || !b.containsService(service)) {
                    b = AppController.getInstanceWithContext(activity).findBouquetOfChannel(service);
                }

                if (listener != null) {
                    View view = getListView();
                    listener.showSingleEpgView(null, b);
                }
            }
        } else if ("2".equals(action)) {
            Service2 service = AppController.getInstanceWithContext(activity).findChannel(null, serviceName);
            if (service != null) {
                TaskManager.getInstanceForActivity(null).addTask(new ZapTask("Zap to " + service.path, TaskPriority.HIGH, service));
            }
        } else if ("3".equals(action)) {
            Service2 service = AppController.getInstanceWithContext(activity).findChannel(null, serviceName);
            if (service != null) {
                AppController.getInstanceWithContext(null).startPlayback(service, null);
            }
        }
    }

    /**
     * Inclusive at both ends, so currentTime equal to startTime or endTime counts as between. Any
     * null argument returns false.
     */
    public final boolean isBetween(Date currentTime, Date startTime, Date endTime) {
        boolean result = false;

        if (startTime == null || endTime == null || currentTime == null)
            return false;

        if ((startTime.before(currentTime) || startTime.getTime() == currentTime.getTime()) && (endTime.after(currentTime) || endTime.getTime() == currentTime.getTime())) {
            result = true;
        }

        return result;
    }

    public boolean bothNull(EpgEvent2 e1, EpgEvent2 e2) {
        return e1 == null && e2 == null;
    }

    public abstract boolean isMultiSelect();

    /**
     * Resolves column positions once per page load; readEvent then reuses them for every row.
     */
    public abstract ColumnIndices createPageInfo(Cursor cursor);

    /**
     * Called by loadPagedItems whenever no open cursor is held.
     */
    public abstract Cursor queryCursor();

    /**
     * Reads the row at the cursor's current position. It must leave the cursor where it is, since
     * loadPagedItems advances it itself after each read.
     */
    public abstract EpgEvent2 readEvent(Cursor cursor, ColumnIndices indices);

    /**
     * No-op by default; subclasses may override it to react to a loaded page.
     */
    public void onPageLoaded(int page, List<EpgEvent2> items) {

    }

    /**
     * When true, loadPagedItems keeps the cursor in the cursor field for the next page. When
     * false, it closes the cursor after every page, so each page runs queryCursor again.
     */
    public boolean keepCursorOpen() {
        return true;
    }

    /**
     * Factory for the placeholder rows that getEventAt creates; overridable to return a subtype.
     */
    public EpgEvent2 createEvent() {
        return new EpgEvent2();
    }

    /**
     * Reads one page of at most pageSize rows and returns it in a ListPage with the page number,
     * the cursor's total row count and the rows read. Header rows stay in the list, and the latest
     * header's title is copied into pendingTitle of the next non-header row. Exceptions are
     * logged, and the rows read before the failure are returned.
     */
    public ListPage loadPagedItems(int page, int pageSize, Bouquet bouquet, Service2 service) {
        ListPage result = new ListPage(0);

        Cursor pageCursor;

        List<EpgEvent2> listItems = new ArrayList<>();

        if (cursor == null || cursor.isClosed()) {
            pageCursor = queryCursor();
        } else {
            pageCursor = cursor;
        }

        try {
            // Total row count of the whole query, not the size of this page.
            result.count = pageCursor.getCount();
            ColumnIndices indices = createPageInfo(pageCursor);

            EpgEvent2 currentEvent = null;

            // Fill model list
            pageCursor.moveToFirst();
            int currentPos = pageCursor.getPosition();
            if (page > 0) {
                // Cursor.move is relative, so from row 0 this jumps to the page's first row; page
                // 2 with pageSize 30 lands on row 60. Moving past the end leaves the cursor after
                // the last row, and the loop below then reads nothing.
                pageCursor.move(pageSize * page);
                currentPos = pageCursor.getPosition();
            }

            // Distinct keys of non-header rows in reading order; a repeated key is stored once.
            ArrayList<Object> idList = new ArrayList<>();

            String lastHeader = null;

            // Stops at the end of the cursor or once pageSize rows are read, with headers counted
            // as rows.
            while (!pageCursor.isAfterLast() && listItems.size() < pageSize) {
                currentEvent = readEvent(pageCursor, indices);

                if (currentEvent.isHeader()) {
                    lastHeader = currentEvent.getTitle();

                } else {
                    // A header's title goes only to the first non-header row that follows it. When
                    // two headers are adjacent, only the later title survives.
                    if (lastHeader != null) {
                        currentEvent.pendingTitle = lastHeader;
                        lastHeader = null;
                    }

                    if (!idList.contains(currentEvent.getKey())) {
                        idList.add(currentEvent.getKey());
                    }
                }

                listItems.add(currentEvent);
                pageCursor.moveToNext();
            }
        } catch (Exception e) {
            AppController.logException("Exception in getPagedItemsFromCursor", e);
        } finally {
            // Also runs after an exception: the cursor is either closed and the field cleared, or
            // stored for reuse.
            if (!keepCursorOpen()) {
                pageCursor.close();
                cursor = null;
            } else {
                cursor = pageCursor;
            }
        }

        result.items = listItems;
        result.page = page;

        return result;
    }

    public int getViewType() {
        return 0;
    }

    /**
     * Null by default; used as the background of rows that are deselected or not selected.
     */
    public Drawable getBackgroundFor(EpgEvent2 event2) {
        return null;
    }

    /**
     * Rejects null or empty input with a ParseException at offset 0, then parses with the
     * database's SQL date pattern.
     */
    public final Date parseDate(String date) throws ParseException {
        if (date == null || date.length() <= 0)
            throw new ParseException("Null value", 0);

        return DateUtils.parseDate(date, DatabaseHelper.getSqlDateFormat().pattern);
    }

    /**
     * Maps listType -1, 0, 2 and 1 to 11, 12, 15 and 16; any other value gives -1. Unlike
     * getIconForListType, listType 1 has its own value here and 3 does not.
     */
    public final int getTimerModeIcon() {
        if (listType == -1)
            return 11;
        else if (listType == 0)
            return 12;
        else if (listType == 2)
            return 15;
        else if (listType == 1)
            return 16;

        return -1;
    }

    /**
     * Overridable resources; the base uses the no-EPG-data text and the base EPG action bar menu.
     */
    public int getEmptyTextResId() {
        return R.string.no_epg_data;
    }

    public int getMenuRes() {
        return R.menu.menu_actionbar_baseepg;
    }

    /**
     * Null when no BaseListListener was given; otherwise it asks that listener for the empty-state
     * text view with textViewId.
     */
    public final TextView getTextView() {
        if (viewHelper != null) {
            return viewHelper.getEmptyTextView(textViewId);
        }
        return null;
    }

    /**
     * View id of the RecyclerView, or -1 without one.
     */
    public final int getListId() {
        if (recyclerView != null)
            return recyclerView.getId();
        else
            return -1;
    }

    /**
     * Short clicks go to an ItemClickListener that carries the header flag, long clicks to a
     * WizardExitStep. Both listeners hold the view, the event and this adapter.
     */
    public final void setClickListeners(final View view, final EpgEvent2 currentEvent, boolean header) {
        // Click & long click listener
        view.setOnClickListener(new ItemClickListener(this, header, view, currentEvent));
        view.setOnLongClickListener(new WizardExitStep(view, currentEvent, this));
    }


    /**
     * Posts an EVENT_SELECTED deferred run for the event in both modes. In multi-select mode,
     * tapping an already selected event removes it and resets its background; if that empties the
     * selection, the action mode is finished and dropped. In single mode, any running action mode
     * is finished first and the event becomes selectedEvent.
     */
    public boolean toggleSelection(View v, EpgEvent2 listRecording) {
        if (isMultiSelect()) {
            AppController.getInstanceWithContext(null).runDeferred(listRecording, "EVENT_SELECTED");

            EpgEvent2 found = null;
            // Matches with isSameEvent, not equals. getSelectedEvents also pulls selectedEvent
            // into an empty list, so a prior single selection counts here.
            for (EpgEvent2 r : getSelectedEvents()) {
                if (r.isSameEvent(listRecording)) {
                    found = r;
                    break;
                }
            }

            if (found != null) {
                // Removes the stored instance that matched, which may be a different object from
                // listRecording.
                selectedEvents.remove(selectedEvents.indexOf(found));

                // Remove highlighting
                v.setBackgroundDrawable(getBackgroundFor(listRecording));

                if (selectedEvents.size() != 0) {
                    selectedEvent = selectedEvents.get(0);
                    throw null;
                } else {
                    if (actionMode != null)
                        actionMode.finish();
                    actionMode = null;
                }
                return true;
            } else {
                selectedEvent = listRecording;
                selectedEvents.add(listRecording);

                listRecording.getLabel();
                v.getId();
                toString();
                throw null;
            }
        } else {
            if (actionMode != null) {
                actionMode.finish();
            }

            selectedEvent = listRecording;

            AppController.getInstanceWithContext(null).runDeferred(listRecording, "EVENT_SELECTED");
            AppController.log("Showing contextual actionbar for event: " + listRecording.getLabel() + " and view " + v.getId() + " and list " + this.toString(), false, false, false);
            throw null;
        }
    }

    // Use highlighting for event and selected element
    public final void updateSelectionBackground(View v, EpgEvent2 event2) {
        // Multi mode looks for a match with isSameEvent across getSelectedEvents; single mode
        // compares with equals against selectedEvent. Rows that are not selected get their
        // background from getBackgroundFor.
        if (isMultiSelect()) {
            boolean found = false;
            for (EpgEvent2 r : getSelectedEvents()) {
                if (r.isSameEvent(event2))
                    found = true;
            }

            if (found) {
                throw null;
            } else {
                // Remove highlighting
                v.setBackgroundDrawable(getBackgroundFor(event2));
            }
        } else {
            if (event2.equals(selectedEvent)) {
                throw null;
            } else {
                // Remove highlighting
                v.setBackgroundDrawable(getBackgroundFor(event2));
            }
        }
    }


    /**
     * Fills a channel cell with one of three things. First choice, when picons are on and there is
     * no local picon but the channel has a non-blank ref: the picon view, with the text hidden.
     * Next: the local picon bitmap. Otherwise: the fallback name on the text button. Returns false
     * only when that last case has no text button, leaving the picon view visible and sized.
     */
    public final boolean bindChannelCell(String serviceName, String fallback, ImageButton picon, Button text, int pos, boolean click, EpgEvent2 event2, TextView label, boolean singleLine, boolean showTitle, int iconType, boolean mediumPicon) {
        // Column widths for the icon size code, adjusted by mediumPicon. iconType 1 without
        // mediumPicon gives 220 and 100, and iconSize (20dp) is added on top below.
        int widthLeft = computeIconWidth(iconType, true, mediumPicon);
        int widthSmall = computeIconWidth(iconType, false, mediumPicon);

        // Names that contain FROM BOUQUET are resolved to a service id through the fallback name.
        if (serviceName != null && serviceName.contains("FROM BOUQUET"))
            serviceName = AppController.getInstanceWithContext(activity).getServiceIdByName(fallback);

        // With both singleLine and showTitle, the label shows the 1-based position with the title
        // on a second line. showTitle alone shows the title, and singleLine alone shows the
        // position (pos 4 shows 5). With neither flag, the label is hidden and the bottom padding
        // is removed.
        if (label != null) {
            if (showTitle || singleLine) {
                if (singleLine && showTitle) {
                    String title = (pos + 1) + (event2.getTitle() != null ? "\n" + event2.getTitle() : "");
                    label.setSingleLine(false);
                    label.setMaxLines(2);
                    label.setText(title);
                } else if (showTitle) {
                    label.setMaxLines(1);
                    label.setSingleLine(true);
                    label.setText(event2.getTitle() != null ? event2.getTitle() : "");
                } else {
                    label.setMaxLines(1);
                    label.setSingleLine(true);
                    label.setText("" + (pos + 1));
                }
                label.setVisibility(View.VISIBLE);

                // Bottom padding leaves room for the visible label under the picon or text.
                picon.setPadding(0, 0, 0, smallPadding);
                if (text != null)
                    text.setPadding(0, 0, 0, smallPadding);
            } else {
                label.setVisibility(View.GONE);

                picon.setPadding(0, 0, 0, 0);
                if (text != null)
                    text.setPadding(0, 0, 0, 0);
            }
        }

        // The channel is looked up again for each check; it must exist and have a non-blank ref.
        if (usePicons && !AppController.getInstanceWithContext(activity).hasPicon(serviceName) && AppController.getInstanceWithContext(activity).findChannel(null, serviceName) != null && AppController.getInstanceWithContext(activity).findChannel(null, serviceName).ref != null && AppController.getInstanceWithContext(activity).findChannel(null, serviceName).ref.trim().length() > 0) {
            String id = AppController.getInstanceWithContext(activity).findChannel(null, serviceName).ref;

            if (text != null)
                text.setVisibility(View.GONE);

            picon.setVisibility(View.VISIBLE);
            picon.getLayoutParams().width = 1;

            if (AppController.getInstanceWithContext(activity).findChannel(null, serviceName).ref != null && AppController.getInstanceWithContext(activity).findChannel(null, serviceName).ref.trim().length() > 0) {
                try {
                    com.bumptech.glide.Glide.with(activity);
                    throw null;
                } catch (Exception e) {

                }
            }

        } else if (usePicons && AppController.getInstanceWithContext(activity).hasPicon(serviceName)) {

            // Wide picons take the left-column width. The label gets the same width so that the
            // two line up.
            if (AppController.getInstanceWithContext(activity).isWidePicon()) {
                picon.getLayoutParams().width = widthLeft + iconSize;

                if (label != null)
                    label.getLayoutParams().width = widthLeft + iconSize;
            } else {
                picon.getLayoutParams().width = widthSmall + iconSize;

                if (label != null)
                    label.getLayoutParams().width = widthSmall + iconSize;
            }

            // With the dark backdrop (mode 2), the label switches to the dark picon text colour.
            if (piconBackground == 2 && label != null)
                label.setTextColor(piconTextDark);

            picon.setImageBitmap(AppController.getInstanceWithContext(activity).getPiconBitmap(serviceName, false, false));
            if (text != null)
                text.setVisibility(View.GONE);
            picon.setVisibility(View.VISIBLE);

            // The picon listeners get type 0; the text branch below passes 1.
            if (click) {
                picon.setOnClickListener(new EpgFragment(this, serviceName, event2, 0));
                picon.setOnLongClickListener(new AppHelper(this, serviceName, event2, 0));
            }
        } else {

            // Without a text button there is nowhere to show the fallback name. The picon view is
            // kept visible at column width and the method returns false.
            if (text == null) {
                picon.setVisibility(View.VISIBLE);

                if (useWideColumns)
                    picon.getLayoutParams().width = widthLeft + iconSize;
                else
                    picon.getLayoutParams().width = widthSmall + iconSize;

                return false;
            }

            picon.setVisibility(View.GONE);

            // The text width is forced only when picons are enabled; otherwise the text keeps its
            // layout width.
            if (usePicons) {
                if (useWideColumns)
                    text.getLayoutParams().width = widthLeft + iconSize;
                else
                    text.getLayoutParams().width = widthSmall + iconSize;
            }

            if (piconBackground == 2)
                text.setTextColor(piconTextDark);
            text.setVisibility(View.VISIBLE);

            if (piconBackground == 2 && label != null)
                label.setTextColor(piconTextDark);

            // In this branch a singleLine label shows only the position, whatever showTitle says;
            // otherwise the label is emptied.
            if (label != null) {
                if (singleLine)
                    label.setText("" + (pos + 1));
                else
                    label.setText("");
            }

            text.setText(fallback);

            if (click) {
                text.setOnClickListener(new EpgFragment(this, serviceName, event2, 1));
                text.setOnLongClickListener(new AppHelper(this, serviceName, event2, 1));
            }
        }

        return true;
    }

    /**
     * Mode 1 paints the light colour and mode 2 the dark one. Any other mode leaves the layout's
     * current background as it is.
     */
    public final void applyBackground(LinearLayout layout) {
        if (layout != null) {
            int color = piconBgDark;

            if (piconBackground == 1)
                color = piconBgLight;
            else if (piconBackground == 2)
                color = piconBgDark;
            else
                color = android.graphics.Color.TRANSPARENT;

            if (piconBackground == 1 || piconBackground == 2) {
                layout.setBackgroundColor(color);
            }
        }
    }

    /**
     * Shows the refresh button with the themed icon and the timer colour. A click goes to an
     * ActionClickListener with action 2 for the given service.
     */
    public final void bindRefreshButton(ImageButton refreshButton, Service2 service) {
        if (refreshButton != null) {
            refreshButton.setVisibility(View.VISIBLE);

            refreshButton.setImageDrawable(AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_actionbar_refresh));
            refreshButton.setColorFilter(AppController.getInstanceWithContext(activity).getColor2(R.attr.colorListIconTimer));
            refreshButton.setOnClickListener(new ActionClickListener(this, null, service, 2));
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    // Set or unset timer icon, depending on event
    public final boolean bindTimerIconAlt(ImageButton iconView, EpgEvent2 event2, Integer tuner, boolean check) {
        return bindTimerIcon(iconView, event2, false);
    }

    /**
     * Shows the button and returns true when a timer exists for the event; otherwise it hides the
     * button and returns false, and a null button also returns false. An unset timer gets the
     * offline icon, and a timer with priorityLevel 1 gets the favourite icon. Otherwise the timer
     * counts as running when check is true or server time lies strictly between start and end;
     * running only applies the active colour to the current drawable. A timer that is not running
     * gets the zap icon if sortOrder is 1, else the plain timer icon in the timer colour.
     */
    public final boolean bindTimerIcon(ImageButton timerButton, EpgEvent2 event2, boolean check) {
        if (timerButton != null) {
            TimerItem timer = AppController.getInstanceWithContext(activity).findTimerForEvent(event2);
            if (timer != null) {
                timerButton.setVisibility(View.VISIBLE);
                timerButton.setOnClickListener(new EventClickListener(this, event2, 2));

                if (timer.isUnset()) {
                    timerButton.setImageDrawable(AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_timer_offline));
                } else if (timer.priorityLevel == 1) {
                    timerButton.setImageDrawable(AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_list_fav));
                } else {
                    // Set timer state
                    Date actualDate = AppController.getServerTime();
                    boolean active = false;

                    if (check)
                        active = true;
                    else if (event2.startTime != null && event2.startTime.getTime() < actualDate.getTime() && event2.endTime != null && event2.endTime.getTime() > actualDate.getTime()) {
                        active = true;
                    }

                    if (active) {
                        timerButton.setColorFilter(AppController.getInstanceWithContext(activity).getColor2(R.attr.colorListIconTimerActive));
                    } else {
                        if (timer.sortOrder == 1) {
                            timerButton.setImageDrawable(AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_list_timer_zap));
                        } else {
                            timerButton.setImageDrawable(AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_list_timer));
                            timerButton.setColorFilter(AppController.getInstanceWithContext(activity).getColor2(R.attr.colorListIconTimer));
                        }
                    }
                }

                return true;

            } else {
                timerButton.setVisibility(View.GONE);

            }
        }

        return false;
    }

    /**
     * For a movie, the button becomes visible with the movie icon and a click handler of type 1;
     * otherwise it is hidden. A null button is ignored.
     */
    public final void bindMovieButton(ImageButton imageButton, boolean isMovie, EpgEvent2 event2) {
        if (imageButton != null) {
            if (isMovie) {
                imageButton.setVisibility(View.VISIBLE);

                imageButton.setImageDrawable(AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_list_movie));
                imageButton.setOnClickListener(new RowButtonClickListener(this,  event2,  1));
            } else {
                imageButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isAtEnd() {
        return false;
    }

    public View getListView() {
        return recyclerView;
    }

    /**
     * The flag reaches reloadAtVisible as its reloadOnly argument, with a null bouquet and
     * service.
     */
    public final void reload(boolean animate) {
        reloadAtVisible(null, null, animate);
    }

    /**
     * Reloads the page that holds the first visible row; first visible row 65 with pageSize 30
     * loads page 2. Before the first load, or without a layout manager, it loads page 0. The
     * layout manager must be a StatefulLayoutManager, or the cast throws.
     */
    public final void reloadAtVisible(final Bouquet bouquet, final Service2 service, boolean reloadOnly) {
        int lastVisible = 0;
        if (recyclerView != null && recyclerView.getLayoutManager() != null && !firstLoad)
            lastVisible = ((StatefulLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition();

        int page = (lastVisible / (getPageSize()));
        startLoadPage(bouquet, service, reloadOnly, page);
    }

    /**
     * Starts a PageLoadTask on sLoadExecutor only when loadTask is null. Otherwise the request is
     * dropped and the running PageLoadTask is marked inactive. Nothing is queued, so the page has
     * to be requested again once loadTask is cleared.
     */
    public final void startLoadPage(Bouquet bouquet, Service2 service, boolean reloadOnly, int page) {
        if (loadTask == null) {
            int listId = 0;
            if (getListView() != null)
                listId = getListView().getId();

            int pageSize = getPageSize();

            loadTask = new PageLoadTask(this, page, pageSize, bouquet, service, reloadOnly);
            loadTask.executeOnExecutor(sLoadExecutor);
        } else {
            int listId = 0;
            if (getListView() != null)
                listId = getListView().getId();

            if (loadTask instanceof PageLoadTask) {
                PageLoadTask prevTask = (PageLoadTask) loadTask;
                prevTask.active = false;
            }
        }
    }

    /**
     * Cancels with interruption and clears loadTask so that startLoadPage can run again, then
     * closes the cursor. A task that was already cancelled is left in loadTask. All exceptions are
     * swallowed.
     */
    public final void cancelLoad() {
        try {
            if (loadTask != null && !loadTask.isCancelled()) {
                getClass().toString();
                loadTask.cancel(true);
                loadTask = null;
            }

            closeCursor();
        } catch (Exception e) {
        }
    }

    /**
     * Null by default; getEventAt passes this value to startLoadPage.
     */
    public Bouquet getBouquet() {
        return null;
    }

    public final int getCount() {
        return itemCount;
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    @Override
    public final long getItemId(int position) {
        // If the superclass throws, the exception is logged and the item id falls back to 0.
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            AppController.logException("Cursoradapter getItemId() " + getClass().toString(), e);
            return 0;
        }
    }

    /**
     * Finishes the action mode and empties both selection fields. In multi mode it also resets the
     * highlighted views' backgrounds. It clears the shared sSuspended flag for all adapters.
     */
    public final void clearSelection() {
        if (actionMode != null)
            actionMode.finish();
        this.selectedEvent = null;
        this.selectedEvents.clear();

        if (isMultiSelect()) {
            for (View v : highlightedViews) {
                v.setBackgroundDrawable(null);
            }
        }
        highlightedViews.clear();

        if (listener != null && getListView() != null) {
            getListView();
        }

        if (sSuspended) {
            sSuspended = false;
        }
    }

    public void setFilter(String filter) {
    }

    /**
     * Drops every cached page and closes the cursor, so the next page load queries again.
     */
    public final void clearPages(int category) {
        int listId = getListId();
        loadedPages.clear();

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public final void setSelectedEvent(EpgEvent2 selected) {
        this.selectedEvent = selected;
    }

    public final EpgEvent2 getSelectedEvent() {
        return selectedEvent;
    }

    public final String getFilter() {
        return filter;
    }

    /**
     * When only selectedEvent is set, the first call appends it to selectedEvents, so this getter
     * can change state.
     */
    public final ArrayList<EpgEvent2> getSelectedEvents() {
        if (this.selectedEvents.size() == 0 && this.selectedEvent != null)
            this.selectedEvents.add(this.selectedEvent);

        return selectedEvents;
    }

    /**
     * Only an open cursor is closed and cleared. A closed cursor stays in the field, and
     * loadPagedItems queries again when it sees it.
     */
    public final void closeCursor() {
        if (cursor != null && !cursor.isClosed()) {
            getClass().toString();
            int listId = getListId();
            cursor.close();

            cursor = null;
        }
    }
}
