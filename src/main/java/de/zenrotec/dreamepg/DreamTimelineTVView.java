/*
 * Draws a scrollable programme-guide grid: a header time scale, a left column of channel picons or
 * names, and one row of event blocks per channel, at 10 pixels per minute. The channel rows,
 * scroll position and layout sizes sit in static fields shared by all instances, while each
 * instance keeps its selection, colours, paints and loader. The constructor and initializeView
 * read profile preferences to size the column and rows, build one EventFinder per bouquet service
 * and start a TimelineDataLoader. Each onDraw derives the left-edge time from viewDate and
 * horizontalOffset, starts a new load when the view leaves the loaded time or row corridor, and
 * paints the events. Touch drags change horizontalOffset and shiftY, taps go through handleTap,
 * and remote-style navigation goes through setNextEventUpAndDown and scrollByChannel.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import app.background.TaskRunnable;
import app.epg.list.ContextMenuHelper;
import app.epg2.AppController;
import app.database.DatabaseHelper;
import app.util.DateUtils;
import app.dialogs.EventPopupDialog;
import gesture.GestureListener;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.task.ZapTask;
import epg.timeline.EventFinder;
import app.timers.TimerItem;
import app.timers.BouquetPicker;
import app.ui.BaseActivity;
import app.ui.ProfilePreferences;
import app.ui.TimelineActionModeCallback;
import app.ui.TimelineDataLoader;

/**
 * A View that paints the whole grid itself and keeps its scroll state as pixel offsets. Most
 * layout values are static, so a second instance shares and overwrites the first one's channel
 * list, sizes and scroll position.
 */
public class DreamTimelineTVView extends View {

    // --- Static state (shared across instances) ---

    public static int rowHeight = 117;
    /**
     * Pixel height of the time-scale header; initializeView resets it and textBaseline together,
     * depending on the timer-line preference.
     */
    public static int headerHeight = 40;
    /**
     * Set to true by every onTouchEvent call and never cleared in this class.
     */
    public static boolean hasTouched;
    /**
     * When set, onDraw re-runs initializeView once (guarded by reloaded) and then returns before
     * painting any rows for as long as the flag stays set.
     */
    public static boolean needsReload;
    public static boolean reloaded;
    /**
     * Pixel width of the picon or name column; every event x position is offset by it plus border.
     */
    public static int channelWidth = 145;
    /**
     * Set by handleTap to the view whose contextual action bar is being shown.
     */
    public static View activeView;
    /**
     * Vertical scroll offset in pixels, 0 at the top and negative when scrolled down; onTouchEvent
     * clamps it between 0 and minus getLimitY().
     */
    public static float shiftY;
    public static int screenWidth;
    public static int screenHeight;
    public static Bouquet selectedBouquet;
    /**
     * Weak reference so the view does not keep a closed activity alive; getActivitySafe falls back
     * to it and handleTap sends key events through it.
     */
    public static WeakReference parentActivity;
    /**
     * Baseline y of the header texts, derived from headerHeight in initializeView.
     */
    public static int textBaseline = 40 - 15;
    /**
     * Pixel width of one 30-minute header slot at 10 pixels per minute.
     */
    public static final int slotWidth;
    /**
     * One EventFinder per bouquet service in bouquet order; row index equals list index. Being
     * copy-on-write, the loops in onDraw iterate over a snapshot and never see a concurrent
     * modification error.
     */
    public static CopyOnWriteArrayList channels;
    /**
     * Time at the left edge of the event area; onDraw recomputes it on every frame from viewDate
     * and horizontalOffset, and the loader is handed this object.
     */
    public static Calendar currentDate;
    /**
     * Selects the border preference key and, together with the transparent_timeline preference,
     * the transparent colour set.
     */
    public static boolean transparentMode;

    // --- Instance fields ---

    public Rect borderRect;
    public boolean showTimerline;
    public int fontSetting;
    /**
     * Loader currently running, if any; every new load cancels it first so only the newest result
     * set is wanted.
     */
    public TimelineDataLoader loadTask;
    public OverScroller scroller;
    /**
     * How far ahead of syncedTime the left-edge time may move before onDraw reloads; set by
     * updateScreenSize.
     */
    public long lookAheadMillis;
    public GestureDetectorCompat gestureDetector;
    /**
     * How far before syncedTime the left-edge time may move before onDraw reloads; set by
     * updateScreenSize.
     */
    public long lookBehindMillis;
    /**
     * Snapshot of "now" taken in initializeView; the running-event test and the now line use it
     * until the next initialisation, not the live clock.
     */
    public Calendar nowCalendar;
    /**
     * One-based position of the selected event's row among the rows drawn in the last frame;
     * scrollByChannel compares it with visibleChannelCount.
     */
    public int selectedRow;
    public boolean useSolidBackground;
    public TextPaint channelTitlePaint;
    public TextPaint eventTitlePaint;
    public TextPaint descriptionPaint;
    public int currentProfile;
    public Typeface regularTypeface;
    /**
     * Set by setSelectedEvent; when the selection is not drawn, onDraw jumps shiftY so its row is
     * at the top and then clears the flag.
     */
    public boolean scrollToSelected;
    public Typeface boldTypeface;
    /**
     * Keeps scrollByChannel from adding the extra end-of-list row scroll more than once until the
     * user scrolls up again.
     */
    public boolean scrolledToEnd;
    public EpgEvent2 lastSelected;
    public int backgroundColor;
    public int primeColor;
    public int invertedTextColor;
    public int pickonBackgroundColor;
    public int defaultPiconBackground;
    public int pastColor;
    public int textColor;
    public int drawColor;
    public int dividerColor;
    public int linesColor;
    public int recordColor;
    public ActionMode actionMode;
    public int favColor;
    public int selectedColor;
    public int titleColor;
    /**
     * Minutes that fit in the event area at 10 pixels per minute.
     */
    public int visibleMinutes;
    public Bitmap spinnerIcon;
    public int iconSize;
    public Bitmap timerIcon;
    public boolean showMovies;
    public Bitmap justPlayIcon;
    public String lastDateText;
    public Bitmap offlineIcon;
    public boolean useInvertedIcon;
    public Bitmap movieIcon;
    public boolean forceRefresh;
    public Bitmap selectedMovieIcon;
    public int currentColor;
    public Rect channelArea;
    public Rect headerRect;
    public boolean isLoading = false;
    public int touchAxis = -1; // -1 = undecided, 0 = horizontal, 1 = vertical
    public int lastTouchAxis = -1;
    public boolean showPicons = false;
    /**
     * Row-height preference, 0 to 3, mapped to pixels by getRowHeight.
     */
    public Integer timelineHeight = 0;
    public boolean compactLayout = false;
    public final Paint paint = new Paint();
    /**
     * Minute of the day used as prime time: 1215 minutes is 20:15. A positive "prime_time"
     * preference replaces it.
     */
    public int primeMinute = 1215;
    /**
     * 10 dp shift applied to header labels and slot lines near the right border.
     */
    public int edgeMargin = 0;
    /**
     * While true, the first event found by onDraw that is running now becomes the selection; after
     * that first pick, automatic selection goes by the viewed time instead.
     */
    public boolean initWithNowDate = true;
    /**
     * Horizontal scroll in pixels, negative when moved forward in time; the left-edge time is
     * viewDate plus minus horizontalOffset / 10 minutes.
     */
    public float horizontalOffset = 0.0F;
    public float density = 1.0F;
    public float touchDownX = -1.0F;
    public float touchDownY = -1.0F;
    public float releaseOffsetY = -1.0F;
    public float downOffsetX = -1.0F;
    public float downShiftY = -1.0F;
    /**
     * Frame inset in pixels on all four sides; every rectangle and line in the drawing code is
     * shifted by it.
     */
    public int border = 0;
    /**
     * Left-edge time at which the last load was started; centre of the horizontal reload corridor.
     */
    public long syncedTime = 0L;
    /**
     * Range of row indices the loaded data is assumed to cover; onDraw and refreshDataForService
     * compare rows against it.
     */
    public int corridorMin = 1;
    public int corridorMax = 20;
    public int timeTextSize = 19;
    public int titleSize = 23;
    public int descSize = 18;
    public String noEpgText = "";
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public boolean selectedIsLive = false;
    public boolean selectedIsPrime = false;
    public final GestureListener gestureListener = new GestureListener(this, 2);
    public final TaskRunnable flingRunnable = new TaskRunnable(this, 4);
    /**
     * Number of rows drawn in the last frame, recounted at the start of each onDraw.
     */
    public int visibleChannelCount = 7;
    /**
     * When true, automatic selection in onDraw and setFallbackSelectedEvent do not call
     * centerOnEvent.
     */
    public boolean suppressCentering = false;
    /**
     * Row holding the selected event, set while that event is painted or by
     * setFallbackSelectedEvent.
     */
    public EventFinder selectedChannel;
    public EpgEvent2 selectedEvent;
    /**
     * Last non-placeholder selection before an up or down move; findClosestEvent uses its time
     * span when the current selection is a placeholder.
     */
    public EpgEvent2 previousEvent;
    public EpgEvent2 lastWrittenEvent;
    public WeakReference contextRef;
    /**
     * Base time for horizontalOffset zero; currentDate is derived from it on every frame.
     */
    public Calendar viewDate;

    static {
        // 30 minutes at 10 pixels per minute gives 300 pixels per header slot.
        slotWidth = 10 * 30;
        channels = new CopyOnWriteArrayList<>();
        new CopyOnWriteArrayList<>();
        currentDate = null;
        transparentMode = false;
    }

    /**
     * Resets the shared selection, channel and scroll state so a new grid starts empty, then,
     * outside the layout editor, computes a start time and runs initializeView with a load.
     */
    public DreamTimelineTVView(Context context, AttributeSet attributeSet) {
        super(context);
        new TimelineActionModeCallback(this);
        AppController.log("Resetting values", false, false, false);
        this.selectedChannel = null;
        this.selectedEvent = null;
        this.previousEvent = null;
        this.lastWrittenEvent = null;
        // Clearing channels is what makes initializeView rebuild the rows from the bouquet, since
        // it only builds rows into an empty list.
        currentDate = null;
        channels = new CopyOnWriteArrayList<>();
        new CopyOnWriteArrayList<>();
        shiftY = 0.0f;
        this.horizontalOffset = 0.0f;
        // Registers itself on a hosting TimelineActivity so the activity can reach the grid
        // directly.
        if (context instanceof TimelineActivity) {
            ((TimelineActivity) context).timelineView = this;
        }
        // In the layout editor preview no app singletons or preferences are touched; onDraw
        // returns early there as well.
        if (!isInEditMode()) {
            this.contextRef = new WeakReference<>(context);
            (this.viewDate = Calendar.getInstance()).add(12,
                    -((AppController.getInstanceWithContext(context).getWindowWidth() - channelWidth * 4) / 2) / 10);
            Calendar date = currentDate;
            if (date != null) {
                this.viewDate = (Calendar) date.clone();
            }
            // Falls back to the first bouquet when none is selected yet, so the grid has rows to
            // build.
            if (selectedBouquet == null && AppController.getInstanceWithContext(context).getBouquets().size() > 0) {
                selectedBouquet = (Bouquet) AppController.getInstanceWithContext(context).getBouquets().get(0);
            }
            this.horizontalOffset = 0.0f;
            initializeView(this.viewDate.getTime(), selectedBouquet, true);
        }
    }

    /**
     * Turns a tap position into a channel row and time. Taps on the header are ignored; taps in
     * the picon column run the configured channel action, and taps in the event area select the
     * event under the finger and open a popup, detail view or contextual menu according to
     * preferences.
     */
    public static void handleTap(DreamTimelineTVView view, float x, float y, boolean isLongClick, boolean fromHeader) {
        if (y < headerHeight) {
            return;
        }
        Reference reference = view.contextRef;
        if (x < channelWidth) {
            // Row index from y: subtract header and scroll, divide by row height. Example: header
            // 40, shiftY -234, rowHeight 117, y 100 gives (100 - 40 + 234) / 117 = 2.5, truncated
            // to row 2.
            int channel = (int) ((y - headerHeight - shiftY) / rowHeight);
            if (channels.size() > channel && channel >= 0) {
                EventFinder finder = (EventFinder) channels.get(channel);
                String clickAction;
                // Long and short picon taps read separate preferences; value "1" opens the
                // single-service view, "2" queues a high-priority zap task, "3" starts playback,
                // and any other value does nothing.
                if (isLongClick) {
                    clickAction = ProfilePreferences.getInstanceFor((Context) reference.get()).getString2("picon_long_click", "2");
                } else {
                    clickAction = ProfilePreferences.getInstanceFor((Context) reference.get()).getString2("picon_short_click", "1");
                }
                if ("1".equals(clickAction)) {
                    // The row's channelKey is looked up as a service; a key with no matching
                    // service makes the tap do nothing.
                    Service2 service = AppController.getInstanceWithContext((Context) reference.get()).findChannel(null, finder.channelKey);
                    if (service != null) {
                        AppController.getInstanceWithContext((Context) reference.get()).runDeferred(service, "SHOW_SINGLE_VIEW_SERVICE");
                    }
                } else if ("2".equals(clickAction)) {
                    Service2 service = AppController.getInstanceWithContext((Context) reference.get()).findChannel(null, finder.channelKey);
                    if (service != null) {
                        TaskManager.getInstanceForActivity(view.getActivitySafe()).addTask(new ZapTask("Zap to " + service.path, TaskPriority.HIGH, service));
                    }
                } else if ("3".equals(clickAction)) {
                    Service2 service = AppController.getInstanceWithContext((Context) reference.get()).findChannel(null, finder.channelKey);
                    if (service != null) {
                        AppController.getInstanceWithContext((Context) reference.get()).startPlayback(service, view.getActivitySafe());
                    }
                }
            }
            return;
        }
        // The earlier selection is kept so a second tap on the same event can be told apart from a
        // tap on a new one.
        EpgEvent2 previousEvent = view.selectedEvent;
        int channel = (int) ((y - headerHeight - shiftY) / rowHeight);
        if (channels.size() > channel && channel >= 0) {
            EventFinder finder = (EventFinder) channels.get(channel);
            Date date = new Date();
            // Left-edge time of the visible grid: viewDate moved by minus horizontalOffset / 10
            // minutes. Example: horizontalOffset -600 puts the left edge 60 minutes after
            // viewDate.
            date.setTime(view.viewDate.getTimeInMillis() + Math.round(view.horizontalOffset) * -1 / 10 * 60 * 1000);
            // Adds the tap's distance from the column edge at 10 pixels per minute. Example: x 445
            // with channelWidth 145 adds 30 minutes.
            Date tapDate = DateUtils.addToDate(date, 12, Math.round((x - channelWidth) / 10));
            view.selectedEvent = finder.findEventAt(view.currentProfile, tapDate);
            // Event tap mode: 0 opens the popup dialog, 1 the detail view, 2 the contextual action
            // bar.
            int popupClick = ProfilePreferences.getInstance().getIntValue(1, "eventpopup_click");
            EpgEvent2 tapped = view.selectedEvent;
            // A newly selected event from a header tap goes straight to the detail view; otherwise
            // in mode 2 the contextual menu is prepared, and the view is marked activated when no
            // action mode is open yet.
            if (tapped != null && !tapped.isSameEvent(previousEvent)) {
                BouquetPicker timerService = BaseActivity.currentService;
                if (fromHeader) {
                    AppController.getInstanceWithContext((Context) reference.get()).runDeferred(view.selectedEvent, "SHOW_DETAILVIEW");
                } else {
                    ActionMode mode = view.actionMode;
                    if (mode == null) {
                        if (popupClick == 2) {
                            EpgEvent2 epgEvent = view.selectedEvent;
                            if (mode != null) {
                                mode.finish();
                            }
                            AppController.log("Showing contextual actionbar for event: " + epgEvent.getTitle(), false, false, false);
                            view.setActivated(true);
                            activeView = view;
                            if (view.actionMode == null) {
                                view.getActivitySafe();
                            }
                            ContextMenuHelper.prepareEventMenu(view, epgEvent, view.getContextualMenuObject(), (Context) reference.get(), null);
                        }
                    } else if (popupClick == 2) {
                        ContextMenuHelper.prepareEventMenu(view, view.selectedEvent, view.getContextualMenuObject(), (Context) reference.get(), null);
                    }
                }
            } else {
                EpgEvent2 epgEvent = view.selectedEvent;
                if (epgEvent != null && epgEvent.isSameEvent(previousEvent) && popupClick == 2) {
                    ActionMode mode = view.actionMode;
                    if (mode != null) {
                        mode.finish();
                    }
                    BouquetPicker timerService = BaseActivity.currentService;
                }
            }
            // A header tap, or a second tap on the same event, is forwarded to the parent activity
            // as a key-down of KEYCODE_DPAD_CENTER (action 0, key code 23), the same as pressing
            // the centre key on a remote.
            if (view.selectedEvent != null && parentActivity.get() != null && (fromHeader || view.selectedEvent.isSameEvent(previousEvent))) {
                KeyEvent keyEvent = new KeyEvent(0, 23);
                ((Activity) parentActivity.get()).onKeyDown(23, keyEvent);
            }
            // Outside header taps, modes 0 and 1 open their dialog or detail view on every tap
            // that hits an event, first or repeated.
            if (view.selectedEvent != null) {
                BouquetPicker timerService = BaseActivity.currentService;
                if (!fromHeader) {
                    if (popupClick == 0) {
                        EventPopupDialog eventPopupDialog = new EventPopupDialog();
                        eventPopupDialog.event = view.selectedEvent;
                        // Any exception while showing the dialog is swallowed, so the tap leaves
                        // only the new selection behind.
                        try {
                            eventPopupDialog.show(view.getActivitySafe().getFragmentManager(), "fragment_event_dialog");
                        } catch (Exception e) {
                        }
                    } else if (popupClick == 1) {
                        AppController.getInstanceWithContext((Context) reference.get()).runDeferred(view.selectedEvent, "SHOW_DETAILVIEW");
                    }
                }
            }
        }
        // Repaints in every case so the selection highlight follows the tap even when nothing
        // opens.
        view.invalidate();
    }

    /**
     * Starts a fling on the shared OverScroller from the current scroll position. The scroller
     * works in positive coordinates, so both offsets are negated; x is unbounded, y runs from 0 to
     * getLimitY with 500 pixels of vertical overscroll.
     */
    public static void startFling(DreamTimelineTVView view, int velocityX, int velocityY) {
        view.scroller.forceFinished(true);
        int limitY = view.getLimitY();
        view.scroller.fling(Float.valueOf(view.horizontalOffset).intValue() * (-1), Float.valueOf(shiftY).intValue() * (-1), velocityX, velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, 0, limitY, 0, 500);
        ViewCompat.postInvalidateOnAnimation(view);
        TaskRunnable runnable = view.flingRunnable;
        // Removes an earlier posted copy of the runnable first so only one is pending per fling.
        view.removeCallbacks(runnable);
        view.post(runnable);
    }

    /**
     * Minutes since local midnight, using the deprecated Date getters. Example: 20:15 gives 1215.
     */
    public static int minutesOfDay(Date date) {
        return (date.getHours() * 60) + date.getMinutes();
    }

    /**
     * Description text size for the fontSetting preference: -2 or -11 gives 9, 0 gives 12, 1 gives
     * 14, 2 gives 15, 3 gives 16, each times density; any other value, -1 included, uses descSize
     * from initializeView.
     */
    private float getDescTextSize() {
        int i = this.fontSetting;
        return (i == -2 || i == -11) ? this.density * 9.0f : i == 0 ? this.density * 12.0f : i == 1 ? this.density * 14.0f : i == 2 ? this.density * 15.0f : i == 3 ? this.density * 16.0f : this.descSize;
    }

    /**
     * Largest downward scroll: all rows' height minus the area below the header, plus three spare
     * rows. Example: 20 rows of 117, screen 1080, header 40 gives 351 + 2340 - 1040 = 1651. With
     * few rows the result can be negative, which onTouchEvent handles by resetting shiftY to 0.
     */
    private int getLimitY() {
        int size = channels.size();
        int i = rowHeight;
        return i * 3 + (size * i - (screenHeight - headerHeight));
    }

    /**
     * Title text size for fontSetting: -2 to 3 map to 14, 16, 18, 20, 22, 24 times density; other
     * values use titleSize.
     */
    private float getTitleTextSize() {
        int i = this.fontSetting;
        return i == -2 ? this.density * 14.0f : i == -1 ? this.density * 16.0f : i == 0 ? this.density * 18.0f : i == 1 ? this.density * 20.0f : i == 2 ? this.density * 22.0f : i == 3 ? this.density * 24.0f : this.titleSize;
    }

    private Typeface getTitleTypeFace() {
        return this.regularTypeface;
    }

    private Typeface getTypeFaceDefault() {
        return this.regularTypeface;
    }

    public static void setParentActivity(Activity activity) {
        parentActivity = new WeakReference<>(activity);
    }

    /**
     * Scrolls so the event's start sits at the left edge, but only when it matters. Returns true
     * when it moved and invalidated; false means nothing changed and callers invalidate
     * themselves.
     */
    public final boolean centerOnEvent(EpgEvent2 epgEvent, boolean force) {
        if (epgEvent != null && !epgEvent.placeholder) {
            epgEvent.describe();
            Date startDate = epgEvent.startTime;
            if (startDate != null && this.viewDate != null) {
                // Whole minutes from viewDate to the event start; horizontalOffset of minus that
                // times 10 makes currentDate equal the start on the next frame.
                int minutes = Math.round((startDate.getTime() - this.viewDate.getTimeInMillis()) / 1000L / 60L);
                boolean outside;
                // The event counts as outside when it does not overlap the window from 30 minutes
                // to 2 hours after the left edge (1800000 and 7200000 ms).
                if (epgEvent.endTime.getTime() >= currentDate.getTimeInMillis() + 1800000L
                        && epgEvent.startTime.getTime() <= currentDate.getTimeInMillis() + 7200000L) {
                    outside = false;
                } else {
                    outside = true;
                }
                if (outside || startsAtPrime(epgEvent) || force) {
                    // An outside event that still overlaps 15 to 70 minutes after the left edge
                    // (900000 and 4200000 ms) is left where it is. Example: left edge 20:00, event
                    // 19:00 to 20:20 ends before 20:30 so it is outside, but it ends after 20:15,
                    // so the method returns false without scrolling.
                    if (outside && currentDate.getTimeInMillis() + 900000L < epgEvent.endTime.getTime()
                            && currentDate.getTimeInMillis() + 4200000L > epgEvent.startTime.getTime()) {
                        startsAtPrime(epgEvent);
                        epgEvent.describe();
                        DatabaseHelper.getDateFormat().format(currentDate.getTime());
                        return false;
                    }
                    startsAtPrime(epgEvent);
                    epgEvent.describe();
                    DatabaseHelper.getDateFormat().format(currentDate.getTime());
                    // Note that currentDate itself is not changed here; onDraw recomputes it from
                    // the new offset.
                    this.horizontalOffset = minutes * -1 * 10;
                    invalidate();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Paints the header: background, bottom line, the date at the left, then time labels and tick
     * lines every 30 minutes starting at the first half-hour after the left-edge time.
     */
    public final void drawTimeScale(Canvas canvas, int headerBottom, Calendar calendar) {
        Calendar slotTime = Calendar.getInstance();
        slotTime.setTime(calendar.getTime());
        // Rounds the left-edge time up to the next half hour (field 12 is MINUTE, 11 is
        // HOUR_OF_DAY) and records how many minutes away it is. Example: 20:47 gives 21:00 and 13
        // minutes; 20:10 gives 20:30 and 20 minutes; a full hour or half hour stays as it is with
        // 0.
        int minute = slotTime.get(12);
        int minutesToSlot;
        if (minute > 30) {
            slotTime.set(12, 0);
            slotTime.add(11, 1);
            minutesToSlot = 60 - minute;
        } else if (minute > 0) {
            slotTime.set(12, 30);
            minutesToSlot = 30 - minute;
        } else {
            minutesToSlot = 0;
        }
        Paint paint = this.paint;
        paint.setColor(defaultPiconBackground);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(this.headerRect, paint);
        paint.setColor(textColor);
        paint.setTypeface(boldTypeface);
        paint.setColor(linesColor);
        paint.setAlpha(255);
        float lineY = headerBottom - 1 + border;
        canvas.drawLine(border, lineY, screenWidth - border, lineY, paint);
        paint.setColor(textColor);
        paint.setTextSize(this.density * 13.0F);
        String dateText;
        if (this.compactLayout) {
            dateText = DatabaseHelper.getShortDateFormat().format(calendar.getTime());
        } else {
            dateText = DatabaseHelper.getShortDateFormat().format(calendar.getTime());
        }
        canvas.drawText(dateText, border + 15, textBaseline + border, paint);
        // Announces the shown date only when it changes, so scrolling within one day sends no
        // repeated notices.
        if (!dateText.equals(this.lastDateText)) {
            AppController.getInstanceWithContext((Context) this.contextRef.get()).runDeferred(dateText, "TIMELINE_CURRENTDATE_CHANGED");
            this.lastDateText = dateText;
        }
        // Enough slots to cover the event area plus one for the partial slot at the start.
        int timelineWidth = screenWidth - channelWidth - border * 2;
        int slotCount = 1 + timelineWidth / slotWidth;
        // Pixel offset of the first label; the minus 10 shifts labels so their text starts
        // slightly before the tick. Example: 13 minutes gives 120.
        float firstSlotOffset = minutesToSlot * 10 - 10;
        for (int i = 0; i < slotCount; i++) {
            // The first slot is skipped when it is 3 minutes or less from the left edge (offset
            // not above 20), so its label does not crowd the date text.
            if (i > 0 || firstSlotOffset > 20.0F) {
                float slotX = slotWidth * i + firstSlotOffset;
                // Labels within 50 pixels of the right border are not drawn to avoid clipping
                // them.
                if (channelWidth + slotX + border - edgeMargin < screenWidth - border - 50) {
                    String timeText = DatabaseHelper.getDateFormat().format(slotTime.getTime());
                    canvas.drawText(timeText, slotX + channelWidth + border - edgeMargin - 10.0F, textBaseline + border, paint);
                }
            }
            // The time advances for every slot, drawn or not, so later labels stay correct after a
            // skipped first one.
            slotTime.add(12, 30);
        }
        paint.setColor(linesColor);
        for (int i = 0; i < slotCount; i++) {
            if (i > 0 || firstSlotOffset > 20.0F) {
                float lineX = slotWidth * i + firstSlotOffset + channelWidth + border;
                if (lineX - edgeMargin < screenWidth - border - 50) {
                    canvas.drawLine(lineX, textBaseline + 5 + border, lineX, headerBottom + border, paint);
                }
            }
        }
        // A positive border also gets a 2-pixel outline around the whole grid; the style is set
        // back to FILL for later drawing.
        if (border > 0) {
            paint.setStrokeWidth(2.0f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(linesColor);
            canvas.drawRect(this.borderRect, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Paints the channel column over the event area: background, row separators, and for each row
     * whose top is below the header either the scaled picon or the wrapped channel name, then a
     * closing line and the vertical divider.
     */
    public final void drawChannels(Canvas canvas) {
        Paint paint = this.paint;
        paint.setColor(pickonBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(this.channelArea, paint);
        paint.setColor(linesColor);
        float rowTop = 0.0f;
        int row = 0;
        for (EventFinder eventFinder : (CopyOnWriteArrayList<EventFinder>) channels) {
            rowTop = headerHeight + shiftY + rowHeight * row + border;
            // Rows are in order, so the first row below the screen ends the loop.
            if (rowTop > screenHeight - border) {
                break;
            }
            if (rowTop > headerHeight + border) {
                canvas.drawLine(border, rowTop, screenWidth - border, rowTop, paint);
            }
            // Only rows whose top is at or below the header get a picon or name, so a row partly
            // scrolled under the header shows no label.
            if (rowTop >= -rowHeight && rowTop < screenHeight - border - 10 && rowTop >= headerHeight + border) {
                int rowY = (int) (headerHeight + shiftY + rowHeight * row);
                float left = border + 20;
                float top = rowY + 10 + border;
                Bitmap piconBitmap;
                if (this.showPicons) {
                    piconBitmap = AppController.getInstanceWithContext((Context) eventFinder.contextRef.get()).getPiconBitmap(eventFinder.channelKey, false, false);
                } else {
                    piconBitmap = null;
                }
                if (piconBitmap != null) {
                    int height = piconBitmap.getHeight();
                    int maxHeight = rowHeight;
                    // Picons taller than the row are scaled to row height minus 10, keeping the
                    // aspect ratio; then ones wider than the column are scaled to column width
                    // minus 55. Example: 400x240 picon, row 117, column 145 gives 178x107, then
                    // 90x54.
                    if (height > maxHeight) {
                        maxHeight -= 10;
                        float targetHeight = maxHeight;
                        piconBitmap = Bitmap.createScaledBitmap(piconBitmap,
                                (int) (piconBitmap.getWidth() / (piconBitmap.getHeight() / targetHeight)), (int) targetHeight, true);
                        height = piconBitmap.getHeight();
                    }
                    int width = piconBitmap.getWidth();
                    int maxWidth = channelWidth;
                    if (width > maxWidth) {
                        maxWidth -= 55;
                        float targetWidth = maxWidth;
                        height = (int) (piconBitmap.getHeight() / (piconBitmap.getWidth() / targetWidth));
                        piconBitmap = Bitmap.createScaledBitmap(piconBitmap, (int) targetWidth, height, true);
                    }
                    // Centres the picon vertically in the leftover row space. Example: row 117 and
                    // picon height 54 leave 63, so it is drawn 31 pixels below the row top.
                    int freeSpace = rowHeight - height;
                    if (freeSpace > 0) {
                        top = freeSpace / 2 + rowY + border;
                    }
                    canvas.drawBitmap(piconBitmap, left, top, paint);
                } else {
                    String str = eventFinder.name;
                    if (str == null || str.length() == 0) {
                        str = "";
                    }
                    // Without a picon the name is wrapped to the column width minus 20 with 0.8
                    // line spacing; an empty or null name draws nothing visible.
                    StaticLayout staticLayout = new StaticLayout(str, this.channelTitlePaint, channelWidth - 20,
                            Layout.Alignment.ALIGN_NORMAL, 0.8f, 1.0f, false);
                    canvas.save();
                    // Centres one line vertically, and moves up by another half line when the name
                    // wraps so two lines stay centred.
                    int lineHeight = staticLayout.getHeight() / staticLayout.getLineCount();
                    int halfRow = rowHeight / 2;
                    int halfLine = lineHeight / 2;
                    int offsetY = halfRow - halfLine;
                    if (staticLayout.getLineCount() > 1) {
                        offsetY -= halfLine;
                    }
                    canvas.translate(border + 15, rowY + offsetY + border);
                    int clipHeight = rowHeight - 5;
                    // A name taller than the row is clipped to a whole number of lines so no half
                    // line shows.
                    if (staticLayout.getHeight() > clipHeight) {
                        int singleLine = staticLayout.getHeight() / staticLayout.getLineCount();
                        clipHeight = clipHeight / singleLine * singleLine;
                    }
                    Rect rect = new Rect(0, 0, channelWidth, clipHeight);
                    canvas.clipRect(rect);
                    staticLayout.draw(canvas);
                    canvas.clipRect(rect);
                    staticLayout.draw(canvas);
                    canvas.restore();
                }
            }
            row++;
        }
        // After the loop, rowTop is the last row reached; the line below it closes the grid when
        // it still lies on screen.
        float lastLine = rowHeight + rowTop;
        if (lastLine < screenHeight - border) {
            canvas.drawLine(border, lastLine, screenWidth - border, lastLine, paint);
        }
        paint.setColor(linesColor);
        float dividerX = channelWidth + border;
        canvas.drawLine(dividerX, headerHeight + border, dividerX, screenHeight - border, paint);
    }

    /**
     * Chooses the event in another row that best matches a reference time span, in two passes.
     * Returns null for an empty list or when no rule matches.
     */
    public final EpgEvent2 findClosestEvent(EpgEvent2 epgEvent, ArrayList events) {
        long startMillis = epgEvent.getStartMillis();
        long endMillis = epgEvent.getEndMillis();
        // A placeholder has no usable time, so the previous real selection's span is used, or one
        // hour from the left-edge time when there is none.
        if (epgEvent.placeholder) {
            EpgEvent2 previous = this.previousEvent;
            if (previous != null) {
                startMillis = previous.getStartMillis();
                endMillis = this.previousEvent.getEndMillis();
            } else {
                startMillis = currentDate.getTime().getTime();
                endMillis = 3600000L + startMillis;
            }
        }
        // First pass: an event starting within one minute of the reference start wins outright.
        for (EpgEvent2 candidate : (ArrayList<EpgEvent2>) events) {
            if (Math.abs(candidate.getStartMillis() - startMillis) < 60000L) {
                AppController.log("Closest event 1: " + candidate.describe(), false, false, false);
                return candidate;
            }
        }
        int i = 0;
        // Second pass in list order, first match wins: an event inside the span, one covering the
        // span, one ending inside the span, or one starting inside it and ending after.
        for (EpgEvent2 candidate : (ArrayList<EpgEvent2>) events) {
            if (candidate.getStartMillis() >= startMillis && candidate.getEndMillis() <= endMillis) {
                AppController.log("Clostest event 2: " + candidate.describe(), false, false, false);
                return candidate;
            }
            if (candidate.getStartMillis() <= startMillis && candidate.getEndMillis() >= endMillis) {
                AppController.log("Clostest event 3: " + candidate.describe(), false, false, false);
                return candidate;
            }
            // For an event that ends inside the span, i is moved to the following event, which is
            // preferred when it starts within 10 minutes of the reference start. Example:
            // reference 20:15 to 21:00, candidate 19:30 to 20:20, next one starting 20:20 is 5
            // minutes away and is returned.
            if (candidate.getStartMillis() <= startMillis && candidate.getEndMillis() <= endMillis && candidate.getEndMillis() >= startMillis) {
                AppController.log("Closest event 4: " + candidate.describe(), false, false, false);
                i++;
                if (i < events.size()) {
                    EpgEvent2 following = (EpgEvent2) events.get(i);
                    if (Math.abs((following.getStartMillis() - startMillis) / 1000L) <= 600L) {
                        return following;
                    }
                }
                return candidate;
            }
            if (candidate.getStartMillis() <= endMillis && candidate.getEndMillis() >= endMillis) {
                AppController.log("Closest event 5: " + candidate.describe(), false, false, false);
                return candidate;
            }
            i++;
        }
        return null;
    }

    /**
     * Prefers the activity the app controller holds and falls back to the weak parent reference;
     * it can still return null if both are gone.
     */
    public Activity getActivitySafe() {
        Activity activity = AppController.getInstance().getActivity();
        return activity == null ? (Activity) parentActivity.get() : activity;
    }

    /**
     * Menu of the open contextual action mode, or null when none is open.
     */
    public Menu getContextualMenuObject() {
        ActionMode mode = this.actionMode;
        if (mode != null) {
            return mode.getMenu();
        }
        return null;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Calendar getNowDate() {
        return this.nowCalendar;
    }

    public int getPrimeTimeMinuteOfDay() {
        return this.primeMinute;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public Bouquet getSelectedBouquet() {
        return selectedBouquet;
    }

    public EpgEvent2 getSelectedEvent() {
        return this.selectedEvent;
    }

    /**
     * Finds the selected event in any row and links the event after it in that row as nextEvent;
     * when it is the row's last event, nextEvent is left untouched. Returns the selection either
     * way.
     */
    public EpgEvent2 getSelectedEventWithNextEvent() {
        for (EventFinder eventFinder : (CopyOnWriteArrayList<EventFinder>) channels) {
            for (int i = 0; i < eventFinder.events.size(); i++) {
                ArrayList events = eventFinder.events;
                if (((EpgEvent2) events.get(i)).isSameEvent(this.selectedEvent)) {
                    if (events.size() > ++i) {
                        EpgEvent2 selected = this.selectedEvent;
                        if (selected != null) {
                            selected.nextEvent = (EpgEvent2) events.get(i);
                        }
                    }
                    return this.selectedEvent;
                }
            }
        }
        return this.selectedEvent;
    }

    public float getShiftY() {
        return shiftY;
    }

    public int getVisibleMinutes() {
        return this.visibleMinutes;
    }

    /**
     * Row height for the timeline_height preference 0 to 3: with wide picons fixed pixels 130,
     * 178, 238, 288; otherwise 55, 55, 75, 100 dp. Any other value gives 100 pixels.
     */
    public final int getRowHeight(boolean widePicon) {
        if (widePicon) {
            if (this.timelineHeight.intValue() == 0) {
                return 130;
            }
            if (this.timelineHeight.intValue() == 2) {
                return 238;
            }
            if (this.timelineHeight.intValue() == 1) {
                return 178;
            }
            if (this.timelineHeight.intValue() == 3) {
                return 288;
            }
            return 100;
        }
        if (this.timelineHeight.intValue() == 0) {
            return AppController.dpToPx(55);
        }
        if (this.timelineHeight.intValue() == 2) {
            return AppController.dpToPx(75);
        }
        if (this.timelineHeight.intValue() == 1) {
            return AppController.dpToPx(55);
        }
        if (this.timelineHeight.intValue() == 3) {
            return AppController.dpToPx(100);
        }
        return 100;
    }

    /**
     * Reads the window size into the shared screen fields and sizes the reload corridor from how
     * many hours fit on screen.
     */
    public final void updateScreenSize() {
        Reference reference = this.contextRef;
        screenWidth = AppController.getInstanceWithContext((Context) reference.get()).getWindowWidth();
        screenHeight = AppController.getInstanceWithContext((Context) reference.get()).getDisplayHeight(true, getActivitySafe());
        // One hour is 600 pixels; the integer division happens before the float conversion.
        // Example: 1920 - 145 = 1775 gives 2, so hours is 3, look-ahead 13 hours and look-behind 5
        // hours.
        int hours = Float.valueOf((screenWidth - channelWidth) / 600).intValue() + 1;
        this.lookAheadMillis = (16 - hours) * 60 * 60 * 1000;
        this.lookBehindMillis = (8 - hours) * 60 * 60 * 1000;
        this.edgeMargin = AppController.dpToPx(10);
    }

    /**
     * Rebuilds the whole layout from preferences and the theme: sizes, column width, header, rows
     * for an empty channel list, colours, icons, fonts, border and paints. It then resets viewDate
     * and currentDate to the given date and, when refresh is set, starts a data load.
     */
    public final void initializeView(Date date, Bouquet bouquet, boolean refresh) {
        AppController.log("initializeView " + date, false, false, false);
        this.currentProfile = AppController.getCurrentProfileId();
        if (transparentMode) {
            this.border = ProfilePreferences.getInstance().getIntValue(50, "timeline_border_tv");
        } else {
            this.border = ProfilePreferences.getInstance().getIntValue(50, "timeline_border");
        }
        Reference reference = this.contextRef;
        if (AppController.getInstanceWithContext((Context) reference.get()).isCompactLayout()) {
            this.compactLayout = true;
        } else {
            this.compactLayout = false;
        }
        // Text scale starts at the system scaled density, is replaced by a fontScale preference
        // other than "1.0", and an exact 1.0 is raised to 1.2. Example: 2.0 gives time 20, title
        // 24 and description 18 pixels.
        this.density = Resources.getSystem().getDisplayMetrics().scaledDensity;
        String fontScale = ProfilePreferences.getInstanceFor(getActivitySafe()).getString2("fontScale", "1.0");
        if (!"1.0".equals(fontScale)) {
            this.density = Float.parseFloat(fontScale);
        }
        if (this.density == 1.0) {
            this.density = 1.2F;
        }
        float textScale = this.density;
        this.timeTextSize = (int) (10.0F * textScale);
        this.titleSize = (int) (12.0F * textScale);
        this.descSize = (int) (textScale * 9.0F);
        this.fontSetting = ProfilePreferences.getInstance().getIntValue(0, "timeline_font");
        this.timelineHeight = ProfilePreferences.getInstance().getIntValue(0, "timeline_height");
        ProfilePreferences.getInstance().getBoolean2("timeline_desc", AppController.getInstanceWithContext((Context) reference.get()).isShowDescriptionDefault());
        this.showTimerline = ProfilePreferences.getInstance().getBoolean2("check_show_timerline", false);
        this.showMovies = ProfilePreferences.getInstance().getBoolean2("check_show_movie", false);
        // Wide picons: 275 pixels, or the largest picon width plus 55 pixels of padding, capped at
        // 455; back to 275 unless maxPiconWidthUpdated is set, and never more than a fifth of the
        // window.
        if (AppController.getInstanceWithContext((Context) reference.get()).isWidePicon()) {
            channelWidth = 275;
            long maxPiconWidth = ProfilePreferences.getInstanceFor((Context) reference.get()).getLong2("maxPiconWidth", 0L);
            if (maxPiconWidth > 0L) {
                channelWidth = (int) maxPiconWidth + 55;
            }
            if (channelWidth > 455) {
                channelWidth = 455;
            }
            if (!ProfilePreferences.getInstanceFor((Context) reference.get()).getBoolean2("maxPiconWidthUpdated", false) && channelWidth > 275) {
                channelWidth = 275;
            }
            int maxWidth = AppController.getInstanceWithContext((Context) reference.get()).getWindowWidth() / 5;
            if (channelWidth > maxWidth) {
                channelWidth = maxWidth;
            }
            int height = rowHeight = getRowHeight(true);
            double piconWidth = channelWidth - 55;
            double piconHeight = height;
            // keep the picon column at most 1.7 times as wide as the row is high
            if (piconWidth / 1.7 > piconHeight) {
                // Example: picon width 300 with a 130-pixel row: 300 / 1.7 = 176 exceeds 130, so
                // the column becomes 130 * 1.7 + 55 = 276.
                channelWidth = (int) (piconHeight * 1.7 + 55.0);
            }
            // With picons turned off, names get a fifth of the window width.
            if (!ProfilePreferences.getInstance().getBoolean2("check_usepicons", true)) {
                channelWidth = maxWidth;
            }
        } else {
            // Normal picons: 80 dp or largest picon plus 55, clamped to 165 to 275, held at 165
            // unless maxPiconWidthUpdated is set, then capped at a fifth of the window, which can
            // take it below 165.
            channelWidth = AppController.dpToPx(80);
            long maxPiconWidth = ProfilePreferences.getInstanceFor((Context) reference.get()).getLong2("maxPiconWidth", 0L);
            if (maxPiconWidth > 0L) {
                channelWidth = (int) maxPiconWidth + 55;
            }
            if (channelWidth > 275) {
                channelWidth = 275;
            }
            if (channelWidth < 165) {
                channelWidth = 165;
            }
            if (!ProfilePreferences.getInstanceFor((Context) reference.get()).getBoolean2("maxPiconWidthUpdated", false) && channelWidth > 165) {
                channelWidth = 165;
            }
            int maxWidth = AppController.getInstanceWithContext((Context) reference.get()).getWindowWidth() / 5;
            if (channelWidth > maxWidth) {
                channelWidth = maxWidth;
            }
            rowHeight = getRowHeight(false);
            if (!ProfilePreferences.getInstance().getBoolean2("check_usepicons", true)) {
                channelWidth = maxWidth;
            }
        }
        // With the timer line the header is 40 dp with the baseline 30 dp above its bottom, at
        // least 50 pixels with baseline 15; otherwise it is 24 dp with the baseline 10 dp above
        // its bottom.
        if (this.showTimerline) {
            textBaseline = (headerHeight = AppController.dpToPx(40)) - AppController.dpToPx(30);
            if (headerHeight < 50) {
                headerHeight = 50;
                textBaseline = 15;
            }
        } else {
            textBaseline = (headerHeight = AppController.dpToPx(24)) - AppController.dpToPx(10);
        }
        // Rows are only built into an empty list, so re-initialising keeps the existing rows and
        // their loaded events. Services are read through a copy-on-write snapshot, one EventFinder
        // per service keyed by its service reference and named by its path.
        if (channels.size() == 0) {
            ArrayList finders = new ArrayList<>();
            if (bouquet != null) {
                bouquet.getServices();
                ArrayList services = bouquet.servicesWithoutMarker;
                for (Service2 service : new CopyOnWriteArrayList<Service2>(services)) {
                    Context context = (Context) reference.get();
                    String serviceRef = service.getServiceRef();
                    String name = service.path;
                    finders.add(new EventFinder(context, serviceRef, name));
                }
                channels.addAll(finders);
            }
        }
        this.iconSize = AppController.dpToPx(18);
        // Shown as the title of events without a title.
        this.noEpgText = ((Context) reference.get()).getResources().getString(de.zenrotec.dvbc.tv.player.R.string.no_epg_data);
        this.useInvertedIcon = true;
        // Picon column background: preference 0 default, 1 light, anything else dark.
        if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_timeline") == 0) {
            this.pickonBackgroundColor = AppController.getInstanceWithContext((Context) reference.get())
                    .getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_background_picon_default);
        } else if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_timeline") == 1) {
            this.pickonBackgroundColor = AppController.getInstanceWithContext((Context) reference.get())
                    .getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_background_picon_light);
        } else {
            this.pickonBackgroundColor = AppController.getInstanceWithContext((Context) reference.get())
                    .getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_background_picon_dark);
        }
        this.defaultPiconBackground = AppController.getInstanceWithContext((Context) reference.get())
                .getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_background_picon_default);
        this.textColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.colorActionbarText);
        this.drawColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_draw);
        this.dividerColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_divider);
        this.linesColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_lines);
        this.favColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_fav);
        AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_selected_border);
        AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_spinner);
        AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_titlepageindicator_outer);
        AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_background);
        // Transparent colours need both transparentMode and the transparent_timeline preference;
        // the transparent picon background then replaces the one chosen above.
        if (transparentMode && ProfilePreferences.getInstanceFor((Context) reference.get()).getBoolean2("transparent_timeline", false)) {
            this.currentColor = AppController.getInstanceWithContext((Context) reference.get())
                    .getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_current_trans);
            this.backgroundColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_background);
            this.primeColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_prime_trans);
            this.selectedColor = AppController.getInstanceWithContext((Context) reference.get())
                    .getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_selected_trans);
            this.pickonBackgroundColor = AppController.getInstanceWithContext((Context) reference.get())
                    .getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_background_picon_trans);
            this.recordColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_record_trans);
        } else {
            this.currentColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_current);
            this.backgroundColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_background);
            this.primeColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_prime);
            this.selectedColor = AppController.getInstanceWithContext((Context) reference.get())
                    .getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_selected);
            this.recordColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_record);
        }
        // In transparentMode without transparent_timeline, plain events are filled with
        // backgroundColor in onDraw.
        this.useSolidBackground = transparentMode && !ProfilePreferences.getInstanceFor((Context) reference.get()).getBoolean2("transparent_timeline", false);
        this.invertedTextColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_inverted_text);
        this.pastColor = AppController.getInstanceWithContext((Context) reference.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.color_timeline_past);
        DatabaseHelper.cachedList = null;
        // Picons are drawn only when both the global and the timeline picon preferences are on.
        this.showPicons = ProfilePreferences.getInstance().getBoolean2("check_usepicons", true) && ProfilePreferences.getInstance().getBoolean2("picons_timeline", true);
        this.spinnerIcon = BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext((Context) reference.get()).getAttrResource(de.zenrotec.dvbc.tv.player.R.attr.icon_spinner));
        this.timerIcon = BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext((Context) reference.get()).getAttrResource(de.zenrotec.dvbc.tv.player.R.attr.icon_timeline_timer));
        this.justPlayIcon = BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext((Context) reference.get())
                        .getAttrResource(de.zenrotec.dvbc.tv.player.R.attr.icon_timeline_timer_justplay));
        this.offlineIcon = BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext((Context) reference.get()).getAttrResource(de.zenrotec.dvbc.tv.player.R.attr.icon_timeline_timer_offline));
        BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext((Context) reference.get())
                        .getAttrResource(de.zenrotec.dvbc.tv.player.R.attr.icon_timeline_timer_justplay_inverted));
        BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext((Context) reference.get())
                        .getAttrResource(de.zenrotec.dvbc.tv.player.R.attr.icon_timeline_timer_offline_inverted));
        this.movieIcon = BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext((Context) reference.get()).getAttrResource(de.zenrotec.dvbc.tv.player.R.attr.icon_timeline_movie));
        this.selectedMovieIcon = BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext((Context) reference.get())
                        .getAttrResource(de.zenrotec.dvbc.tv.player.R.attr.icon_timeline_movie_selected));
        this.regularTypeface = Typeface.createFromAsset(getActivitySafe().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        this.boldTypeface = Typeface.createFromAsset(getActivitySafe().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        // Scales the spinner to fit a 24x24 box with the smaller of the two factors. Example:
        // 48x32 gives 0.5 and 0.75, so 0.5 and a 24x16 result. Any exception leaves the bitmap as
        // decoded.
        Bitmap spinner = this.spinnerIcon;
        try {
            int width = spinner.getWidth();
            int height = spinner.getHeight();
            float targetSize = 24;
            float scale = targetSize / width;
            float scaleY = targetSize / height;
            if (!(scale <= scaleY)) {
                scale = scaleY;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            if (width > 0 && height > 0) {
                Bitmap scaledBitmap = Bitmap.createBitmap(spinner, 0, 0, width, height, matrix, true);
                BitmapDrawable drawable = new BitmapDrawable(scaledBitmap);
                scaledBitmap.getWidth();
                scaledBitmap.getHeight();
                spinner = drawable.getBitmap();
            }
        } catch (Exception e) {
        }
        this.spinnerIcon = spinner;
        // Must run before the rectangles below, which use the refreshed screen size.
        updateScreenSize();
        // When the area under the header, minus both borders, does not hold a whole number of
        // rows, the border is recomputed as half of what is left after fitting whole rows, and set
        // to 0 if that comes out negative. Example: height 1080, header 40, border 50, row 117: 8
        // rows fit, 1040 - 936 = 104, so the border becomes 52.
        int currentBorder = this.border;
        if (currentBorder > 0) {
            int height = screenHeight;
            int header = headerHeight;
            int available = height - header;
            int doubleBorder = currentBorder * 2;
            int row = rowHeight;
            if ((available - doubleBorder) / row % row != 0
                    && height - (this.border = (available - (height - doubleBorder) / row * row) / 2) * 2 - header > height) {
                this.border = 0;
            }
        }
        this.channelArea = new Rect(this.border, headerHeight + this.border, channelWidth + this.border, screenHeight - this.border);
        this.headerRect = new Rect(this.border, this.border, screenWidth - this.border, headerHeight + this.border);
        this.borderRect = new Rect(this.border, this.border, screenWidth - this.border, screenHeight - this.border);
        // Freezes "now" for running-event and now-line drawing until the next initialisation.
        this.nowCalendar = Calendar.getInstance();
        (this.viewDate = Calendar.getInstance()).setTime(date);
        (currentDate = Calendar.getInstance()).setTime(date);
        // The shared paint is changed step by step and each TextPaint copies its state at that
        // moment, so the order of these calls decides each paint's size, font and colour.
        Paint paint = this.paint;
        paint.setColor(this.drawColor);
        paint.setAntiAlias(true);
        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());
        (this.eventTitlePaint = new TextPaint(paint)).setAntiAlias(true);
        paint.setTextSize(this.timeTextSize);
        paint.setTypeface(this.boldTypeface);
        new TextPaint(paint).setAntiAlias(true);
        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(this.regularTypeface);
        (this.channelTitlePaint = new TextPaint(paint)).setAntiAlias(true);
        paint.setTypeface(this.regularTypeface);
        paint.setTextSize(getDescTextSize());
        (this.descriptionPaint = new TextPaint(paint)).setAntiAlias(true);
        paint.setColor(this.invertedTextColor);
        new TextPaint(paint).setAntiAlias(true);
        paint.setTextSize(this.timeTextSize);
        paint.setTypeface(this.boldTypeface);
        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());
        new TextPaint(paint).setAntiAlias(true);
        paint.setColor(this.drawColor);
        // Channel name colour: background 0 uses drawColor; 1 uses the inverted colour since
        // useInvertedIcon is set above; other values use drawColor.
        if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_timeline") == 0) {
            this.titleColor = this.drawColor;
        } else if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_timeline") == 1) {
            if (this.useInvertedIcon) {
                this.titleColor = this.invertedTextColor;
            } else {
                this.titleColor = this.drawColor;
            }
        } else if (this.useInvertedIcon) {
            this.titleColor = this.drawColor;
        } else {
            this.titleColor = this.invertedTextColor;
        }
        this.channelTitlePaint.setColor(this.titleColor);
        this.gestureDetector = new GestureDetectorCompat((Context) reference.get(), this.gestureListener);
        this.scroller = new OverScroller((Context) reference.get());
        // The prime-time preference is parsed as a number; 0 keeps 20:15 and a non-numeric value
        // throws.
        long primeTime = Long.valueOf(ProfilePreferences.getInstanceFor((Context) reference.get()).getString2("prime_time", "0"));
        if (primeTime > 0L) {
            this.primeMinute = (int) primeTime;
        }
        // Example: 1920 - 145 = 1775 pixels gives 177 visible minutes.
        this.visibleMinutes = (screenWidth - channelWidth) / 10;
        if (refresh) {
            refreshData2(true);
        }
        AppController.log("initializeView end", false, false, false);
    }

    /**
     * True when the frozen "now" lies strictly between start and end; missing times give false.
     */
    public final boolean isEventRunning(EpgEvent2 epgEvent) {
        if (epgEvent != null) {
            Date startDate = epgEvent.startTime;
            if (startDate != null && startDate.getTime() < this.nowCalendar.getTimeInMillis()) {
                Date endDate = epgEvent.endTime;
                if (endDate != null && endDate.getTime() > this.nowCalendar.getTimeInMillis()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the event starts at or before the prime-time minute and ends after it, or ends at
     * an earlier hour than it starts, taken as crossing midnight. The date is ignored. Example
     * with 1215: 19:45 to 20:45 is true; 20:00 to 01:00 is true through the hour rule; 23:00 to
     * 00:30 starts too late.
     */
    public final boolean isInPrimeTime(EpgEvent2 epgEvent) {
        if (epgEvent != null) {
            Date startDate = epgEvent.startTime;
            if (startDate != null && epgEvent.endTime != null && minutesOfDay(startDate) <= this.primeMinute
                    && (minutesOfDay(epgEvent.endTime) > this.primeMinute || epgEvent.endTime.getHours() < epgEvent.startTime.getHours())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isInPrimeTime but also needs the start to be less than 20 minutes before prime time.
     * Example with 1215: a 20:00 start is 15 minutes before and qualifies; 19:45 is 30 minutes
     * before and does not.
     */
    public final boolean startsAtPrime(EpgEvent2 epgEvent) {
        if (epgEvent != null) {
            Date startDate = epgEvent.startTime;
            if (startDate != null && epgEvent.endTime != null) {
                int startMinute = minutesOfDay(startDate);
                int prime = this.primeMinute;
                if (startMinute <= prime && prime - minutesOfDay(epgEvent.startTime) < 20
                        && (minutesOfDay(epgEvent.endTime) > this.primeMinute || epgEvent.endTime.getHours() < epgEvent.startTime.getHours())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the grid one row when the selection nears the top or bottom of the visible rows, then
     * re-centres on prime-time selections or repaints.
     */
    public final void scrollByChannel(boolean up) {
        Reference reference = this.contextRef;
        int count;
        // count - selectedRow >= count - 2 reduces to selectedRow <= 2: near the top, scroll up
        // one row, never past 0.
        if (up && (count = this.visibleChannelCount) - this.selectedRow >= count - 2) {
            if ((shiftY += (float) getRowHeight(AppController.getInstanceWithContext((Context) reference.get()).isWidePicon())) > 0.0f) {
                shiftY = 0.0f;
            }
            this.scrolledToEnd = false;
        } else if (!up && this.visibleChannelCount - this.selectedRow < 2) {
            Bouquet bouquet = getSelectedBouquet();
            ArrayList serviceRefs = new ArrayList<>();
            bouquet.getServices();
            for (Service2 service : (ArrayList<Service2>) bouquet.servicesWithoutMarker) {
                serviceRefs.add(service.getServiceRef());
            }
            int indexOf = serviceRefs.indexOf(this.selectedChannel.channelKey);
            if (indexOf < serviceRefs.size() - 2) {
                shiftY -= (float) getRowHeight(AppController.getInstanceWithContext((Context) reference.get()).isWidePicon());
            }
            // Without a border, reaching the second-to-last channel scrolls one extra row once, so
            // the last row is fully shown; scrolledToEnd stops it from repeating.
            if (this.border == 0 && indexOf == serviceRefs.size() - 2 && !this.scrolledToEnd) {
                shiftY -= (float) getRowHeight(AppController.getInstanceWithContext((Context) reference.get()).isWidePicon());
                this.scrolledToEnd = true;
            }
        }
        // Only a selection starting at prime time gets re-centred here; centerOnEvent invalidates
        // itself when it moves.
        if (startsAtPrime(this.selectedEvent)) {
            if (!centerOnEvent(this.selectedEvent, false)) {
                invalidate();
            }
        } else {
            invalidate();
        }
    }

    /**
     * Reloads after a change to one service, but only when its position in the bouquet lies inside
     * the row corridor. Calls made while a load is running do nothing.
     */
    public final void refreshDataForService(Service2 service) {
        if (!this.isLoading) {
            if (selectedBouquet == null) {
                Reference reference = this.contextRef;
                if (AppController.getInstanceWithContext((Context) reference.get()).getBouquets().size() > 0) {
                    selectedBouquet = (Bouquet) AppController.getInstanceWithContext((Context) reference.get()).getBouquets().get(0);
                }
            }
            Bouquet bouquet = selectedBouquet;
            if (bouquet != null) {
                int index = 0;
                // Index of the service in the bouquet; a service not found ends the loop at the
                // list size. Example: corridor 1 to 20 and index 25 only logs. Index 0 is outside
                // the default corridor.
                for (Service2 other : (ArrayList<Service2>) bouquet.getServices()) {
                    if (other != null && other.getServiceRef() != null && service != null && other.getServiceRef().equals(service.getServiceRef())) {
                        break;
                    }
                    index++;
                }
                if (index >= this.corridorMin && index <= this.corridorMax) {
                    AppController.log(android.support.v4.media.g_2.p("refreshData needed for channel ", index, " Service: ")
                            .append(service != null ? service.path : "").toString(), false, false, false);
                    refreshData2(false);
                    return;
                }
                AppController.log(android.support.v4.media.g_2.p("Ignoring refreshdata because channel ", index,
                        " is not in corridor ").append(this.corridorMin).append("-").append(this.corridorMax).toString(), false, false, false);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the shared screen size and reload corridor are refreshed here.
        updateScreenSize();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu) {
        super.onCreateContextMenu(contextMenu);
    }

    /**
     * Paints one frame: updates the left-edge time, may start a data load, then draws separators
     * and event blocks row by row, keeps the selection valid, and finally draws the channel
     * column, now line, past shading and header on top.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        // One-time re-initialisation requested through needsReload; reloaded keeps it from
        // repeating on every frame.
        if (needsReload && !reloaded) {
            Bouquet bouquet = selectedBouquet = selectedBouquet;
            shiftY = 0.0f;
            initializeView(this.viewDate.getTime(), bouquet, true);
            reloaded = true;
        }
        // Left-edge time from viewDate and the horizontal scroll. Example: offset -1200 puts the
        // left edge 120 minutes after viewDate.
        currentDate.setTimeInMillis(this.viewDate.getTimeInMillis() + Math.round(this.horizontalOffset) * -1 / 10 * 60 * 1000);
        // Positive when now lies right of the left edge; used for the now line and past shading at
        // the end.
        long timeInMillis = this.nowCalendar.getTimeInMillis() - currentDate.getTimeInMillis();
        Reference reference = this.contextRef;
        if (!this.isLoading) {
            boolean needsSync;
            if (this.forceRefresh) {
                this.forceRefresh = false;
                needsSync = true;
            } else {
                // Reload when the left-edge time leaves syncedTime minus lookBehindMillis to
                // syncedTime plus lookAheadMillis, or when the visible rows leave the row
                // corridor.
                boolean insideTime = this.syncedTime - this.lookBehindMillis <= currentDate.getTimeInMillis()
                        && this.syncedTime + this.lookAheadMillis >= currentDate.getTimeInMillis();
                // First and last visible rows, the first at least 1. Example: shiftY -1170, row
                // 117, screen 1080 give rows 10 to 19, inside a 1 to 20 corridor.
                int firstRow = Float.valueOf(Math.abs(shiftY / rowHeight)).intValue();
                if (firstRow < 1) {
                    firstRow = 1;
                }
                int lastRow = Float.valueOf(Math.abs(screenHeight / rowHeight)).intValue() + firstRow;
                boolean insideRows = firstRow >= this.corridorMin && firstRow <= this.corridorMax
                        && lastRow <= this.corridorMax && lastRow >= this.corridorMin;
                if (!insideTime) {
                    AppController.log("Need to sync data (horizontal)", false, false, false);
                }
                if (!insideRows) {
                    AppController.log(android.support.v4.media.g_2.q("Need to sync data (vertical) ", firstRow, "/", lastRow,
                            " Last: ").append(this.corridorMin).append("/").append(this.corridorMax).toString(), false, false, false);
                }
                needsSync = !insideTime || !insideRows;
            }
            // A reload re-centres the time corridor on the current left edge and cancels the
            // previous loader; isLoading blocks further loads until it is cleared.
            if (needsSync) {
                this.isLoading = true;
                this.syncedTime = currentDate.getTimeInMillis();
                AppController.log("onDraw out of corridor " + currentDate.getTime(), false, false, false);
                AsyncTask task = this.loadTask;
                if (task != null) {
                    task.cancel(true);
                }
                (this.loadTask = new TimelineDataLoader(this, (Context) reference.get(), selectedBouquet, currentDate, this.noEpgText, false))
                        .executeOnExecutor(AppController.getInstanceWithContext(getActivitySafe()).getThreadPool(1), new Void[0]);
            }
        }
        // While a reload is pending nothing but the load above happens.
        if (needsReload) {
            return;
        }
        Paint paint = this.paint;
        paint.setColor(linesColor);
        this.visibleChannelCount = 0;
        int row = 0;
        boolean selectedFound = false;
        for (EventFinder eventFinder : (CopyOnWriteArrayList<EventFinder>) channels) {
            // Row top in screen pixels; rows are ordered, so the first row below the screen ends
            // the loop.
            float rowTop = headerHeight + shiftY + border + rowHeight * row;
            int bottomLimit = screenHeight - border;
            if (rowTop > bottomLimit) {
                break;
            }
            if (rowTop > headerHeight + border) {
                bottomLimit -= 10;
                if (rowTop < bottomLimit) {
                    canvas.drawLine(border, rowTop, screenWidth - border, rowTop, paint);
                }
            }
            // Rows whose top is above the header by less than its height still count as visible
            // and get their events drawn.
            if (rowTop >= -headerHeight + border && rowTop < screenHeight - border - 10) {
                this.visibleChannelCount++;
                int rowY = (int) (headerHeight + shiftY + rowHeight * row);
                int eventIndex = 0;
                for (EpgEvent2 epgEvent : (ArrayList<EpgEvent2>) eventFinder.events) {
                    // Event start in pixels: whole minutes from the left edge times 10, plus
                    // column and border. Example: event at 20:30, left edge 20:00, column 145, no
                    // border gives 445.
                    int left = Math.round((epgEvent.startTime.getTime() - currentDate.getTimeInMillis()) / 1000L / 60L) * 10
                            + channelWidth + border;
                    ArrayList events = eventFinder.events;
                    // An event starting past the right edge normally ends the row, since later
                    // ones are off-screen too. If the selection has not been drawn yet and is in
                    // this row, the view is re-centred on it and drawing continues.
                    if (left > screenWidth - border) {
                        boolean selectedInRow = false;
                        if (!selectedFound) {
                            EpgEvent2 selected = this.selectedEvent;
                            if (selected != null && selected.getChannelRef().equals(epgEvent.getChannelRef())) {
                                for (EpgEvent2 candidate : (ArrayList<EpgEvent2>) events) {
                                    if (candidate.isSameEvent(this.selectedEvent)) {
                                        selectedInRow = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!selectedInRow) {
                            break;
                        }
                        AppController.log("Centering selected event", false, false, false);
                        centerOnEvent(this.selectedEvent, false);
                    }
                    // Events starting left of the column move 5 more pixels left so their left
                    // separator is not drawn at the column edge.
                    if (left < channelWidth + border) {
                        left -= 5;
                    }
                    // End from the duration in seconds (2700 s is 45 minutes, 450 pixels); every
                    // event but the last ends at the next event's start instead, so gaps between
                    // events are closed.
                    int right = epgEvent.duration / 60 * 10 + left;
                    if (eventIndex < events.size() - 1) {
                        right = Math.round((((EpgEvent2) events.get(eventIndex + 1)).startTime.getTime() - currentDate.getTimeInMillis()) / 1000L / 60L)
                                * 10 + channelWidth + border;
                    }
                    if (left > channelWidth + border && left < screenWidth - border) {
                        int top = border + rowY;
                        canvas.drawLine(left, top, left, top + rowHeight, paint);
                    }
                    if (right > channelWidth + border && right < screenWidth - border) {
                        int top = rowY + border;
                        canvas.drawLine(right, top, right, top + rowHeight, paint);
                    }
                    if (eventIndex == events.size() - 1) {
                        if (right > channelWidth + border && right < screenWidth - border) {
                            int top = rowY + border;
                            canvas.drawLine(right, top, right, top + rowHeight, paint);
                        }
                    }
                    // A timer or auto-timer marks the event; auto-timer-only events use favColor.
                    boolean timerSet = epgEvent.hasTimer;
                    boolean hasTimerMark = timerSet || epgEvent.hasAutoTimer;
                    boolean autoTimerOnly = !timerSet && epgEvent.hasAutoTimer;
                    boolean showMovieIcon = this.showMovies && epgEvent.movie;
                    boolean highlighted = this.useInvertedIcon;
                    EpgEvent2 selected = this.selectedEvent;
                    // With no selection, or only a placeholder, the first event that is running
                    // (first pick) or that overlaps the left-edge time becomes the selection. For
                    // a placeholder it must also be in the placeholder's channel.
                    if (selected == null || selected.placeholder) {
                        if ((this.initWithNowDate && epgEvent.isCurrent())
                                || (!this.initWithNowDate && epgEvent.overlapsTime(currentDate.getTime(), 0L))) {
                            EpgEvent2 current = this.selectedEvent;
                            if (current != null && current.placeholder) {
                                String channelRef = current.getChannelRef();
                                if (eventFinder.channelKey.equals(channelRef)) {
                                    this.initWithNowDate = false;
                                    epgEvent.describe();
                                    this.selectedEvent = epgEvent;
                                    if (!this.suppressCentering) {
                                        centerOnEvent(epgEvent, false);
                                    }
                                }
                            } else {
                                this.initWithNowDate = false;
                                epgEvent.describe();
                                this.selectedEvent = epgEvent;
                                if (!this.suppressCentering) {
                                    centerOnEvent(epgEvent, false);
                                }
                            }
                        }
                    }
                    EpgEvent2 current = this.selectedEvent;
                    int leftEdge;
                    int rightEdge;
                    boolean timerDisabled = false;
                    boolean justPlay = false;
                    boolean isSelected;
                    // The selected event records its row, is re-centred when only partly visible
                    // and not spanning both edges, and is filled with selectedColor clipped to the
                    // event area.
                    if (current != null && current.isSameEvent(epgEvent)) {
                        this.selectedChannel = eventFinder;
                        this.selectedRow = this.visibleChannelCount;
                        int rightLimit = screenWidth - border;
                        boolean visible = right <= rightLimit && left >= channelWidth + border
                                || left <= channelWidth + border && right > rightLimit;
                        if (!visible && !this.suppressCentering) {
                            centerOnEvent(this.selectedEvent, false);
                        }
                        int minLeft = channelWidth + border;
                        if (left < minLeft) {
                            left = minLeft;
                        }
                        rightEdge = screenWidth - border;
                        if (right <= rightEdge) {
                            rightEdge = right;
                        }
                        if (rightEdge >= left) {
                            int top = border + rowY;
                            Rect rect = new Rect(left, top, rightEdge, rowHeight + top);
                            paint.setColor(selectedColor);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            paint.setStrokeWidth(1.0F);
                            paint.setColor(drawColor);
                        }
                        isSelected = true;
                        selectedFound = true;
                        highlighted = true;
                        leftEdge = left;
                    } else {
                        // Timer events are clipped to the event area and filled: recordColor by
                        // default, favColor and the just-play icon when the matching timer's
                        // priorityLevel is 1, favColor for auto-timer-only, with a backgroundColor
                        // outline. A beforeMinutes of 1 picks the offline icon.
                        isSelected = false;
                        if (hasTimerMark) {
                            leftEdge = channelWidth + border;
                            if (left >= leftEdge) {
                                leftEdge = left;
                            }
                            rightEdge = screenWidth - border;
                            if (right <= rightEdge) {
                                rightEdge = right;
                            }
                            if (rightEdge > leftEdge) {
                                TimerItem timerItem = AppController.getInstanceWithContext((Context) reference.get())
                                        .findMatchingTimer(epgEvent, false, false, false, true);
                                timerDisabled = timerItem != null && timerItem.beforeMinutes == 1;
                                paint.setColor(recordColor);
                                if (timerItem != null && timerItem.priorityLevel == 1) {
                                    paint.setColor(favColor);
                                    justPlay = true;
                                }
                                if (autoTimerOnly) {
                                    paint.setColor(favColor);
                                }
                                int top = border + rowY;
                                Rect rect = new Rect(leftEdge, top, rightEdge, top + rowHeight);
                                paint.setStyle(Paint.Style.FILL);
                                canvas.drawRect(rect, paint);
                                paint.setColor(drawColor);
                                paint.setStrokeWidth(1.0F);
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setColor(backgroundColor);
                                canvas.drawRect(rect, paint);
                                paint.setStyle(Paint.Style.FILL);
                                highlighted = true;
                            }
                        } else {
                            rightEdge = right;
                            leftEdge = left;
                        }
                    }
                    boolean primeDrawn = false;
                    // Prime-time shading only for unselected events without a timer mark.
                    if (!isSelected && !hasTimerMark && isInPrimeTime(epgEvent)) {
                        int minLeft = channelWidth + border;
                        if (leftEdge < minLeft) {
                            leftEdge = minLeft;
                        }
                        int maxRight = screenWidth - border;
                        if (rightEdge > maxRight) {
                            rightEdge = maxRight;
                        }
                        if (rightEdge > leftEdge) {
                            paint.setColor(primeColor);
                            int top = border + rowY;
                            Rect rect = new Rect(leftEdge, top, rightEdge, top + rowHeight);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            primeDrawn = true;
                        }
                    }
                    // Running events get currentColor unless already shaded as prime time;
                    // otherwise plain events get a solid background in solid mode.
                    if (isEventRunning(epgEvent) && !isSelected && !hasTimerMark && !primeDrawn) {
                        int minLeft = channelWidth + border;
                        if (leftEdge < minLeft) {
                            leftEdge = minLeft;
                        }
                        int maxRight = screenWidth - border;
                        if (rightEdge > maxRight) {
                            rightEdge = maxRight;
                        }
                        if (rightEdge > leftEdge) {
                            int top = border + rowY;
                            Rect rect = new Rect(leftEdge, top, rightEdge, rowHeight + top);
                            paint.setColor(currentColor);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                            paint.setStrokeWidth(1.0F);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(backgroundColor);
                            canvas.drawRect(rect, paint);
                            paint.setColor(drawColor);
                            paint.setStyle(Paint.Style.FILL);
                        }
                    } else if (this.useSolidBackground && !isSelected && !primeDrawn && !hasTimerMark) {
                        int minLeft = channelWidth + border;
                        if (leftEdge < minLeft) {
                            leftEdge = minLeft;
                        }
                        int maxRight = screenWidth - border;
                        if (rightEdge > maxRight) {
                            rightEdge = maxRight;
                        }
                        if (rightEdge > leftEdge) {
                            int top = border + rowY;
                            Rect rect = new Rect(leftEdge, top, rightEdge, rowHeight + top);
                            paint.setColor(backgroundColor);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(rect, paint);
                        }
                    }
                    // The timer icon sits at the bottom right and needs more than two icon widths
                    // and an end before the right border; without room the mark is cleared so the
                    // title keeps its width.
                    if (hasTimerMark) {
                        int width = Math.abs(leftEdge - rightEdge);
                        int size = this.iconSize;
                        if (width > size * 2) {
                            int iconX = rightEdge - size - 2;
                            if (iconX > channelWidth + border && rightEdge < screenWidth - border) {
                                if (justPlay) {
                                    canvas.drawBitmap(justPlayIcon, iconX, rowY + border + rowHeight - size - 1, paint);
                                } else if (timerDisabled) {
                                    canvas.drawBitmap(offlineIcon, iconX, rowY + border + rowHeight - size - 1, paint);
                                } else {
                                    canvas.drawBitmap(timerIcon, iconX, rowY + border + rowHeight - size - 1, paint);
                                }
                            } else {
                                hasTimerMark = false;
                            }
                        } else {
                            hasTimerMark = false;
                        }
                    }
                    int iconSpace = this.iconSize;
                    // The movie icon goes one icon further left when a timer icon is present, and
                    // is dropped when the event is not wider than the space it needs.
                    if (showMovieIcon) {
                        if (hasTimerMark) {
                            iconSpace *= 2;
                        }
                        if (Math.abs(leftEdge - rightEdge) > iconSpace) {
                            if (highlighted) {
                                canvas.drawBitmap(selectedMovieIcon, rightEdge - iconSpace - 2, border + rowY + rowHeight - this.iconSize - 1, paint);
                            } else {
                                canvas.drawBitmap(movieIcon, rightEdge - iconSpace - 2, border + rowY + rowHeight - this.iconSize - 1, paint);
                            }
                        } else {
                            showMovieIcon = false;
                        }
                    }
                    // Text is drawn only for events overlapping the event area, clipped to it.
                    int maxRight = screenWidth - border;
                    if (leftEdge < maxRight) {
                        int minLeft = channelWidth + border;
                        if (rightEdge > minLeft) {
                            if (leftEdge < minLeft) {
                                leftEdge = minLeft;
                            }
                            if (rightEdge > maxRight) {
                                rightEdge = maxRight;
                            }
                            String title = epgEvent.getTitle();
                            // A missing title or the "*****" marker shows the no-EPG text.
                            if (title == null || title.equals("*****")) {
                                title = this.noEpgText;
                            }
                            int eventWidth = rightEdge - leftEdge;
                            // Text width is the visible width minus 20 pixels of padding, minus
                            // one icon width per icon shown when enough room stays.
                            int textWidth = Math.abs(eventWidth) - 20;
                            if (hasTimerMark && textWidth - iconSpace - 20 >= 0) {
                                textWidth -= this.iconSize;
                            }
                            if (showMovieIcon && textWidth - iconSpace - 20 >= 0) {
                                textWidth -= this.iconSize;
                            }
                            int channelEdge = channelWidth + border;
                            if (leftEdge < channelEdge) {
                                int reducedWidth = textWidth - (channelEdge - leftEdge);
                                double titleLength = title.length();
                                double pixelsPerMinute = 10;
                                double neededWidth = titleLength * 1.7 * pixelsPerMinute;
                                double availableWidth = reducedWidth;
                                if (availableWidth < neededWidth) {
                                    double edge = channelWidth + border;
                                    channelEdge = (int) (edge - (neededWidth - availableWidth));
                                    reducedWidth = (int) neededWidth;
                                    if (reducedWidth <= textWidth) {
                                        leftEdge = channelEdge;
                                        textWidth = reducedWidth;
                                    }
                                } else {
                                    leftEdge = channelEdge;
                                    textWidth = reducedWidth;
                                }
                            }
                            // Titles are drawn only for events of 10 minutes or more.
                            if (textWidth > 0 && epgEvent.duration / 60 >= 10) {
                                TextPaint titlePaint = this.eventTitlePaint;
                                StaticLayout layout = new StaticLayout(title, titlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL,
                                        1.0F, 1.0F, false);
                                // Line height is measured on the first, possibly wrapped layout,
                                // before the title is shortened.
                                int lineHeight = layout.getHeight() / layout.getLineCount();
                                // shorten the title until it fits on a single line
                                while (layout.getLineCount() > 1 && title.length() > 2) {
                                    title = title.substring(0, title.length() - 2);
                                    layout = new StaticLayout(title, titlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
                                }
                                int textTop;
                                // Placeholders centre their one line; real events sit higher to
                                // leave room for the time line below.
                                if (epgEvent.placeholder) {
                                    textTop = rowHeight / 2 - lineHeight / 2;
                                } else {
                                    textTop = rowHeight / 2 - lineHeight + 5;
                                }
                                canvas.save();
                                leftEdge += 15;
                                float textX = leftEdge;
                                canvas.translate(textX, border + rowY + 5 + textTop);
                                int maxHeight = rowHeight;
                                if (layout.getHeight() > maxHeight) {
                                    lineHeight = layout.getHeight() / layout.getLineCount();
                                    int fittingLines = maxHeight / lineHeight;
                                }
                                // Clipped to one line so a single word wider than textWidth cannot
                                // spill into a second line.
                                canvas.clipRect(new Rect(0, 0, textWidth, lineHeight));
                                layout.draw(canvas);
                                canvas.restore();
                                layout.getHeight();
                                lineHeight -= 3;
                                // Space left for the time line; it is drawn only when over 10
                                // pixels, the event is wider than 100 pixels and not a
                                // placeholder. Example: row 117 and a 26-pixel line leave 81.
                                int descHeight = rowHeight - lineHeight - 5 - 5;
                                if (descHeight > 10 && eventWidth > 100 && !epgEvent.placeholder) {
                                    TextPaint descPaint = this.descriptionPaint;
                                    paint.setColor(linesColor);
                                    String timeText;
                                    if (epgEvent.startTime != null && epgEvent.endTime != null) {
                                        timeText = DatabaseHelper.getDateFormat().format(epgEvent.startTime) + " - " + DatabaseHelper.getDateFormat().format(epgEvent.endTime);
                                    } else {
                                        timeText = "";
                                    }
                                    StaticLayout timeLayout = new StaticLayout(timeText, descPaint, textWidth,
                                            Layout.Alignment.ALIGN_NORMAL, 0.8F, 1.0F, false);
                                    // When "start - end" does not fit on one line, only the start
                                    // time is shown.
                                    if (timeLayout.getLineCount() > 1) {
                                        if (epgEvent.startTime != null && epgEvent.endTime != null) {
                                            timeText = DatabaseHelper.getDateFormat().format(epgEvent.startTime);
                                        }
                                        timeLayout = new StaticLayout(timeText, descPaint, textWidth, Layout.Alignment.ALIGN_NORMAL,
                                                0.8F, 1.0F, false);
                                    }
                                    canvas.save();
                                    canvas.translate(textX, border + rowY + lineHeight + 5 + textTop);
                                    int clipHeight = descHeight - 12;
                                    if (timeLayout.getLineCount() > 0) {
                                        int timeLineHeight = timeLayout.getHeight() / timeLayout.getLineCount();
                                        // Clip height is rounded down to whole time-text lines.
                                        clipHeight = timeLineHeight * (descHeight / timeLineHeight);
                                    }
                                    canvas.clipRect(new Rect(0, 0, textWidth, clipHeight));
                                    timeLayout.draw(canvas);
                                    canvas.restore();
                                    paint.setColor(drawColor);
                                }
                            }
                            paint.setColor(linesColor);
                        }
                    }
                    eventIndex++;
                }
            }
            row++;
        }
        EpgEvent2 selected;
        // The selection was not drawn this frame: its channel's row is found, shiftY jumps to it
        // if scrollToSelected is set, and an event in that row overlapping the view becomes the
        // selection.
        if (!selectedFound && (selected = this.selectedEvent) != null && !selected.isSameEvent(this.lastWrittenEvent)) {
            this.selectedEvent.getTitle();
            this.selectedEvent.getEventId();
            Date startDate = (this.lastSelected = this.selectedEvent).startTime;
            int index = 0;
            for (EventFinder eventFinder : (CopyOnWriteArrayList<EventFinder>) channels) {
                if (eventFinder.channelKey.equals(this.selectedEvent.getChannelRef())) {
                    if (this.scrollToSelected) {
                        shiftY = rowHeight * index * -1;
                        this.scrollToSelected = false;
                    }
                    AppController.log("Ignoring setting for event: " + shiftY + " " + this.selectedEvent.getTitle() + "/" + this.selectedEvent.getEventId(),
                            false, false, false);
                    this.lastWrittenEvent = this.selectedEvent;
                    setFallbackSelectedEvent(eventFinder);
                    break;
                }
                index++;
            }
        } else if (!selectedFound) {
            AppController.log("Selected event not written, fallback", false, false, false);
            setFallbackSelectedEvent(null);
        }
        this.lastWrittenEvent = null;
        // The channel column is drawn after the events so it covers blocks and separators that
        // reach left of the column.
        drawChannels(canvas);
        if (timeInMillis > 0L) {
            // Now line x position. Example: now 20:40, left edge 20:00, column 145 gives 545. The
            // area from the column to just left of the line is then shaded as past.
            int nowX = Math.round(timeInMillis / 1000L / 60L) * 10 + channelWidth + border;
            if (nowX > channelWidth + border && nowX < screenWidth - border) {
                paint.setColor(dividerColor);
                paint.setAlpha(120);
                paint.setStrokeWidth(3.0f);
                float lineX = nowX;
                canvas.drawLine(lineX, headerHeight + border, lineX, screenHeight - border, paint);
                paint.setColor(drawColor);
                paint.setAlpha(200);
                paint.setStrokeWidth(1.0f);
            }
            paint.setColor(pastColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new Rect(channelWidth + border, border, --nowX, screenHeight - border), paint);
        }
        // Drawn last so the header covers rows scrolled up underneath it.
        drawTimeScale(canvas, headerHeight, currentDate);
    }

    /**
     * Handles raw drag panning itself and passes every event on to the gesture detector; it always
     * consumes the event.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // Action 0 is ACTION_DOWN: stores the start point and both offsets so the release can
        // measure the total movement.
        if (action == 0) {
            this.touchDownX = x;
            this.touchDownY = y;
            this.downOffsetX = this.horizontalOffset;
            this.downShiftY = shiftY;
        } else if (action != 1) {
            if (action == 2) {
                // On ACTION_MOVE (2) the axis is fixed once the finger moves more than 10 pixels,
                // by whichever direction moved more; the drag then pans only along that axis until
                // release.
                if (this.touchAxis == -1) {
                    if (Math.abs(x - this.touchDownX) > 10.0f || Math.abs(y - this.touchDownY) > 10.0f) {
                        if (Math.abs(x - this.touchDownX) > Math.abs(y - this.touchDownY)) {
                            this.touchAxis = 0;
                        } else {
                            this.touchAxis = 1;
                        }
                    }
                }
                float f = this.touchDownX;
                // -1 means no down point is stored, so this move only seeds one.
                if (f == -1.0f) {
                    this.touchDownX = x;
                    this.touchDownY = y;
                } else {
                    if (Math.abs(x - f) > 10.0f || Math.abs(y - this.touchDownY) > 10.0f) {
                        if (this.touchAxis == 0) {
                            // Each accepted move adds the change since the last point and resets
                            // that point, so panning follows the finger.
                            this.horizontalOffset += x - this.touchDownX;
                            this.touchDownX = x;
                        } else {
                            shiftY += y - this.touchDownY;
                            this.touchDownY = y;
                        }
                        // Keeps shiftY between 0 and minus getLimitY; when all rows fit on screen
                        // it stays 0.
                        if (shiftY > 0.0f) {
                            shiftY = 0.0f;
                        }
                        float limitY = getLimitY() * (-1);
                        if (shiftY < limitY) {
                            shiftY = limitY;
                            if (channels.size() * rowHeight < screenHeight - headerHeight) {
                                shiftY = 0.0f;
                            }
                        }
                        // Any pan closes an open contextual action bar.
                        if (this.actionMode != null) {
                            this.actionMode.finish();
                        }
                        BouquetPicker timerService = BaseActivity.currentService;
                        invalidate();
                    }
                }
            }
        } else {
            // On release, a total move of 10 pixels or more on either axis closes the action bar;
            // then the down point and axis are reset for the next gesture.
            float movedX = this.downOffsetX - this.horizontalOffset;
            this.releaseOffsetY = this.downShiftY - shiftY;
            if (!(Math.abs(movedX) < 10.0f) || !(Math.abs(this.releaseOffsetY) < 10.0f)) {
                if (this.actionMode != null) {
                    this.actionMode.finish();
                }
                BouquetPicker timerService = BaseActivity.currentService;
            }
            this.touchDownX = -1.0f;
            this.touchDownY = -1.0f;
            this.lastTouchAxis = this.touchAxis;
            this.touchAxis = -1;
        }
        this.gestureDetector.onTouchEvent(motionEvent);
        hasTouched = true;
        return true;
    }

    /**
     * Starts a TimelineDataLoader for the current left-edge time unless one is already running;
     * the flag is passed through to the loader. It repaints in both cases.
     */
    public final void refreshData2(boolean z) {
        if (!this.isLoading) {
            this.isLoading = true;
            this.syncedTime = currentDate.getTimeInMillis();
            AppController.log("refreshData() " + currentDate.getTime(), false, false, false);
            AsyncTask task = this.loadTask;
            if (task != null) {
                task.cancel(true);
            }
            (this.loadTask = new TimelineDataLoader(this, (Context) this.contextRef.get(), selectedBouquet, currentDate, this.noEpgText, z))
                    .executeOnExecutor(AppController.getInstanceWithContext(getActivitySafe()).getThreadPool(1), new Void[0]);
        }
        invalidate();
    }

    /**
     * Selects the first running, non-placeholder event of the first row; with none the selection
     * stays as it was. Then re-centres or repaints.
     */
    public final void selectCurrentEvent() {
        CopyOnWriteArrayList list = channels;
        if (list != null && list.size() > 0) {
            for (EpgEvent2 epgEvent : (ArrayList<EpgEvent2>) ((EventFinder) channels.get(0)).events) {
                if (epgEvent.isCurrent() && !epgEvent.placeholder) {
                    epgEvent.describe();
                    this.selectedEvent = epgEvent;
                    break;
                }
            }
        }
        if (!centerOnEvent(this.selectedEvent, false)) {
            invalidate();
        }
    }

    /**
     * Jumps to a date. initializeView replaces viewDate and currentDate with new Calendar objects,
     * so later frames do not change the caller's Calendar.
     */
    public final void applyDate(Calendar currentDate2, boolean exactDate) {
        this.viewDate = currentDate2;
        currentDate = currentDate2;
        AppController.log("Timeline setCurrentDate " + DatabaseHelper.getSqlDateFormat().format(currentDate.getTime()), false, false, false);
        this.horizontalOffset = 0.0f;
        // A non-exact jump re-initialises with the usual load and keeps the selection; an exact
        // jump clears the selection and starts a new loader at once, even while another is still
        // running.
        if (!exactDate) {
            initializeView(this.viewDate.getTime(), selectedBouquet, true);
            invalidate();
            return;
        }
        initializeView(this.viewDate.getTime(), selectedBouquet, false);
        this.selectedEvent = null;
        this.isLoading = true;
        this.syncedTime = currentDate.getTimeInMillis();
        AppController.log("onDraw out of corridor " + currentDate.getTime(), false, false, false);
        AsyncTask task = this.loadTask;
        if (task != null) {
            task.cancel(true);
        }
        (this.loadTask = new TimelineDataLoader(this, (Context) this.contextRef.get(), selectedBouquet, currentDate, this.noEpgText, false))
                .executeOnExecutor(AppController.getInstanceWithContext(getActivitySafe()).getThreadPool(1), new Void[0]);
    }

    public void setCurrentDate(Calendar currentDate2) {
        applyDate(currentDate2, false);
    }

    /**
     * Picks a new selection: the first event for which overlapsTime with the left-edge time and
     * 4200000 ms (70 minutes) holds, in the given row first and then in each row in order. With no
     * match nothing changes.
     */
    public void setFallbackSelectedEvent(EventFinder eventFinder) {
        EpgEvent2 epgEvent = null;
        EventFinder foundFinder = null;
        if (eventFinder != null) {
            for (EpgEvent2 candidate : (ArrayList<EpgEvent2>) eventFinder.events) {
                if (candidate.overlapsTime(currentDate.getTime(), 4200000L)) {
                    epgEvent = candidate;
                    foundFinder = eventFinder;
                    break;
                }
            }
        }
        if (epgEvent == null) {
            for (EventFinder otherFinder : (CopyOnWriteArrayList<EventFinder>) channels) {
                if (epgEvent == null) {
                    for (EpgEvent2 candidate : (ArrayList<EpgEvent2>) otherFinder.events) {
                        if (candidate.overlapsTime(currentDate.getTime(), 4200000L)) {
                            foundFinder = otherFinder;
                            epgEvent = candidate;
                            break;
                        }
                    }
                }
            }
        }
        if (epgEvent != null) {
            epgEvent.describe();
            this.selectedEvent = epgEvent;
            this.selectedChannel = foundFinder;
            if (!this.suppressCentering && !centerOnEvent(epgEvent, false)) {
                invalidate();
            }
        }
    }

    public void setInitWithNowDate(boolean initWithNowDate2) {
        this.initWithNowDate = initWithNowDate2;
    }

    /**
     * Moves the selection one row up or down for remote control. It prefers, in order, the next
     * row's event overlapping the view (neither live nor prime), its prime-time event, its running
     * event, then findClosestEvent results. The first row moving up activates the menu instead,
     * and a failed search triggers a reload.
     */
    public void setNextEventUpAndDown(boolean up) {
        EpgEvent2 epgEvent = this.selectedEvent;
        if (epgEvent != null && this.selectedChannel != null) {
            // The live and prime flags are sticky: they are recorded from the current selection
            // when it is not over, so a run of moves keeps following running or prime-time events.
            boolean placeholder = epgEvent.placeholder;
            if (!placeholder) {
                this.previousEvent = epgEvent;
            }
            if (!placeholder && !epgEvent.isOver()) {
                this.selectedIsLive = isEventRunning(this.selectedEvent);
            }
            EpgEvent2 epgEvent2 = this.selectedEvent;
            if (!epgEvent2.placeholder && !epgEvent2.isOver()) {
                this.selectedIsPrime = isInPrimeTime(this.selectedEvent);
            }
            boolean live;
            if (!this.selectedIsLive) {
                live = isEventRunning(this.selectedEvent) && !this.selectedEvent.placeholder && !this.selectedEvent.isOver();
            } else {
                live = true;
            }
            boolean prime;
            if (!this.selectedIsPrime) {
                prime = isInPrimeTime(this.selectedEvent) && !this.selectedEvent.placeholder && !this.selectedEvent.isOver();
            } else {
                prime = true;
            }
            boolean neither = !live && !prime;
            for (int i = 0; i < channels.size(); i++) {
                EventFinder eventFinder = (EventFinder) channels.get(i);
                // Moving up from the second row shows the menu help, and moving down from the
                // first hides it; both then continue with the move.
                if (i == 1 && up && eventFinder.equals(this.selectedChannel)) {
                    AppController.getInstanceWithContext(getActivitySafe()).runDeferred(null, "TIMELINE_MENU_HELP");
                } else if (i == 0 && !up && eventFinder.equals(this.selectedChannel)) {
                    AppController.getInstanceWithContext(getActivitySafe()).runDeferred(null, "TIMELINE_MENU_HELP_HIDE");
                }
                // Moving up from the first row returns here, so the later i - 1 lookups never go
                // below row 0.
                if (i == 0 && up && eventFinder.equals(this.selectedChannel)) {
                    AppController.getInstanceWithContext(getActivitySafe()).runDeferred(null, "TIMELINE_ACTIVATE_MENU");
                    return;
                }
                if (eventFinder.equals(this.selectedChannel)) {
                    if (neither && (up && i >= 0 || !up && i < channels.size() - 1)) {
                        for (EpgEvent2 candidate : (ArrayList<EpgEvent2>) ((EventFinder) channels.get(up ? i - 1 : i + 1)).events) {
                            if (candidate.overlapsTime(currentDate.getTime(), 4200000L)) {
                                this.selectedEvent = candidate;
                                candidate.describe();
                                scrollByChannel(up);
                                return;
                            }
                        }
                    }
                    if (prime && (up && i >= 0 || !up && i < channels.size() - 1)) {
                        for (EpgEvent2 candidate : (ArrayList<EpgEvent2>) ((EventFinder) channels.get(up ? i - 1 : i + 1)).events) {
                            if (isInPrimeTime(candidate)) {
                                this.selectedEvent = candidate;
                                candidate.describe();
                                scrollByChannel(up);
                                return;
                            }
                        }
                    }
                    if (live && (up && i >= 0 || !up && i < channels.size() - 1)) {
                        for (EpgEvent2 candidate : (ArrayList<EpgEvent2>) ((EventFinder) channels.get(up ? i - 1 : i + 1)).events) {
                            if (isEventRunning(candidate)) {
                                this.selectedEvent = candidate;
                                candidate.describe();
                                scrollByChannel(up);
                                return;
                            }
                        }
                    }
                    CopyOnWriteArrayList channelList = channels;
                    EpgEvent2 reference = this.selectedEvent;
                    int step;
                    if (up) {
                        step = -1;
                    } else {
                        step = 1;
                    }
                    // Row to search, one step up or down; out of range means no event.
                    int target = i + step;
                    EpgEvent2 nextEvent;
                    if (target >= 0) {
                        try {
                            if (target < channelList.size()) {
                                nextEvent = findClosestEvent(reference, ((EventFinder) channelList.get(target)).events);
                                int index = target;
                                // Retries findClosestEvent on rows further in the move direction
                                // until an event is found or the index reaches row 0 or the end.
                                while (nextEvent == null && index > 0 && index < channelList.size()) {
                                    nextEvent = findClosestEvent(reference, ((EventFinder) channelList.get(index)).events);
                                    index += step;
                                }
                                if (nextEvent == null) {
                                    // Last resort per row: the first event starting after the
                                    // reference, or the row's last event when none does, so the
                                    // first non-empty row always yields one.
                                    for (; nextEvent == null && target >= 0 && target < channelList.size(); target += step) {
                                        Iterator iterator = ((EventFinder) channelList.get(target)).events.iterator();
                                        nextEvent = null;
                                        while (iterator.hasNext()) {
                                            nextEvent = (EpgEvent2) iterator.next();
                                            if (reference.getStartMillis() < nextEvent.getStartMillis()) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                nextEvent = null;
                            }
                        } catch (Exception e) {
                            AppController.logException("Exception in findClosestEvent", e);
                            nextEvent = null;
                        }
                    } else {
                        nextEvent = null;
                    }
                    if (nextEvent != null) {
                        this.selectedEvent = nextEvent;
                        Objects.toString(nextEvent);
                        scrollByChannel(up);
                        return;
                    }
                }
            }
            // Reaching this point means no row gave an event, so the data is reloaded.
            AppController.log("No event found 1", false, false, false);
            refreshData2(false);
        } else {
            AppController.log("Selected event is null", false, false, false);
            setFallbackSelectedEvent(null);
        }
    }

    /**
     * Sets the selection from outside, centres on it and asks the next frame to scroll its row
     * into view. It also records whether it is running or in prime time for later up and down
     * moves.
     */
    public void setSelectedEvent(EpgEvent2 epgEvent) {
        this.selectedEvent = epgEvent;
        if (epgEvent != null) {
            epgEvent.describe();
        }
        centerOnEvent(this.selectedEvent, false);
        this.scrollToSelected = true;
        invalidate();
        EpgEvent2 epgEvent2 = this.selectedEvent;
        if (epgEvent2 != null && !epgEvent2.placeholder) {
            this.selectedIsLive = isEventRunning(epgEvent2);
        }
        EpgEvent2 epgEvent3 = this.selectedEvent;
        if (epgEvent3 != null && !epgEvent3.placeholder) {
            this.selectedIsPrime = isInPrimeTime(epgEvent3);
        }
    }
}
