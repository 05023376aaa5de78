/*
 * Draws a scrollable EPG magazine grid: one column per channel of the selected bouquet, hour bands
 * stacked downward, a time column on the left and a picon or name header on top. The constructor
 * reads layout preferences and calls initView, which sets sizes, colours and paints, fills the
 * shared static column list and starts the first load through refreshData. onTouchEvent moves the
 * static shiftX and shiftY offsets. onDraw turns shiftY into currentDate, starts a new EpgLoadTask
 * when the view leaves the loaded time or column window, then paints. handleTap uses the same
 * geometry (getBlockAt, hour offset, title height plus gap) to map a tap back to a column and
 * event. Most layout state is static and so shared by all instances.
 */
package de.zenrotec.dreamepg.epgmagazine;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.media.g_2;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;

import app.background.TaskRunnable;

import app.epg.list.ContextMenuHelper;

import app.epg2.AppController;

import app.database.DatabaseHelper;

import de.zenrotec.dvbc.tv.player.R;

import app.dialogs.EventPopupDialog;

import gesture.GestureListener;

import app.epg.loader.ContactTask;
import app.epg.loader.EpgLoadTask;
import loader.StatusHolder;

import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;

import app.task.PiconTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.task.ZapTask;

import app.timers.TimerItem;
import app.timers.BouquetPicker;

import app.ui.ProfilePreferences;
import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class DreamMagazineView extends View {
    /**
     * Horizontal scroll offset in pixels, added to every column's x position; onTouchEvent clamps
     * it between -getLimitX() and 0.
     */
    public static float shiftX;
    /**
     * Vertical scroll offset in pixels; onDraw turns it into minutes after startDate, e.g. -600
     * with 4 px per minute puts currentDate 150 minutes after startDate.
     */
    public static float shiftY;
    /**
     * Set from the controller's window size by updateDisplayMetrics; zero until that first runs.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Bouquet whose services become the columns and which every EpgLoadTask loads; the constructor
     * falls back to the controller's first bouquet when none is set.
     */
    public static Bouquet selectedBouquet;
    /**
     * initView sets this to 0, so from then on the header band is y 0 to headerHeight and tap and
     * draw math treat it that way.
     */
    public static int headerTop = 40;
    /**
     * initView sets 255 and 152 for wide picons, 145 and 80 otherwise; piconWidth centres the
     * picon and headerHeight is both the header band height and the grid's top margin.
     */
    public static int piconWidth = 145;
    public static int headerHeight = 80;
    /**
     * Pixel width of one channel column, from getColWidth; column i starts at shiftX + i *
     * columnWidth + timeColumnWidth.
     */
    public static int columnWidth;
    /**
     * initView replaces the 50 with dpToPx(25); handleTap ignores taps left of it and onDraw
     * paints it over scrolled events.
     */
    public static int timeColumnWidth = 50;
    /**
     * Vertical scale; one hour band is pixelsPerMinute * 60 pixels high, e.g. 4 gives 240.
     */
    public static int pixelsPerMinute = 6;
    public static View activatedView;
    /**
     * One ContactTask per service of the bouquet, in list order; a column's index here is its
     * horizontal slot. initView only fills it while it is empty, so a different bouquet passed to
     * initView shows its channels only after this list has been emptied.
     */
    public static final CopyOnWriteArrayList<ContactTask> channelColumns = new CopyOnWriteArrayList<>();
    /**
     * Time shown at the top of the grid. Null until initView runs; each onDraw recomputes it in
     * place from startDate and shiftY, and handleTap and getBlockAt read it.
     */
    public static Calendar currentDate;
    /**
     * Tolerance in milliseconds around lastLoadTime inside which onDraw starts no vertical reload;
     * both are computed in updateDisplayMetrics.
     */
    public long syncWindowAhead;
    public long syncWindowBehind;
    /**
     * Wall-clock time for the current-hour highlight; within this class only initView and resetNow
     * renew it.
     */
    public Calendar nowDate;
    public TextPaint titlePaint;
    public TextPaint descPaint;
    public TextPaint serviceNamePaint;
    public String loadingText;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public int primeTimeColor;
    public int invertedTextColor;
    public int piconBackgroundColor;
    public int descColor;
    public int drawColor;
    public int lineColor;
    public int recordColor;
    public int favoriteColor;
    public int selectedColor;
    public int selectedInvertedColor;
    public int serviceNameColor;
    public EpgEvent2 selectedEvent;
    public int currentHourColor;
    /**
     * Contextual action mode; when non-null its menu is what getContextualMenuObject hands to
     * ContextMenuHelper.
     */
    public ActionMode actionMode;
    public Rect headerRect;
    public Rect serviceRect;
    public Rect timeColumnRect;
    public int fontSetting;
    public EpgLoadTask loadTask;
    public OverScroller scroller;
    /**
     * Minutes of programme that fit below the header, computed at the end of initView.
     */
    public int visibleMinutes;
    public GestureDetectorCompat gestureDetector;
    public String lastDateText;
    public boolean darkTheme;
    /**
     * When true, the next onDraw starts a load regardless of the sync windows and clears the flag.
     */
    public boolean forceRefresh;
    /**
     * Set true whenever a load starts; while true neither onDraw nor refreshData starts another,
     * and empty hour bands show loadingText instead of noEpgText.
     */
    public boolean loading = false;
    /**
     * Axis chosen for the current drag: -1 undecided, 0 horizontal, 1 vertical;
     * lastScrollDirection keeps the value at finger-up.
     */
    public int scrollDirection = -1;
    public int lastScrollDirection = -1;
    public boolean usePicons = false;
    /**
     * Preference indices, not pixels: height 0, 2 and other give 2, 6 and 4 pixels per minute;
     * width 0, 2, 3 and other give 150 dp, 300 dp, full width and 200 dp.
     */
    public Integer magazineHeight;
    public Integer magazineWidth = magazineHeight = 1;
    public final Paint paint = new Paint();
    public int primeTimeHour = 20;
    /**
     * Service references for which a PiconTask was queued, so a missing picon is requested at most
     * once per view instance.
     */
    public final HashSet<String> requestedPicons = new HashSet<>();
    public float scaledDensity = 1.0F;
    /**
     * -1 marks no active touch; onTouchEvent uses the last position to measure each move step.
     */
    public float lastTouchX = -1.0F;
    public float lastTouchY = -1.0F;
    public float dragDeltaY = -1.0F;
    /**
     * shiftX and shiftY at finger-down, compared at finger-up to tell a drag from a tap.
     */
    public float downShiftX = -1.0F;
    public float downShiftY = -1.0F;
    public final CopyOnWriteArrayList items = new CopyOnWriteArrayList<>();
    /**
     * currentDate in milliseconds when the last load started; centre of the vertical sync window.
     */
    public long lastLoadTime = 0L;
    /**
     * Range of column numbers onDraw treats as loaded; the visible range must lie inside it or a
     * reload starts.
     */
    public int loadedFirstColumn = 1;
    public int loadedLastColumn = 20;
    /**
     * Pixel text sizes; initView recomputes all three from scaledDensity.
     */
    public int smallTextSize = 19;
    public int titleTextSizeDefault = 23;
    public int descTextSizeDefault = 18;
    public String noEpgText = "";
    /**
     * Passed to the GestureDetectorCompat made in initView; onTouchEvent forwards every event to
     * that detector.
     */
    public final GestureListener gestureListener = new GestureListener(this, 4);
    public final TaskRunnable viewCallback = new TaskRunnable(this, 18);
    public Context context;
    /**
     * Time at the top of the grid when shiftY is 0; onDraw adds the scroll to it.
     */
    public Calendar startDate;

    static {
        new CopyOnWriteArrayList<>();
        // currentDate stays null until a constructor or setCurrentDate runs initView.
        currentDate = null;
    }

    /**
     * The attributes are not passed to the View superclass. In the layout editor nothing is set
     * up, matching onDraw, which also skips all drawing in edit mode.
     */
    public DreamMagazineView(Context context, AttributeSet attrs) {
        super(context);
        new StatusHolder(this);

        if (!isInEditMode()) {
            this.context = context;

            this.startDate = Calendar.getInstance();

            // Read here so getColWidth and getMinuteInPixels can size the grid before startDate is
            // shifted; initView reads both again.
            magazineHeight = ProfilePreferences.getInstance().getIntValue(1, "magazine_height");
            magazineWidth = ProfilePreferences.getInstance().getIntValue(1, "magazine_width");
            columnWidth = getColWidth();
            int minutePixels = pixelsPerMinute = getMinuteInPixels();

            // Start a bit before the visible area
            this.startDate.add(Calendar.MINUTE, -(headerHeight / minutePixels) - 60);

            // Check if a new date has been set as current date
            Calendar calendar = currentDate;
            // A currentDate left by an earlier view overrides the computed start, so a new
            // instance reopens at the time the previous one was scrolled to.
            if (calendar != null) {
                this.startDate = (Calendar) calendar.clone();
            }

            // Use the first bouquet if none is selected yet
            if (selectedBouquet == null && AppController.getInstanceWithContext(context).getBouquets().size() > 0) {
                selectedBouquet = (Bouquet) AppController.getInstanceWithContext(context).getBouquets().get(0);
            }

            // Only the vertical scroll is reset; the static shiftX keeps the horizontal position
            // of an earlier view.
            shiftY = 0.0F;

            initView(this.startDate.getTime(), selectedBouquet);
        }
    }

    /**
     * Turns a tap at view coordinates into an action. Taps in the header run the picon click
     * action chosen in preferences; taps in the grid select the event under the finger and then
     * open a popup, the detail view or the contextual menu according to eventpopup_click. The
     * column is (x - timeColumnWidth - shiftX) / columnWidth, e.g. x 325, time column 25, shiftX
     * -400 and column width 300 give 700 / 300 = 2. Exceptions inside are caught and dropped.
     */
    public static void handleTap(DreamMagazineView view, float x, float y, boolean longClick, boolean showDetails) {
        if (x < timeColumnWidth) {
            return;
        }

        // headerTop is 0 after initView, so this is the header height.
        float headerBottom = headerTop + headerHeight;
        CopyOnWriteArrayList<ContactTask> columns = channelColumns;
        Context context = view.context;

        try {
            if (y < headerBottom) {
                // Tap on a channel header
                int columnIndex = (int) ((x - timeColumnWidth - shiftX) / columnWidth);
                // An index past the last column ends the tap without any action.
                if (columns.size() > columnIndex) {
                    ContactTask column = columns.get(columnIndex);
                    String clickAction;
                    // A long click reads picon_long_click (default "2"), a short one
                    // picon_short_click (default "1").
                    if (longClick) {
                        clickAction = ProfilePreferences.getInstanceFor(context).getString2("picon_long_click", "2");
                    } else {
                        clickAction = ProfilePreferences.getInstanceFor(context).getString2("picon_short_click", "1");
                    }

                    // "1" defers SHOW_SINGLE_VIEW_SERVICE, "2" queues a high-priority ZapTask, "3"
                    // starts playback; any other value, or a service the controller cannot find,
                    // does nothing.
                    if ("1".equals(clickAction)) {
                        Service2 service = AppController.getInstanceWithContext(context).findChannel(null, column.serviceRef);
                        if (service != null) {
                            AppController.getInstanceWithContext(context).runDeferred(service, "SHOW_SINGLE_VIEW_SERVICE");
                        }
                        return;
                    }

                    if ("2".equals(clickAction)) {
                        Service2 service = AppController.getInstanceWithContext(context).findChannel(null, column.serviceRef);
                        if (service != null) {
                            TaskManager.getInstanceForActivity(AppController.getInstanceWithContext(context).getActivity()).addTask(new ZapTask("Zap to " + service.path, TaskPriority.HIGH, service));
                        }
                        return;
                    }

                    if ("3".equals(clickAction)) {
                        Service2 service = AppController.getInstanceWithContext(context).findChannel(null, column.serviceRef);
                        if (service != null) {
                            AppController.getInstanceWithContext(context).startPlayback(service, AppController.getInstanceWithContext(context).getActivity());
                        }
                        return;
                    }
                }
                return;
            }

            // Kept to tell a new selection from a second tap on the event already selected.
            EpgEvent2 previousEvent = view.selectedEvent;

            int columnIndex = (int) ((x - timeColumnWidth - shiftX) / columnWidth);
            if (columns.size() > columnIndex && columnIndex >= 0) {
                ContactTask column = columns.get(columnIndex);

                Calendar calendar = Calendar.getInstance();
                // Truncated to the full hour below the grid top; the block number is then added in
                // hours to reach the hour the tapped band shows.
                calendar.setTime(currentDate.getTime());

                int minute = calendar.get(Calendar.MINUTE);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // Pixels from the grid top to the next full hour, e.g. currentDate 19:45 at 4 px
                // per minute gives 15 * 4 = 60.
                int firstHourOffset = (60 - minute) * pixelsPerMinute;
                int titleHeight = (int) view.getTitleTextSize();
                // Same gap onDraw puts between stacked titles, so a title's slot here is
                // titleHeight + spacing high, as on screen.
                int spacing = (int) (view.scaledDensity * 0.2F * view.getTitleTextSize());

                // With 19:45, 4 px per minute and title size 24, band limits are 36, 276, 516, so
                // y 300 gives block 2 and the calendar becomes 21:00, the hour onDraw shows in the
                // band starting at y 281.
                int block = view.getBlockAt((int) y);

                AppController.log("Block number: " + block, false, false, false);
                calendar.add(Calendar.HOUR_OF_DAY, block);

                ArrayList<EpgEvent2> events = column.getEvents(calendar);
                Iterator<EpgEvent2> iterator = events.iterator();
                while (iterator.hasNext()) {
                    AppController.log("Event: " + iterator.next().getTitle(), false, false, false);
                }

                if (events.size() > 0) {
                    // Distance into the band plus one title height; for y 300 above: 300 - 60 -
                    // 240 + 24 = 24, and with spacing 9 the index is 24 / 33 = 0, the first event.
                    int eventOffset = (int) (y - firstHourOffset - (block - 1) * pixelsPerMinute * 60) + titleHeight;
                    AppController.log("Event number: " + eventOffset, false, false, false);
                    int eventIndex = eventOffset / (titleHeight + spacing);
                    AppController.log("Event number final: " + eventIndex, false, false, false);
                    // Taps below the last title, or any index outside the list, select the band's
                    // last event.
                    if (eventIndex >= 0 && events.size() > eventIndex) {
                        view.selectedEvent = events.get(eventIndex);
                    } else {
                        view.selectedEvent = events.get(events.size() - 1);
                    }
                }

                // 0 shows the popup dialog, 1 the detail view, 2 the contextual menu.
                int popupClick = ProfilePreferences.getInstance().getIntValue(1, "eventpopup_click");

                EpgEvent2 selected = view.selectedEvent;
                // A new selection opens the detail view when asked, else in menu mode either opens
                // the contextual menu or, with an action mode already running, refills its menu
                // for the new event.
                if (selected != null && !selected.isSameEvent(previousEvent)) {
                    BouquetPicker timerState = BaseActivity.currentService;
                    if (showDetails) {
                        AppController.getInstanceWithContext(context).runDeferred(view.selectedEvent, "SHOW_DETAILVIEW");
                    } else if (view.actionMode == null) {
                        if (popupClick == 2) {
                            view.showContextualMenu(view, view.selectedEvent);
                        }
                    } else if (popupClick == 2) {
                        ContextMenuHelper.prepareEventMenu(view, view.selectedEvent, view.getContextualMenuObject(), view.getContext(), null);
                    }
                } else {
                    EpgEvent2 current = view.selectedEvent;
                    // A second tap on the selected event in menu mode closes the menu, and
                    // dismissContextualMenu clears selectedEvent, so the step below is skipped.
                    if (current != null && current.isSameEvent(previousEvent) && popupClick == 2) {
                        view.dismissContextualMenu();
                    }
                }

                EpgEvent2 event = view.selectedEvent;
                // Popup and detail modes act on every tap that leaves an event selected, including
                // a repeated tap on the same event.
                if (event != null) {
                    BouquetPicker timerState = BaseActivity.currentService;
                    if (!showDetails) {
                        if (popupClick == 0) {
                            AppController.getInstanceWithContext(view.getContext()).showHelpTip(AppController.getInstanceWithContext(context).getActivity());
                            EventPopupDialog eventPopupDialog = new EventPopupDialog();
                            eventPopupDialog.event = event;
                            // A failure to show the dialog is ignored so the tap still repaints.
                            try {
                                eventPopupDialog.show(AppController.getInstanceWithContext(context).getActivity().getFragmentManager(), "fragment_event_dialog");
                            } catch (Exception e) {
                            }
                        } else if (popupClick == 1) {
                            AppController.getInstanceWithContext(context).runDeferred(event, "SHOW_DETAILVIEW");
                        }
                    }
                }
            }

            // Repaint so the new or cleared selection colour shows.
            view.invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Maps magazineWidth to a pixel width. Option 3 needs screenWidth, which only
     * updateDisplayMetrics sets and initView calls that after this, so on a first view with width
     * 0 option 3 yields 200 dp.
     */
    private int getColWidth() {
        if (this.magazineWidth.intValue() == 0) {
            return AppController.dpToPx(150);
        }

        if (this.magazineWidth.intValue() == 2) {
            return AppController.dpToPx(300);
        }

        if (this.magazineWidth.intValue() == 3 && screenWidth - timeColumnWidth > 0) {
            return screenWidth - timeColumnWidth;
        }

        return AppController.dpToPx(200);
    }

    /**
     * Font settings come in pairs (odd ones use a bold title, see getTitleTypeFace) that share a
     * size; e.g. setting 4 at density 2 gives 24 px. Values outside -2..9 use descTextSizeDefault,
     * 9 times the density.
     */
    private float getDescTextSize() {
        if (fontSetting == -1 || fontSetting == -2) {
            return scaledDensity * 7;
        }

        if (fontSetting == 0 || fontSetting == 1) {
            return scaledDensity * 9;
        }

        if (fontSetting == 2 || fontSetting == 3) {
            return scaledDensity * 12;
        }

        if (fontSetting == 4 || fontSetting == 5) {
            return scaledDensity * 12;
        }

        if (fontSetting == 6 || fontSetting == 7) {
            return scaledDensity * 14;
        }

        if (fontSetting == 8 || fontSetting == 9) {
            return scaledDensity * 16;
        }

        return descTextSizeDefault;
    }

    /**
     * Largest leftward shift: all columns minus the visible grid width, plus one column. Ten
     * columns of 300 on a 1080-wide screen with a 25-pixel time column give 3000 - 1055 + 300 =
     * 2245, leaving one empty column after the last channel.
     */
    private int getLimitX() {
        return ((channelColumns.size() * columnWidth) - (screenWidth - timeColumnWidth)) + columnWidth;
    }

    /**
     * Height option 0 draws 2 pixels per minute (120 per hour), option 2 draws 6 (360), anything
     * else 4 (240).
     */
    private int getMinuteInPixels() {
        if (this.magazineHeight.intValue() == 0) {
            return 2;
        }

        if (this.magazineHeight.intValue() == 2) {
            return 6;
        }

        return 4;
    }

    /**
     * Same pairing as getDescTextSize, e.g. setting 8 at density 2 gives 40 px; onDraw calls this
     * for every event, so the setting must not change during a draw.
     */
    private float getTitleTextSize() {
        if (fontSetting == -1 || fontSetting == -2) {
            return scaledDensity * 8;
        }

        if (fontSetting == 0 || fontSetting == 1) {
            return scaledDensity * 10;
        }

        if (fontSetting == 2 || fontSetting == 3) {
            return scaledDensity * 14;
        }

        if (fontSetting == 4 || fontSetting == 5) {
            return scaledDensity * 16;
        }

        if (fontSetting == 6 || fontSetting == 7) {
            return scaledDensity * 18;
        }

        if (fontSetting == 8 || fontSetting == 9) {
            return scaledDensity * 20;
        }

        return titleTextSizeDefault;
    }

    /**
     * Odd settings and -1 pick the bold face; -2 and even settings the regular one.
     */
    private Typeface getTitleTypeFace() {
        return (fontSetting == 1 || fontSetting == 3 || fontSetting == 5 || fontSetting == 7 || fontSetting == 9 || fontSetting == -1) ? boldTypeface : regularTypeface;
    }

    private Typeface getTypeFaceDefault() {
        return regularTypeface;
    }

    /**
     * Clears the selection as well as finishing the action mode; handleTap and drags rely on this
     * to deselect.
     */
    public final void dismissContextualMenu() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }

        BouquetPicker timerState = BaseActivity.currentService;
        this.selectedEvent = null;
    }

    /**
     * Returns the first h whose band limit, pXToMins - titleSize + h * hourHeight, is at or below
     * yPos, or 0 when yPos lies past the last limit checked. It shares this limit with onDraw's
     * band tops, so the result is one more than the index of the band under the finger. It also
     * leaves paint set to bold title style.
     */
    public final int getBlockAt(int yPos) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate.getTime());

        int minute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, 0);
        this.paint.setTypeface(boldTypeface);
        this.paint.setColor(drawColor);

        this.paint.setTextSize(getTitleTextSize());

        int minutePixels = pixelsPerMinute;
        int pXToMins = (60 - minute) * minutePixels;
        // e.g. (1920 - 80) / 240 = 7, so limits for h 0 to 7 are checked.
        int max_block = (screenHeight - headerHeight) / (minutePixels * 60);

        for (int h = 0; h <= max_block; h++) {
            if (yPos <= (int) (pXToMins - getTitleTextSize() + pixelsPerMinute * h * 60)) {
                return h;
            }
        }
        return 0;
    }

    /**
     * Also sets both sync windows to 18 hours minus one more than the whole hours that fit into
     * the width after a picon; 1080 wide, picon 145 and 240 px per hour give 935 / 240 = 3, so 18
     * - 4 = 14 hours, 50,400,000 ms.
     */
    public final void updateDisplayMetrics() {
        Context context = this.context;
        screenWidth = AppController.getInstanceWithContext(context).getWindowWidth();
        screenHeight = AppController.getInstanceWithContext(context).getWindowHeight();

        // Time range around the last load that needs no reload
        this.syncWindowBehind = this.syncWindowAhead = (18 - (Float.valueOf((screenWidth - piconWidth) / (pixelsPerMinute * 60.0F)).intValue() + 1)) * 60 * 60 * 1000L;
    }

    /**
     * Loads preferences, sizes, colours and paints, fills channelColumns when empty, sets
     * startDate and currentDate from the given date and starts a load. The constructor and
     * setCurrentDate both call it; values computed earlier in this method (column width, pixels
     * per minute, header size) are used by later steps.
     */
    public final void initView(Date date, Bouquet bouquet) {
        AppController.log("Init view with startdate: " + date, false, false, false);

        // Font setting used when magazine_font is unset: 8 in standard mode, 2 otherwise.
        int defaultFont = AppController.getInstanceWithContext(this.getContext()).isStandardMode() ? 8 : 2;

        // Scaling ...
        this.scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        // A density of exactly 1.0 is raised to 1.2, so every density-scaled size is 20 percent
        // larger on such screens.
        if (this.scaledDensity == 1.0) {
            this.scaledDensity = 1.2F;
        }
        // Unset height falls back to 0 (2 px per minute) in standard mode and 1 (4 px per minute)
        // otherwise.
        magazineHeight = ProfilePreferences.getInstance().getIntValue(!AppController.getInstanceWithContext(this.getContext()).isStandardMode() ? 1 : 0, "magazine_height");
        magazineWidth = ProfilePreferences.getInstance().getIntValue(1, "magazine_width");

        columnWidth = getColWidth();

        pixelsPerMinute = getMinuteInPixels();
        timeColumnWidth = AppController.dpToPx(25);

        float density = this.scaledDensity;
        // e.g. density 2 gives 20, 24 and 18 pixels.
        smallTextSize = (int) (10.0F * density);
        titleTextSizeDefault = (int) (12.0F * density);
        descTextSizeDefault = (int) (density * 9.0F);

        fontSetting = ProfilePreferences.getInstance().getIntValue(defaultFont, "magazine_font");
        ProfilePreferences.getInstance().getBoolean2("magazine_desc", false);

        Context context = this.context;

        // Header size depends on the picon size
        if (AppController.getInstanceWithContext(context).isWidePicon()) {
            piconWidth = 255;
            headerHeight = 152;
        } else {
            piconWidth = 145;
            headerHeight = 80;
        }

        headerTop = 0;

        CopyOnWriteArrayList<ContactTask> columns = channelColumns;
        // Columns come from servicesWithoutMarker in list order, one ContactTask per entry built
        // from its service reference and path.
        if (columns.size() == 0) {
            ArrayList<ContactTask> chanList = new ArrayList<>();
            if (bouquet != null) {
                bouquet.getServices();
                for (Service2 service : (ArrayList<Service2>) bouquet.servicesWithoutMarker) {
                    chanList.add(new ContactTask(context, service.getServiceRef(), service.path));
                }
                columns.addAll(chanList);
            }
        }

        this.noEpgText = context.getResources().getString(R.string.no_epg_data2);
        this.loadingText = context.getResources().getString(R.string.loading_data);

        // Any theme whose id does not start with "light" counts as dark; onDraw then uses inverted
        // colours in the prime-time band.
        this.darkTheme = !AppController.getInstanceWithContext(this.getContext()).getThemeId(this.getContext()).startsWith("light");

        // Option 0 uses the default picon background, 1 the light one, anything else the dark one;
        // the same choice sets serviceNameColor below.
        if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_magazine") == 0) {
            this.piconBackgroundColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_timeline_background_picon_default);
        } else if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_magazine") == 1) {
            this.piconBackgroundColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_timeline_background_picon_light);
        } else {
            this.piconBackgroundColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_timeline_background_picon_dark);
        }

        AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.colorActionbarText);
        this.drawColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_timeline_draw);
        this.lineColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_timeline_lines);
        this.recordColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_magazine_record);
        this.favoriteColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_timeline_fav);
        this.selectedColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_magazine_selected);
        this.selectedInvertedColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_magazine_selected_inverted);
        this.currentHourColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_magazine_current);
        this.primeTimeColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_magazine_prime);

        this.invertedTextColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_timeline_inverted_text);
        this.descColor = AppController.getInstanceWithContext(this.getContext()).getColor2(R.attr.color_timeline_desc);

        // Disable caching
        DatabaseHelper.cachedList = null;

        usePicons = ProfilePreferences.getInstance().getBoolean2("check_usepicons", true);

        // Registers this view on the controller.
        AppController.getInstanceWithContext(context).magazineView = this;

        // Fonts
        this.regularTypeface = ResourcesCompat.getFont(context, R.font.opensans_semibold);
        this.boldTypeface = ResourcesCompat.getFont(context, R.font.opensans_bold);

        // Must run before the rectangles below, which use screenWidth and screenHeight.
        updateDisplayMetrics();
        this.headerRect = new Rect(0, headerTop, screenWidth, headerHeight);
        // Clip area for channel names when no picon is drawn: one column wide, 15 pixels less than
        // the header.
        this.serviceRect = new Rect(0, 0, columnWidth, headerHeight - 15);
        this.timeColumnRect = new Rect(0, 0, timeColumnWidth, screenHeight);

        this.nowDate = Calendar.getInstance();
        this.startDate = Calendar.getInstance();
        this.startDate.setTime(date);

        // The first load, started by refreshData at the end of this method, uses this time shifted
        // by the controller's time-zone delta; onDraw later recomputes currentDate from startDate
        // and shiftY.
        currentDate = Calendar.getInstance();
        currentDate.setTime(date);
        currentDate.add(Calendar.MILLISECOND, AppController.getTimeZoneDelta() * -1);

        // Create all Paint elements
        this.paint.setColor(this.drawColor);
        this.paint.setAntiAlias(true);

        this.paint.setTextSize(getTitleTextSize());
        this.paint.setTypeface(getTitleTypeFace());
        this.titlePaint = new TextPaint(this.paint);
        this.titlePaint.setAntiAlias(true);

        this.paint.setTextSize(smallTextSize);
        this.paint.setTypeface(boldTypeface);
        new TextPaint(this.paint).setAntiAlias(true);

        this.paint.setColor(descColor);
        this.paint.setTypeface(regularTypeface);
        this.paint.setTextSize(getDescTextSize());
        this.descPaint = new TextPaint(this.paint);
        this.descPaint.setAntiAlias(true);

        this.paint.setTextSize(smallTextSize);
        this.paint.setTypeface(boldTypeface);
        this.paint.setColor(invertedTextColor);
        new TextPaint(this.paint).setAntiAlias(true);
        this.paint.setTextSize(smallTextSize);
        this.paint.setTypeface(boldTypeface);

        this.paint.setTextSize(getTitleTextSize());
        this.paint.setTypeface(getTitleTypeFace());
        new TextPaint(this.paint).setAntiAlias(true);

        this.paint.setColor(drawColor);
        this.paint.setTextSize(this.scaledDensity * 15.0F);
        this.paint.setTypeface(boldTypeface);
        this.serviceNamePaint = new TextPaint(this.paint);
        this.serviceNamePaint.setAntiAlias(true);
        // Picks a name colour that contrasts with the picon background: default background uses
        // drawColor, light background uses the inverted colour in dark themes, dark background
        // uses it in light themes.
        if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_magazine") == 0) {
            this.serviceNameColor = drawColor;
        } else if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_magazine") == 1) {
            if (this.darkTheme) {
                this.serviceNameColor = invertedTextColor;
            } else {
                this.serviceNameColor = drawColor;
            }
        } else if (this.darkTheme) {
            this.serviceNameColor = drawColor;
        } else {
            this.serviceNameColor = invertedTextColor;
        }

        this.serviceNamePaint.setColor(this.serviceNameColor);

        this.paint.setTextSize(getTitleTextSize());

        // Create the gesture detector
        this.gestureDetector = new GestureDetectorCompat(context, this.gestureListener);

        // Create the scroller
        this.scroller = new OverScroller(context);

        // Only the hour of the stored prime_time millis is used; 0 keeps the default hour 20.
        long prime_time_millis = ProfilePreferences.getInstanceFor(context).getLong2("prime_time", 0L);
        if (prime_time_millis > 0L) {
            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(prime_time_millis);
            c.get(Calendar.HOUR_OF_DAY);
            c.get(Calendar.MINUTE);

            this.primeTimeHour = c.get(Calendar.HOUR_OF_DAY);
        }

        // e.g. (1920 - 80) / 4 = 460 minutes.
        visibleMinutes = (screenHeight - headerHeight) / pixelsPerMinute;
        this.refreshData();
    }

    /**
     * Within this class nowDate changes only here and in initView, so the current-hour highlight
     * moves only after such a call.
     */
    public final void resetNow() {
        this.nowDate = Calendar.getInstance();
        DatabaseHelper.cachedList = null;
        invalidate();
    }

    /**
     * Starts a load unless one is running, records lastLoadTime as the centre of the new sync
     * window and always repaints.
     */
    public final void refreshData() {
        if (!this.loading) {
            this.loading = true;
            this.lastLoadTime = currentDate.getTimeInMillis();
            AppController.log("refreshData() " + currentDate.getTime(), false, false, false);

            if (this.loadTask != null) {
                // Cancels a task left from an earlier load before replacing it.
                this.loadTask.cancel(true);
            }

            // The task receives the shared currentDate object itself, which onDraw later changes
            // in place.
            this.loadTask = new EpgLoadTask(this, this.getContext(), selectedBouquet, currentDate, 0);
            this.loadTask.executeOnExecutor(AppController.getInstanceWithContext(this.getContext()).getThreadPool(0), new Void[0]);
        }

        invalidate();
    }

    /**
     * Null when no action mode is active; ContextMenuHelper receives that null too.
     */
    public Menu getContextualMenuObject() {
        if (this.actionMode != null) {
            return this.actionMode.getMenu();
        }

        return null;
    }

    /**
     * Returns the shared static Calendar that each onDraw overwrites, not a copy.
     */
    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Calendar getNowDate() {
        return this.nowDate;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public Bouquet getSelectedBouquet() {
        return selectedBouquet;
    }

    public EpgEvent2 getSelectedEvent() {
        return this.selectedEvent;
    }

    public float getShiftX() {
        return shiftX;
    }

    public float getShiftY() {
        return shiftY;
    }

    public int getVisibleMinutes() {
        return this.visibleMinutes;
    }

    /**
     * Ends any running action mode, marks the given view activated and stores it in activatedView,
     * then fills the menu for the event.
     */
    public final void showContextualMenu(View view, EpgEvent2 evt) {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }

        AppController.log("Showing contextual actionbar for event: " + evt.getTitle(), false, false, false);
        view.setActivated(true);

        DreamMagazineView.activatedView = view;

        if (this.actionMode == null) {
            AppController.getInstanceWithContext(this.context).getActivity();
        }

        ContextMenuHelper.prepareEventMenu(this, evt, getContextualMenuObject(), getContext(), null);
    }

    @Override
    public final void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        // Only screen size and sync windows are renewed; column width, rectangles and
        // visibleMinutes keep their earlier values.
        updateDisplayMetrics();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu paramContextMenu) {
        super.onCreateContextMenu(paramContextMenu);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Drawing order matters: highlights, event text, time column, hour lines, header, then
        // separators, so later layers cover grid text scrolled under the time column or header.
        if (!isInEditMode()) {
            // Math.round(shiftY) * -1 / pixelsPerMinute is integer division, so the scroll counts
            // in whole minutes: -601 at 4 px per minute still gives 150 minutes.
            currentDate.setTimeInMillis(this.startDate.getTimeInMillis() + Math.round(shiftY) * -1 / pixelsPerMinute * 60 * 1000);
            this.nowDate.getTimeInMillis();
            currentDate.getTimeInMillis();

            if (!this.loading) {
                boolean needsLoad;
                if (this.forceRefresh) {
                    this.forceRefresh = false;
                    needsLoad = true;
                } else {
                    // Inside the window no vertical reload is needed; with 14-hour windows the
                    // grid must move more than 14 hours from lastLoadTime.
                    boolean verticalValid = this.lastLoadTime - this.syncWindowBehind <= currentDate.getTimeInMillis() && this.lastLoadTime + this.syncWindowAhead >= currentDate.getTimeInMillis();

                    // First visible column number, at least 1; shiftX -650 with 300-wide columns
                    // gives 2, and 1080 / 300 = 3 more makes lastColumn 5. Both must lie in
                    // loadedFirstColumn..loadedLastColumn, 1..20 by default.
                    int firstColumn = Float.valueOf(Math.abs(shiftX / columnWidth)).intValue();
                    if (firstColumn < 1) {
                        firstColumn = 1;
                    }

                    int lastColumn = Float.valueOf(Math.abs(screenWidth / columnWidth)).intValue() + firstColumn;

                    boolean horizontalValid = firstColumn >= this.loadedFirstColumn && firstColumn <= this.loadedLastColumn && lastColumn <= this.loadedLastColumn && lastColumn >= this.loadedFirstColumn;

                    if (!verticalValid) {
                        AppController.log("Need to sync data (vertical)", false, false, false);
                    }
                    if (!horizontalValid) {
                        AppController.log(g_2.q("Need to sync data (horizontal) ", firstColumn, "/", lastColumn, " Last: ").append(this.loadedFirstColumn)
                                .append("/").append(this.loadedLastColumn).toString(), false, false, false);
                    }
                    needsLoad = !(verticalValid && horizontalValid);
                }

                // Same start sequence as refreshData, done inline without its repaint.
                if (needsLoad) {
                    this.loading = true;
                    this.lastLoadTime = currentDate.getTimeInMillis();
                    AppController.log("onDraw() " + currentDate.getTime(), false, false, false);

                    if (this.loadTask != null) {
                        this.loadTask.cancel(true);
                    }

                    this.loadTask = new EpgLoadTask(this, this.getContext(), selectedBouquet, currentDate, 0);
                    this.loadTask.executeOnExecutor(AppController.getInstanceWithContext(this.getContext()).getThreadPool(0), new Void[0]);
                }
            }

            // Highlight the prime time and the current hour
            Calendar calendar = Calendar.getInstance();
            // Hour bands: the partial hour H at the top ends at pXToMins - titleHeight, and hour H
            // + 1 + k starts at k * hourHeight + pXToMins - titleHeight.
            calendar.setTime(currentDate.getTime());
            int minute = calendar.get(Calendar.MINUTE);
            calendar.set(Calendar.MINUTE, 0);

            int currentHeight = pixelsPerMinute * 60;
            int titleHeight = (int) getTitleTextSize();

            this.paint.setTypeface(boldTypeface);
            this.paint.setColor(this.drawColor);
            this.paint.setTextSize(getTitleTextSize());

            int pXToMins = (60 - minute) * pixelsPerMinute;
            int primeHeight;
            int primeTop;
            if (calendar.get(Calendar.HOUR_OF_DAY) == this.primeTimeHour) {
                primeHeight = pXToMins - titleHeight;
                primeTop = 0;
            } else {
                // Integer.MIN_VALUE marks an hour not on screen; the test before each drawRect
                // filters it out.
                primeTop = Integer.MIN_VALUE;
                primeHeight = currentHeight;
            }

            int currentTop;
            if (calendar.get(Calendar.HOUR_OF_DAY) == this.nowDate.get(Calendar.HOUR_OF_DAY)) {
                currentHeight = pXToMins - titleHeight;
                currentTop = 0;
            } else {
                currentTop = Integer.MIN_VALUE;
            }

            calendar.add(Calendar.HOUR_OF_DAY, 1);

            if (calendar.get(Calendar.HOUR_OF_DAY) == this.primeTimeHour) {
                primeTop = pXToMins - titleHeight;
            }

            if (calendar.get(Calendar.HOUR_OF_DAY) == this.nowDate.get(Calendar.HOUR_OF_DAY)) {
                currentTop = pXToMins - titleHeight;
            }

            // Divides from headerTop (0), so this scans one band more than max_block2 below, e.g.
            // 1920 / 240 = 8.
            int max_block = (screenHeight - headerTop) / (pixelsPerMinute * 60);

            for (int h = 1; h <= max_block; h++) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);

                if (calendar.get(Calendar.HOUR_OF_DAY) == this.primeTimeHour) {
                    primeTop = pixelsPerMinute * h * 60 + (pXToMins - titleHeight);
                }

                if (calendar.get(Calendar.HOUR_OF_DAY) == this.nowDate.get(Calendar.HOUR_OF_DAY)) {
                    currentTop = pixelsPerMinute * h * 60 + (pXToMins - titleHeight);
                }
            }

            if (primeTop >= -(pixelsPerMinute * 60)) {
                this.paint.setColor(this.primeTimeColor);
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(new Rect(timeColumnWidth, primeTop, screenWidth, primeHeight + primeTop), this.paint);
            }

            // The current-hour band is painted only when the grid top is on today's day of the
            // year.
            if (currentTop >= -(pixelsPerMinute * 60) && this.nowDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                this.paint.setColor(this.currentHourColor);
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(new Rect(timeColumnWidth, currentTop, screenWidth, currentHeight + currentTop), this.paint);
            }

            this.paint.setColor(this.lineColor);

            // Draw the events of all visible channels
            Calendar nDate = Calendar.getInstance();
            nDate.setTime(currentDate.getTime());
            int minute2 = nDate.get(Calendar.MINUTE);
            nDate.set(Calendar.MINUTE, 0);
            nDate.set(Calendar.SECOND, 0);
            nDate.set(Calendar.MILLISECOND, 0);

            this.paint.setTypeface(boldTypeface);
            this.paint.setColor(drawColor);
            this.paint.setTextSize(getTitleTextSize());

            int minutePixels = pixelsPerMinute;
            int pXToMins2 = (60 - minute2) * minutePixels;
            int max_block2 = (screenHeight - headerHeight) / (minutePixels * 60);

            CopyOnWriteArrayList<ContactTask> channelList = channelColumns;
            int columnIndex = 0;

            // Every column is walked so columnIndex keeps each slot's x position, but only columns
            // overlapping the area right of the time column are drawn.
            for (ContactTask contact : channelList) {
                Calendar nDate2 = Calendar.getInstance();
                nDate2.setTime(nDate.getTime());

                // e.g. column 300, shiftX -650: slot 2 starts at -650 + 600 + 25 + 5 = -20, so its
                // right edge 280 is visible; slot 0 at -620 is skipped.
                float nXpos = shiftX + columnIndex * columnWidth + timeColumnWidth + 5.0F;

                if (columnWidth + nXpos > timeColumnWidth && nXpos < screenWidth) {
                    boolean hasContent = false;

                    // nDate2 advances before use, so band h2 shows hour H + 1 + h2 and the partial
                    // hour at the top stays empty.
                    for (int h2 = 0; h2 <= max_block2; h2++) {
                        nDate2.add(Calendar.HOUR_OF_DAY, 1);

                        // Inverted text colours are used only in the prime-time band of a dark
                        // theme.
                        boolean primeHour = this.darkTheme && nDate2.get(Calendar.HOUR_OF_DAY) == this.primeTimeHour;

                        ArrayList<EpgEvent2> arr_epg = contact.getEvents(nDate2);

                        float titleTextSize = getTitleTextSize();
                        // Gap between stacked titles, the same value handleTap uses as spacing.
                        int height_epg = (int) (scaledDensity * 0.2F * titleTextSize);
                        int eventIndex = 0;

                        for (EpgEvent2 epgEvent : arr_epg) {
                            // Band top plus the slots of earlier events, e.g. title 24 and gap 9
                            // put the third event 66 pixels below the first.
                            int nYToMins = (int) (pixelsPerMinute * h2 * 60 + pXToMins2 - getTitleTextSize() + 5.0F);

                            if (eventIndex > 0) {
                                nYToMins = (int) (eventIndex * getTitleTextSize() + nYToMins + eventIndex * height_epg);
                            }

                            boolean recorded = epgEvent.recorded;
                            boolean selected;
                            boolean favorite;

                            // Selection wins over timer state; recorded events with a priority-1
                            // timer use favoriteColor, others recordColor.
                            if (this.selectedEvent != null && this.selectedEvent.isSameEvent(epgEvent)) {
                                selected = true;
                                favorite = false;
                            } else if (recorded) {
                                TimerItem timer = AppController.getInstanceWithContext(this.getContext()).findTimerForEvent(epgEvent);

                                this.paint.setColor(this.recordColor);

                                if (timer != null && timer.priorityLevel == 1) {
                                    this.paint.setColor(this.favoriteColor);
                                    favorite = true;
                                    selected = false;
                                } else {
                                    selected = false;
                                    favorite = false;
                                }
                            } else {
                                selected = false;
                                favorite = false;
                            }

                            float titleTextSize1 = getTitleTextSize();
                            int nextIndex = eventIndex + 1;

                            // Only draw events that still fit into the hour block
                            if (titleTextSize1 * nextIndex + 5.0F + height_epg * eventIndex < pixelsPerMinute * 60) {
                                String title = epgEvent.getTitle();
                                String titel_text;
                                // A null title or "*****" prints noEpgText without a start time.
                                if (title != null && !title.equals("*****")) {
                                    titel_text = DatabaseHelper.getDateFormat().format(epgEvent.startTime) + " " + title;
                                } else {
                                    titel_text = this.noEpgText;
                                }

                                TextPaint textPaint = this.titlePaint;
                                if (selected) {
                                    if (primeHour) {
                                        textPaint.setColor(this.selectedInvertedColor);
                                    } else {
                                        textPaint.setColor(this.selectedColor);
                                    }
                                } else if (recorded) {
                                    if (favorite) {
                                        textPaint.setColor(this.favoriteColor);
                                    } else {
                                        textPaint.setColor(this.recordColor);
                                    }
                                } else if (primeHour) {
                                    textPaint.setColor(this.invertedTextColor);
                                } else {
                                    textPaint.setColor(drawColor);
                                }

                                // Width leaves 10 pixels of column margin; spacing multiplier 0.8
                                // tightens wrapped lines.
                                StaticLayout sl = new StaticLayout(titel_text, textPaint, columnWidth - 10,
                                        Layout.Alignment.ALIGN_NORMAL, 0.8F, 1.0F, false);

                                canvas.save();
                                canvas.translate(nXpos, nYToMins);
                                int clip_height = pixelsPerMinute * 60;
                                int height = sl.getHeight();

                                // Clip multi-line titles to their first line
                                if (sl.getLineCount() > 1) {
                                    clip_height = sl.getHeight() / sl.getLineCount();
                                    height = clip_height;
                                }
                                clip_height += 5;

                                canvas.clipRect(new Rect(0, 0, columnWidth, clip_height));
                                sl.draw(canvas);
                                canvas.restore();
                                // titlePaint is shared by all events, so its colour goes back to
                                // drawColor after each one.
                                textPaint.setColor(drawColor);

                                // Description below the last event of the block
                                if (eventIndex == arr_epg.size() - 1) {
                                    int free_space = pixelsPerMinute * 60 - arr_epg.size() * height - arr_epg.size() * height_epg;

                                    if (free_space > 10) {
                                        TextPaint descTextPaint = this.descPaint;
                                        if (primeHour) {
                                            descTextPaint.setColor(this.invertedTextColor);
                                        } else {
                                            descTextPaint.setColor(this.descColor);
                                        }

                                        // At most 1000 characters are laid out.
                                        StaticLayout sl2 = new StaticLayout(epgEvent.getDescription(false).length() > 1000
                                                ? epgEvent.getDescription(false).substring(0, 1000) : epgEvent.getDescription(false), descTextPaint,
                                                columnWidth - 15, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);

                                        canvas.save();
                                        canvas.translate(5.0F + nXpos, nYToMins + height);
                                        if (sl2.getLineCount() > 0) {
                                            // Room is cut to whole lines, e.g. 174 with 21-pixel
                                            // lines gives 168; a zero line height becomes 100 to
                                            // avoid dividing by zero.
                                            int height_clip2 = sl2.getHeight() / sl2.getLineCount();
                                            if (height_clip2 == 0) {
                                                height_clip2 = 100;
                                            }
                                            free_space = (free_space / height_clip2) * height_clip2;
                                        }
                                        free_space += 5;
                                        canvas.clipRect(new Rect(0, 0, columnWidth, free_space));
                                        sl2.draw(canvas);
                                        canvas.restore();

                                        this.paint.setColor(drawColor);
                                    }
                                }

                                hasContent = true;
                            }

                            eventIndex = nextIndex;
                        }

                        // A band with no drawn title shows loadingText while a load runs, else
                        // noEpgText.
                        if (contact.items.size() == 0 || !hasContent) {
                            int textTop = h2 * pixelsPerMinute * 60 + pXToMins2 + 5;

                            if (primeHour) {
                                this.paint.setColor(this.invertedTextColor);
                            } else {
                                this.paint.setColor(drawColor);
                            }

                            if (this.loading) {
                                this.paint.setTypeface(this.regularTypeface);
                                this.paint.setTextSize(this.titleTextSizeDefault);
                                canvas.drawText(loadingText, 5.0F + nXpos, textTop, this.paint);
                                this.paint.setTypeface(this.boldTypeface);
                                this.paint.setTextSize(smallTextSize);
                            } else {
                                this.paint.setTypeface(this.regularTypeface);
                                this.paint.setTextSize(this.titleTextSizeDefault);
                                canvas.drawText(this.noEpgText, 5.0F + nXpos, textTop, this.paint);
                                this.paint.setTypeface(this.boldTypeface);
                                this.paint.setTextSize(smallTextSize);
                            }
                        }
                    }
                }

                columnIndex++;
            }

            // Time column
            this.paint.setColor(piconBackgroundColor);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(this.timeColumnRect, this.paint);

            Calendar currentDate2 = Calendar.getInstance();
            currentDate2.setTime(currentDate.getTime());
            int minute3 = currentDate2.get(Calendar.MINUTE);
            currentDate2.set(Calendar.MINUTE, 0);

            this.paint.setTypeface(boldTypeface);
            this.paint.setColor(serviceNameColor);
            this.paint.setTextSize(scaledDensity * 13.0F);

            // Label for hour H + 1 is drawn only below the header: 19:45 at 4 px per minute gives
            // 60, not over 80, so it is skipped.
            int pXToMins4 = (60 - minute3) * pixelsPerMinute;

            currentDate2.add(Calendar.HOUR_OF_DAY, 1);
            if (pXToMins4 > headerHeight) {
                canvas.drawText("" + currentDate2.get(Calendar.HOUR_OF_DAY), 5.0F, pXToMins4 + 5, this.paint);
            }

            int max_block3 = (screenHeight - headerHeight) / (pixelsPerMinute * 60);
            for (int h5 = 1; h5 <= max_block3; h5++) {
                currentDate2.add(Calendar.HOUR_OF_DAY, 1);
                // Each label sits titleSize + 5 pixels below its hour line drawn further down.
                canvas.drawText("" + currentDate2.get(Calendar.HOUR_OF_DAY), 5.0F, pixelsPerMinute * h5 * 60 + (pXToMins4 + 5), this.paint);
            }

            String dateText = DatabaseHelper.getWeekdayFormat().format(currentDate.getTime());
            // MAGAZINE_CURRENTDATE_CHANGED is sent only when the weekday text changes, not on
            // every frame.
            if (!dateText.equals(this.lastDateText)) {
                AppController.getInstanceWithContext(this.context).runDeferred(dateText, "MAGAZINE_CURRENTDATE_CHANGED");
                this.lastDateText = dateText;
            }

            // Horizontal hour lines
            this.paint.setColor(this.lineColor);
            this.paint.setAlpha(255);

            int lineOffset = (int) getTitleTextSize();
            for (int len = 0; len <= max_block3; len++) {
                // Hour lines share the band tops used for events and getBlockAt.
                float lineY = pixelsPerMinute * len * 60 + (pXToMins4 - lineOffset);
                canvas.drawLine(0.0F, lineY, screenWidth, lineY, this.paint);
            }

            this.paint.setColor(this.lineColor);
            this.paint.setAlpha(255);
            float timeLineX = timeColumnWidth;
            // Separates the time column from the grid below the header.
            canvas.drawLine(timeLineX, headerHeight, timeLineX, screenHeight, this.paint);

            // Channel header
            this.paint.setColor(piconBackgroundColor);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(this.headerRect, this.paint);

            this.paint.setColor(lineColor);

            int maxPiconHeight = headerHeight;
            // Centres a picon of nominal width, e.g. (300 - 145) / 2 = 77.
            int piconOffset = (columnWidth - piconWidth) / 2;
            int headerIndex = 0;

            for (ContactTask column : channelList) {
                float piconTop = headerTop;
                float columnX = shiftX + columnWidth * headerIndex + timeColumnWidth + 5.0F;

                if (columnX >= -piconWidth - timeColumnWidth && columnX < screenWidth) {
                    Bitmap b;
                    if (usePicons) {
                        b = AppController.getInstanceWithContext(column.context).getPiconBitmap(column.serviceRef, false, false);
                    } else {
                        b = null;
                    }

                    if (b != null) {
                        // Resize only when needed
                        if (b.getWidth() > columnWidth || b.getHeight() > maxPiconHeight) {
                            float width = columnWidth - 10;
                            float height = b.getHeight() / (b.getWidth() / width);
                            if (height > maxPiconHeight) {
                                height = maxPiconHeight - 10;
                                width = b.getWidth() / (b.getHeight() / height);
                            }
                            b = Bitmap.createScaledBitmap(b, (int) width, (int) height, true);
                        }

                        canvas.drawBitmap(b, columnX + piconOffset, piconTop, this.paint);
                    } else {
                        // No picon available: request a download once and show the name
                        if (!this.requestedPicons.contains(column.serviceRef)) {
                            AppController controller = AppController.getInstanceWithContext(this.getContext());
                            String serviceRef = column.serviceRef;
                            Service2 channel = controller.findChannel(null, serviceRef);
                            if (channel != null) {
                                this.requestedPicons.add(serviceRef);
                                TaskManager.getInstanceForContext(this.getContext()).addTask(new PiconTask("Picon Download service " + channel.path, channel));
                            }
                        }
                        // Without a picon the channel name is centred and clipped to serviceRect
                        // 10 pixels below the header top.
                        Layout sl3 = new StaticLayout(column.name, this.serviceNamePaint, columnWidth, Layout.Alignment.ALIGN_CENTER,
                                0.8F, 1.0F, false);
                        canvas.save();
                        canvas.translate(columnX, piconTop + 10.0F);
                        canvas.clipRect(this.serviceRect);
                        sl3.draw(canvas);
                        canvas.restore();
                    }
                }

                headerIndex++;
            }

            int lineIndex = 0;
            this.paint.setColor(this.lineColor);
            float headerBottom = headerHeight;
            canvas.drawLine(0.0F, headerBottom, screenWidth, headerBottom, this.paint);
            this.paint.setColor(this.lineColor);

            // Vertical line for each channel
            for (ContactTask column : channelList) {
                float lineTop = headerTop;
                float offset = shiftX + columnWidth * lineIndex;
                float left = timeColumnWidth;
                float lineX = left + offset;
                if (lineX >= left && lineX < screenWidth) {
                    canvas.drawLine(lineX, lineTop, lineX, screenHeight, this.paint);
                }
                lineIndex++;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent me) {
        int action = me.getAction();
        float x = me.getX();
        float y = me.getY();
        // Raw MotionEvent codes: 0 down, 1 up, 2 move.
        switch (action) {
            case 0:
                this.lastTouchX = x;
                this.lastTouchY = y;
                this.downShiftX = shiftX;
                this.downShiftY = shiftY;
                break;
            case 1:
                float deltaX = this.downShiftX - shiftX;
                this.dragDeltaY = this.downShiftY - shiftY;

                // Moving 10 pixels or more on either axis counts as a drag and closes the
                // contextual menu.
                if (!(Math.abs(deltaX) < 10.0F) || !(Math.abs(this.dragDeltaY) < 10.0F)) {
                    dismissContextualMenu();
                }

                this.lastTouchX = -1.0F;
                this.lastTouchY = -1.0F;
                this.lastScrollDirection = this.scrollDirection;
                this.scrollDirection = -1;
                break;
            case 2:
                // Decide once per gesture whether to scroll horizontally (0) or vertically (1)
                if (this.scrollDirection == -1 && (Math.abs(x - this.lastTouchX) > 10 || Math.abs(y - this.lastTouchY) > 10)) {
                    if (Math.abs(x - this.lastTouchX) > Math.abs(y - this.lastTouchY)) {
                        this.scrollDirection = 0;
                    } else {
                        this.scrollDirection = 1;
                    }
                }
                // A move without a preceding down only records the position.
                if (this.lastTouchX == -1.0F) {
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                } else if (Math.abs(x - this.lastTouchX) > 10 || Math.abs(y - this.lastTouchY) > 10) {
                    if (this.scrollDirection == 0) {
                        shiftX = (x - this.lastTouchX) + shiftX;
                        this.lastTouchX = x;
                    } else {
                        shiftY = (y - this.lastTouchY) + shiftY;
                        this.lastTouchY = y;
                    }

                    if (shiftX > 0.0F) {
                        shiftX = 0.0F;
                    }

                    // shiftY is left unclamped; when all columns fit the screen shiftX falls back
                    // to 0.
                    float limitX = getLimitX() * -1;
                    if (shiftX < limitX) {
                        shiftX = limitX;
                        if (channelColumns.size() * columnWidth < screenWidth - timeColumnWidth) {
                            shiftX = 0.0F;
                        }
                    }

                    // Any drag step clears the selection.
                    this.selectedEvent = null;
                    dismissContextualMenu();
                    invalidate();
                }
                break;
        }
        // Every event, including down and up, also goes to the gesture detector; returning true
        // keeps the gesture coming to this view.
        this.gestureDetector.onTouchEvent(me);

        return true;
    }

    /**
     * The caller's Calendar is moved back (80 minutes for header 80 at 4 px per minute) and, until
     * initView replaces both with new Calendars, is shared by startDate and currentDate, so its
     * time-zone adjustment is part of the date initView receives.
     */
    public void setCurrentDate(Calendar date) {
        // Start a bit before the visible area
        date.add(Calendar.MINUTE, -(headerHeight / pixelsPerMinute) - 60);
        this.startDate = date;
        currentDate = date;
        date.add(Calendar.MILLISECOND, AppController.getTimeZoneDelta() * -1);
        shiftY = 0.0F;
        initView(this.startDate.getTime(), selectedBouquet);
        invalidate();
    }

    /**
     * Does not repaint; the new highlight shows on the next draw.
     */
    public void setSelectedEvent(EpgEvent2 selected) {
        this.selectedEvent = selected;
    }
}
