/*
 * Draws an EPG grid of channel rows against a horizontal time axis at 12 pixels per minute, and
 * turns touches into scrolling, flings and selection of events or channels. The constructor calls
 * initView, which reads preferences, theme colours, fonts and sizes, fills the channel list from
 * the bouquet and starts the first load through refreshData. Each onDraw derives currentDate from
 * viewDate and scrollX, starts a new EpgLoadTask when needsSync reports the window has left the
 * loaded range, then paints event rows, channel column, now line, timer bar and header. Many
 * fields are static, so all instances share channels, timers, shiftY and the sizes.
 */
package de.zenrotec.dreamepg.epgtimeline;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import androidx.core.view.ViewCompat;

import de.zenrotec.dvbc.tv.player.R;

import app.dialogs.EventPopupDialog;

import app.epg.list.ContextMenuHelper;

import app.epg.loader.EpgLoadTask;

import app.background.TaskRunnable;

import app.epg2.AppController;

import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;

import app.task.PiconTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.task.ZapTask;

import app.timers.TimerItem;

import app.ui.ProfilePreferences;

import epg.timeline.EventFinder;
import epg.timeline.TimelineActionCallback;

import format.DateFormatter;

import app.database.DatabaseHelper;

import gesture.GestureListener;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom view that draws the EPG-Timeline
 */

public class DreamTimelineView extends View {
    /**
     * One EventFinder per service of the selected bouquet; a row's index here is its row number in
     * onDraw and clickHandler. initView only fills it while it is empty. Being a
     * CopyOnWriteArrayList, iterators in onDraw walk a snapshot even if another thread changes the
     * list meanwhile.
     */
    public static final CopyOnWriteArrayList channels = new CopyOnWriteArrayList();
    /**
     * Up to four EventFinder columns rebuilt by buildTimers; onDraw draws each column's entries as
     * one horizontal bar in the header, each column 7 px below the previous one.
     */
    public static final CopyOnWriteArrayList timers = new CopyOnWriteArrayList();
    public static Bouquet selectedBouquet;
    /**
     * viewWidth and screenHeight come from updateScreenMetrics; headerHeight, itemHeight and
     * channelWidth below are reassigned in initView, so their initial values only hold until the
     * first view is built.
     */
    public static int viewWidth;
    public static int screenHeight;
    public static int headerHeight = 40;
    public static int itemHeight = 117;
    public static int channelWidth = 145;
    /**
     * Vertical scroll offset of the channel rows
     */
    public static float shiftY;
    /**
     * Time at the left edge of the event area (x = channelWidth). onDraw recomputes it every frame
     * from viewDate and scrollX, and needsSync and the loader both measure from it.
     */
    public static Calendar currentDate = null;
    public static View selectedView;
    public int toolbarColor;
    public int drawColor;
    public int dividerColor;
    public int linesColor;
    public int recordColor;
    public int selectedColor;
    public int backgroundColor;
    public int actionbarTextColor;
    public int currentColor;
    public int primeColor;
    public int pastColor;
    /**
     * Minutes since midnight compared against hours*60+minutes of each event, so 1215 means 20:15;
     * initView replaces it when the "prime_time" preference is set.
     */
    public int primeTimeMinutes = 1215;
    public int favColor;
    public int piconBackgroundColor;
    public int invertedTextColor;
    public boolean showTimers;
    public boolean selectedHighlight;
    public boolean showDescription;
    public boolean showPicons = false;
    public boolean showMovies;
    public Bitmap timerBitmap;
    public Bitmap justPlayBitmap;
    public Bitmap movieBitmap;
    public Bitmap selectedMovieBitmap;
    public Bitmap offlineBitmap;
    /**
     * Current wall time as of initView or the last updateNowDate; it places the now line, the past
     * shading and the in-progress highlight, so it only moves when one of those two methods runs.
     */
    public Calendar nowDate;
    public EpgEvent2 selectedEvent;
    /**
     * Set to 10 dp in updateScreenMetrics; each header time label is drawn this many pixels left
     * of its tick line.
     */
    public int dateOffset = 0;
    /**
     * Milliseconds added to event start and end times before they are mapped to x positions or
     * compared with nowDate; taken from AppController.getTimeZoneDelta in initView.
     */
    public int timeOffset;
    public String noEpgText = "";
    public String loadingText;
    /**
     * Channel keys for which a PiconTask was already queued, so a channel without a picon triggers
     * at most one download request per view instance however often it is redrawn.
     */
    public final HashSet requestedPicons = new HashSet();
    public int timeTextSize = 19;
    public int titleTextSize = 23;
    public int descTextSize = 18;
    public int headerOffset;
    /**
     * Text paints copied from the shared paint in initView; the selected variants carry
     * invertedTextColor and are used on prime-time and in-progress boxes when selectedHighlight is
     * on.
     */
    public TextPaint titlePaint, placeholderPaint, descPaint,
            selectedDescPaint, selectedTitlePaint;
    /* Moving the timeline */
    public float scrollX = 0;
    /**
     * scaledDensity of the system display, set in initView; a value of exactly 1.0 is raised to
     * 1.2 there, and all density-based text sizes scale with it.
     */
    public float density = 1;
    public EpgLoadTask loadTask;
    public Rect channelRect;
    public Rect headerRect;
    public int fontMode;
    public Typeface regularFont;
    public Typeface boldFont;
    /**
     * Preference "timeline_height"; getPiconSize maps -1, 0, 1, 2 and 3 to row and picon sizes and
     * returns 0 for any other value.
     */
    public Integer timelineHeight = 1;
    public boolean useShortDate = false;
    public Context context;
    public Calendar viewDate;
    public GestureDetectorCompat gestureDetector;
    public OverScroller scroller;
    /**
     * Minutes that fit between the channel column and the right edge at 12 px per minute, e.g.
     * (1920 - 165) / 12 = 146.
     */
    public int visibleMinutes;
    public final Paint paint = new Paint();
    /**
     * -1 marks that no touch is in progress; ACTION_DOWN stores the start point and ACTION_UP
     * resets to -1. flingStartX is reused on ACTION_UP to hold the vertical distance of the
     * gesture.
     */
    public float touchStartX = -1;
    public float touchStartY = -1;
    public float flingStartX = -1;
    public float flingStartScrollX = -1;
    public float flingStartShiftY = -1;
    public final CopyOnWriteArrayList eventRows = new CopyOnWriteArrayList();
    /**
     * currentDate in milliseconds at the moment the latest load started; needsSync measures the
     * horizontal cache window around it.
     */
    public long lastSyncTime = 0;
    /**
     * needsSync compares the first and last visible row numbers against these two values; any
     * visible row outside them forces a reload.
     */
    public int minSyncHours = 1;
    public int maxSyncHours = 20;
    /**
     * -1 while undecided, 0 for horizontal and 1 for vertical; fixed on the first move beyond 10
     * px and reset on ACTION_UP, so one gesture scrolls along one axis only. lastDirection keeps
     * the value of the finished gesture.
     */
    public int scrollDirection = -1;
    public int lastDirection = -1;
    /**
     * Time span around the last sync that is covered by the loaded data (ms)
     */
    public long cacheBeforeMs, cacheAfterMs;
    public int iconSize;
    public boolean refreshing = false;
    /**
     * Handed to the GestureDetectorCompat created in initView; onTouchEvent forwards every event
     * to that detector.
     */
    public final GestureListener gestureListener = new GestureListener(this, 5);

    /**
     * Decides whether onDraw must start a new load. It answers true once after skipSync was set,
     * otherwise true when currentDate has left the cached time window around lastSyncTime or when
     * the visible rows leave the minSyncHours..maxSyncHours range, and false only when both checks
     * pass.
     */
    public final boolean needsSync() {
        // skipSync is a one-shot flag: reading it here resets it, so only the next call is forced
        // to report true.
        if (skipSync) {
            skipSync = false;
            return true;
        }

        boolean okHorizontal = false;
        boolean okVertical = true;

        // Window is [lastSyncTime - cacheAfterMs, lastSyncTime + cacheBeforeMs]. With a 15 h cache
        // and a sync at 12:00, scrolling currentDate anywhere from 21:00 the day before to 03:00
        // the next day counts as loaded.
        if (lastSyncTime - cacheAfterMs <= currentDate.getTimeInMillis()
                && lastSyncTime + cacheBeforeMs >= currentDate.getTimeInMillis()) {
            okHorizontal = true;
        }

        // Rows scrolled past, clamped to at least 1. Example: shiftY -585 and itemHeight 117 give
        // 5; screenHeight 1000 / 117 = 8 in integer division, so rows 5 to 13 are checked.
        int firstVisible = Float.valueOf(Math.abs(shiftY / itemHeight)).intValue();
        if (firstVisible < 1)
            firstVisible = 1;
        int lastVisible = Float.valueOf(Math.abs(screenHeight / itemHeight)).intValue()
                + firstVisible;

        if (firstVisible < minSyncHours || firstVisible > maxSyncHours || lastVisible > maxSyncHours
                || lastVisible < minSyncHours) {
            okVertical = false;
        }

        if (!okHorizontal) {
            AppController.log("Need to sync data (horizontal)", false, false, false);
        }

        if (!okVertical) {
            AppController.log("Need to sync data (vertical) " + firstVisible + "/" + lastVisible + " Last: "
                    + minSyncHours + "/" + maxSyncHours, false, false, false);
        }

        if (okHorizontal && okVertical) {
            return false;
        }
        return true;
    }

    public boolean skipSync = false;

    /**
     * Finishes the contextual action mode, if any, before dropping the selected event, so the
     * action bar never stays open for an event that is no longer selected.
     */
    public final void clearSelection() {
        if (actionMode != null)
            actionMode.finish();

        selectedEvent = null;
    }

    /**
     * With true it returns a raw pixel size that initView uses as row height in wide-picon mode;
     * with false it returns a dp value converted to pixels for the normal layout. Any
     * timelineHeight outside -1..3 gives 0.
     */
    public final int getPiconSize(boolean channelWidthValue) {
        if (channelWidthValue) {
            if (timelineHeight == 0) {
                return 145;
            } else if (timelineHeight == 2) {
                return 238;
            } else if (timelineHeight == 1) {
                return 178;
            } else if (timelineHeight == 3) {
                return 288;
            } else if (timelineHeight == -1) {
                return 100;
            }
        } else {
            if (timelineHeight == 0) {
                return AppController.dpToPx(45);
            } else if (timelineHeight == 2) {
                return AppController.dpToPx(75);
            } else if (timelineHeight == 1) {
                return AppController.dpToPx(55);
            } else if (timelineHeight == 3) {
                return AppController.dpToPx(100);
            } else if (timelineHeight == -1) {
                return AppController.dpToPx(30);
            }
        }
        return 0;
    }

    /**
     * Refreshes window size and the cache window; channelWidth must already be final, which is why
     * initView calls this only after computing it. onConfigurationChanged calls it again after
     * rotation or resize.
     */
    public final void updateScreenMetrics() {
        Context ctx = context;

        viewWidth = AppController.getInstanceWithContext(ctx).getWindowWidth();
        screenHeight = AppController.getInstanceWithContext(ctx).getContentHeight();

        // One hour of cache is dropped per 720 px (60 minutes) of visible event area. Example:
        // viewWidth 1920, channelWidth 165 gives 1755 / 720 = 2.44, truncated to 2, plus 1 is 3,
        // so 18 - 3 = 15 hours, i.e. 54,000,000 ms on each side.
        cacheBeforeMs = cacheAfterMs = ((18 - (Float.valueOf(((viewWidth - channelWidth) / 720f)).intValue() + 1))
                * 60 * 60 * 1000L);

        dateOffset = AppController.dpToPx(10);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenMetrics();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // In the layout editor nothing is drawn, because initView never ran and the calendars and
        // paints are null.
        if (!isInEditMode()) {
            // round(scrollX) times -1 divided by 12 uses integer division, so the offset is whole
            // minutes truncated toward zero. Example: scrollX -125 moves currentDate 10 minutes
            // past viewDate; scrollX 30 moves it 2 minutes back.
            currentDate.setTimeInMillis(viewDate.getTimeInMillis()
                    + Math.round(this.scrollX) * -1 / 12 * 60 * 1000);
            // Positive when now lies right of the left edge; only then are the now line and the
            // past shading drawn further down.
            long timerOffset = nowDate.getTimeInMillis()
                    - currentDate.getTimeInMillis();
            // The refreshing flag keeps another load from starting while it is set. lastSyncTime
            // is stored before the task is created so that later needsSync checks measure against
            // the time this load covers, and the previous task is cancelled before being replaced.
            if (!refreshing && needsSync()) {
                refreshing = true;
                lastSyncTime = currentDate.getTimeInMillis();
                AppController.log("onDraw() " + currentDate.getTime(), false, false, false);
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new EpgLoadTask(this, getContext(),
                        selectedBouquet, currentDate, this.getShiftY(), this
                        .getScreenHeight());
                loadTask.executeOnExecutor(AppController.getInstanceWithContext(getContext()).getThreadPool(0),
                        new Void[0]);
            }

            // First pass: per channel row the separator line, event blocks with their backgrounds,
            // icons and texts, or a placeholder text.
            paint.setColor(linesColor);

            EventFinder curr = null;
            int dw = 0;
            float hd = 0;
            // draw basic grid
            for (Iterator mIterator = channels.iterator(); mIterator
                    .hasNext();) {
                curr = (EventFinder) mIterator.next();
                // Top edge of row dw. The loop ends at the first row below the screen; rows still
                // above the header are skipped but dw is still incremented, so dw stays equal to
                // the row's index in channels.
                hd = headerHeight + this.shiftY + itemHeight * dw;
                if (hd > screenHeight)
                    break;
                if (hd > headerHeight && hd < screenHeight)
                    canvas.drawLine(0, hd, viewWidth, hd, paint);

                if (hd < -headerHeight || hd >= screenHeight) {
                    dw++;
                    continue;
                }

                int eventY = (int) (headerHeight + this.shiftY + itemHeight
                        * dw);
                boolean drawedText = false;
                int index = 0;
                // draw lines between events and name box
                for (Iterator m2Iterator = curr.events.iterator(); m2Iterator
                        .hasNext();) {
                    EpgEvent2 ev = (EpgEvent2) m2Iterator.next();

                    int timeEnd = ev.duration;
                    // Event start to x: minutes after currentDate times 12 plus channelWidth.
                    // Example: event 20:30, currentDate 20:00, timeOffset 0 gives 30 * 12 + 165 =
                    // 525.
                    int start = ((Math.round((ev.startTime
                            .getTime() + timeOffset - currentDate
                            .getTimeInMillis()) / 1000f / 60f) * 12) + channelWidth);

                    // Ends the row at the first event that starts past the right edge, which
                    // relies on each row's events being in ascending start order.
                    if (start > viewWidth)
                        break;
                    // Moving a clipped start 5 px further left keeps its divider line and box edge
                    // under the channel column painted in the second pass.
                    if (start < channelWidth)
                        start -= 5;

                    // duration is divided by 60 and scaled by 12, so a 5400 s event is 90 minutes
                    // or 1080 px. For every event but the last the end is replaced by the next
                    // event's start, so blocks join without gaps; the last keeps its
                    // duration-based end.
                    int end = (((timeEnd / 60)) * 12) + start;
                    if (index < curr.events.size() - 1)
                        end = (Math
                                .round((((EpgEvent2) curr.events
                                        .get(index + 1)).startTime.getTime()
                                        + this.timeOffset
                                        - currentDate.getTimeInMillis()) / 1000f / 60f) * 12)
                                + channelWidth;

                    // Divider lines are drawn only for starts strictly inside the event area; the
                    // closing line is added only after a row's last event.
                    if (start > channelWidth && start < viewWidth)
                        canvas.drawLine(start, eventY, start, eventY
                                + itemHeight, paint);

                    // draw end lines
                    if (index == curr.events.size() - 1) {

                        if (end > channelWidth && end < viewWidth)
                            canvas.drawLine(end, eventY, end, eventY
                                    + itemHeight, paint);
                    }

                    boolean isTimer = ev.hasTimer;
                    boolean isMovie = false;
                    if (showMovies)
                        isMovie = ev.movie;

                    // isSelected starts as the theme's highlight setting and is forced true for
                    // the selected event and for timers; it chooses the selected movie icon
                    // further down.
                    boolean isSelected = this.selectedHighlight;
                    boolean isSelectedEvent = false;
                    boolean showInactiveTimer = false;
                    boolean showFavTimer = false;

                    // The selected event gets a fill inset by 2 px on every side. It takes
                    // precedence over the timer box, and it blocks the prime-time and in-progress
                    // boxes because isSelectedEvent is checked there.
                    if (selectedEvent != null && selectedEvent.isSameEvent(ev)) {
                        // draw underlined
                        Rect r = new Rect(start + 2, eventY + 2, end - 2,
                                eventY + itemHeight - 2);
                        paint.setColor(selectedColor);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(r, paint);
                        paint.setColor(this.drawColor);
                        paint.setStrokeWidth(1);
                        paint.setColor(this.drawColor);
                        isSelectedEvent = true;
                        isSelected = true;
                    } else if (isTimer) {
                        TimerItem timer = AppController.getInstanceWithContext(getContext()).findTimerForEvent(
                                ev);

                        if (timer != null && timer.isUnset()) {
                            showInactiveTimer = true;
                        } else {
                            showInactiveTimer = false;
                        }

                        paint.setColor(this.recordColor);

                        if (timer != null && timer.priorityLevel == 1) {
                            paint.setColor(this.favColor);
                            showFavTimer = true;
                        }

                        Rect r = new Rect(start, eventY, end, eventY
                                + itemHeight);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(r, paint);
                        paint.setColor(this.drawColor);
                        paint.setStrokeWidth(1);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(this.backgroundColor);
                        canvas.drawRect(r, paint);
                        paint.setStyle(Paint.Style.FILL);
                        isSelected = true;
                    }
                    boolean showPrimetimeBox = false;
                    if (!isSelectedEvent && !isTimer) {
                        // draw primetime box
                        // A show overlaps prime time when it starts at or before prime time
                        // and ends after it or past midnight.
                        boolean overlapsPrime = false;
                        // Uses the Date getHours and getMinutes fields. Examples with 1215:
                        // 20:00-21:45 is 1200 <= 1215 and 1305 > 1215, so it overlaps; 19:00-00:15
                        // ends in an earlier hour, so it counts; 23:30-00:30 starts at 1410 and
                        // does not.
                        if (ev.startTime != null && ev.endTime != null
                                && ev.startTime.getHours() * 60 + ev.startTime.getMinutes() <= primeTimeMinutes
                                && (ev.endTime.getHours() * 60 + ev.endTime.getMinutes() > primeTimeMinutes
                                || ev.endTime.getHours() < ev.startTime.getHours())) {
                            overlapsPrime = true;
                        }

                        if (overlapsPrime) {
                            paint.setColor(primeColor);
                            Rect r = new Rect(start, eventY, end, eventY
                                    + itemHeight);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(r, paint);
                            paint.setColor(this.drawColor);
                            showPrimetimeBox = true;
                        }
                    }
                    boolean isInProgress = false;

                    // An event is in progress when nowDate lies strictly between its shifted start
                    // and end. Its box is drawn after the prime-time box, so currentColor covers
                    // it.
                    if (ev.startTime != null && ev.startTime.getTime() + this.timeOffset < nowDate.getTimeInMillis()
                            && ev.endTime != null
                            && ev.endTime.getTime() + this.timeOffset > nowDate.getTimeInMillis()
                            && !isSelectedEvent && !isTimer) {

                        isInProgress = true;
                        Rect r = new Rect(start, eventY, end, eventY
                                + itemHeight);
                        paint.setColor(this.currentColor);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(r, paint);
                        paint.setStrokeWidth(1);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(this.backgroundColor);
                        canvas.drawRect(r, paint);
                        paint.setColor(this.drawColor);
                        paint.setStyle(Paint.Style.FILL);
                    }
                    if (isTimer) {
                        // An icon is drawn at the block's bottom-right corner only when the block
                        // is wider than iconSize; otherwise isTimer is cleared, so the title width
                        // below is not reduced for an icon that was never drawn.
                        if (Math.abs((start - end)) > iconSize) {
                            if (showFavTimer) {
                                canvas.drawBitmap(justPlayBitmap, end - iconSize - 2, eventY + itemHeight - iconSize - 1,
                                        paint);
                            } else if (showInactiveTimer) {
                                canvas.drawBitmap(offlineBitmap, end - iconSize - 2, eventY + itemHeight - iconSize - 1,
                                        paint);
                            } else {
                                canvas.drawBitmap(timerBitmap, end - iconSize - 2, eventY + itemHeight - iconSize - 1,
                                        paint);
                            }
                        } else
                            isTimer = false;
                    }

                    // When a timer icon already sits in the corner, the movie icon moves one icon
                    // width further left, so a block needs twice iconSize to show both.
                    int movieOffset = iconSize;

                    if (isMovie) {
                        if (isTimer)
                            movieOffset = movieOffset * 2;

                        if (Math.abs((start - end)) > movieOffset) {
                            if (isSelected) {
                                canvas.drawBitmap(selectedMovieBitmap, end - movieOffset - 2, eventY + itemHeight - iconSize - 1,
                                        paint);
                            } else {
                                canvas.drawBitmap(movieBitmap, end - movieOffset - 2, eventY + itemHeight - iconSize - 1,
                                        paint);
                            }
                        } else
                            isMovie = false;
                    }

                    // Text is laid out only for blocks that reach into the visible event area.
                    if (start < viewWidth && end > channelWidth
                            ) {
                        String title = ev.getTitle();
                        // A missing title or the "*****" title shows the localized no-EPG text.
                        if (title == null || title.equals("*****"))
                            title = noEpgText;

                        // Text width is the block width minus 20 px padding, less iconSize for
                        // each drawn icon. toNarrow marks that there was no room beside an icon,
                        // and then the title's clip height is cut by iconSize so text stays above
                        // the icon.
                        int width = Math.abs((end - start)) - 20;
                        boolean toNarrow = false;

                        if (isTimer) {
                            if ((width - movieOffset - 20) < 0) {
                                toNarrow = true;
                            } else
                                width = width - iconSize;
                        }

                        if (isMovie) {
                            if ((width - movieOffset - 20) < 0) {
                                toNarrow = true;
                            } else {
                                width = width - iconSize;
                            }
                        }

                        if (start < channelWidth) {
                            // event starts left of the channel column: keep the title visible
                            int widthMissing = channelWidth
                                    - start;
                            int realWidth = width - widthMissing;

                            // Title width is estimated at 20.4 px per character (length * 1.7 *
                            // 12). Example: 10 characters need 204 px; with 150 px visible, start
                            // moves to channelWidth - 54 so the title's end shows and its
                            // beginning hides under the channel column, provided 204 fits the
                            // whole block. Otherwise the start is left unchanged.
                            double titleLines = title.length();
                            titleLines = (titleLines * 1.7) * 12;

                            double widthNeeded = titleLines;
                            if (realWidth < titleLines) {
                                double diff = widthNeeded - realWidth;
                                int newStart = (int) (channelWidth - diff);
                                int newWidth = (int) widthNeeded;
                                if (newWidth <= width) {
                                    start = newStart;
                                    width = newWidth;
                                }
                            } else {
                                start = channelWidth;
                                width = realWidth;
                            }
                        }

                        // Inverted title and description paints are used only on prime-time or
                        // in-progress boxes and only when selectedHighlight is on.
                        boolean isHighlight = this.selectedHighlight && (showPrimetimeBox || isInProgress);
                        // Blocks with no width left or shorter than 10 minutes get no text, which
                        // also leaves drawedText false for them.
                        if (width > 0 && ev.duration / 60 >= 10) {
                            TextPaint p = isHighlight ? selectedTitlePaint
                                    : titlePaint;

                            StaticLayout t = new StaticLayout(title,
                                    p, width,
                                    Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
                            // Line height is the layout height divided by its line count. Example:
                            // a 30 px line in a 117 px row fits more than two lines, so the layout
                            // is rebuilt with a 0.8 spacing multiplier to pack more lines.
                            int singleLineHeight = t.getHeight()
                                    / t.getLineCount();

                            // if more than 2 lines fit in height, reduce
                            // line spacing
                            if (itemHeight > singleLineHeight * 2) {
                                t = new StaticLayout(title, p,
                                        width,
                                        Layout.Alignment.ALIGN_NORMAL, 0.8f, 1f, false);
                            }

                            canvas.save();
                            canvas.translate(start + 15, eventY + 5);

                            int savedClipHeight = itemHeight;

                            // Clip height is cut to whole lines so no half line is drawn. Example:
                            // 5 lines of 30 px in a 117 px row give 117 / 30 = 3 lines, a 90 px
                            // clip.
                            if (t.getHeight() > savedClipHeight) {
                                int singleLine = t.getHeight()
                                        / t.getLineCount();

                                savedClipHeight = (savedClipHeight / singleLine)
                                        * singleLine;
                            }

                            if (toNarrow) {
                                savedClipHeight = savedClipHeight - iconSize;
                            }

                            Rect clipRect = new Rect(0, 0, width,
                                    savedClipHeight);
                            canvas.clipRect(clipRect);

                            t.draw(canvas);
                            canvas.restore();

                            // Without descriptions, and for any unselected event, the time range
                            // "start - end" goes under the title in the height left, itemHeight
                            // minus the title height minus 10 px; at 10 px or less it is left out.
                            if (!showDescription && (selectedEvent == null || !selectedEvent.isSameEvent(ev))) {
                                // Show start and end time
                                int availableHeight = (itemHeight
                                        - t.getHeight() - 5 - 5);
                                if (availableHeight > 10) {
                                    TextPaint usedPaint = isHighlight ? selectedDescPaint
                                            : descPaint;

                                    paint.setColor(this.linesColor);

                                    String description = (ev.startTime != null && ev.endTime != null
                                            ? DatabaseHelper.getDateFormat().format(ev.startTime)
                                            + " - "
                                            + DatabaseHelper.getDateFormat().format(ev.endTime)
                                            : "");

                                    StaticLayout descLayout = new StaticLayout(description, usedPaint,
                                            width,
                                            Layout.Alignment.ALIGN_NORMAL, 0.8f, 1f, false);
                                    canvas.save();
                                    canvas.translate(start + 15,
                                            t.getHeight() + eventY + 5);

                                    int descClipHeight = availableHeight - 12;
                                    if (descLayout.getLineCount() > 0) {
                                        int singleLine = descLayout.getHeight()
                                                / descLayout.getLineCount();

                                        // The clip is rounded down to whole lines of the time
                                        // layout. Example: 40 px available and 18 px lines give 36
                                        // px.
                                        descClipHeight = singleLine * (availableHeight / singleLine);
                                    }

                                    clipRect = new Rect(0, 0, width,
                                            descClipHeight);

                                    canvas.clipRect(clipRect);

                                    descLayout.draw(canvas);

                                    canvas.restore();

                                    paint.setColor(this.drawColor);
                                }
                            } else {
                                // Show description text
                                int availableHeight = (itemHeight
                                        - t.getHeight() - 5 - 5);
                                if (availableHeight > 10) {
                                    TextPaint usedPaint = isHighlight ? selectedDescPaint
                                            : descPaint;

                                    paint.setColor(this.linesColor);

                                    StaticLayout descLayout = new StaticLayout(
                                            ev.getDescription(false).length() > 500
                                                    ? ev.getDescription(false).substring(0, 500)
                                                    : ev.getDescription(false),
                                            usedPaint, width,
                                            Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
                                    canvas.save();
                                    canvas.translate(start + 15,
                                            t.getHeight() + eventY + 5);

                                    if (descLayout.getLineCount() > 0) {
                                        int singleLine = descLayout.getHeight()
                                                / descLayout.getLineCount();

                                        availableHeight = (availableHeight / singleLine)
                                                * singleLine;
                                    }

                                    clipRect = new Rect(0, 0, width,
                                            availableHeight);

                                    canvas.clipRect(clipRect);

                                    descLayout.draw(canvas);

                                    canvas.restore();

                                    paint.setColor(this.drawColor);
                                }
                            }
                            // Marks that at least one block in this row got text, which suppresses
                            // the placeholder text below.
                            drawedText = true;
                        }
                        paint.setColor(this.linesColor);
                    }
                    index++;

                }
                // Rows without events, or whose blocks were all too short or narrow for text, show
                // the loading text while a load runs and the no-EPG text otherwise. Typeface and
                // size of the shared paint are set back to bold and timeTextSize afterwards.
                if (curr.events.size() == 0 || !drawedText) {
                    if (refreshing) {
                        paint.setColor(this.linesColor);
                        paint.setTypeface(regularFont);
                        paint.setTextSize(titleTextSize);
                        canvas.drawText(loadingText, channelWidth + 10, eventY + 45, paint);
                        paint.setTypeface(boldFont);
                        paint.setTextSize(timeTextSize);
                    } else {
                        paint.setColor(this.linesColor);
                        paint.setTypeface(regularFont);
                        paint.setTextSize(titleTextSize);

                        canvas.drawText(noEpgText, channelWidth + 10, eventY + 45, paint);

                        paint.setTypeface(boldFont);
                        paint.setTextSize(timeTextSize);
                    }
                }
                dw++;
            }

            // Second pass: the channel column background is painted over whatever part of the
            // event blocks reaches left of channelWidth, then picons or names are drawn on it.
            paint.setColor(piconBackgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(channelRect, paint);
            paint.setColor(this.linesColor);

            dw = 0;
            for (Iterator mIterator = channels.iterator(); mIterator
                    .hasNext();) {
                curr = (EventFinder) mIterator.next();

                hd = headerHeight + this.shiftY + (itemHeight * dw);

                if (hd > screenHeight)
                    break;
                if (hd > headerHeight)
                    canvas.drawLine(0, hd, viewWidth, hd, paint);

                // Unlike the first pass, rows are kept until they are a full row above the top, so
                // a partly hidden row still gets its picon or name.
                if (hd < -itemHeight || hd >= screenHeight) {
                    dw++;
                    continue;
                }

                int eventY = (int) (headerHeight + this.shiftY + (itemHeight * dw));
                float y = eventY + 10;

                // get picon
                Bitmap picon = null;
                // With picons turned off, picon stays null and the name branch is used.
                if (showPicons)
                    picon = AppController.getInstanceWithContext((Context) curr.contextRef.get()).getPiconBitmap(
                            curr.channelKey, false, false);

                if (picon != null) {
                    int heightPic = picon.getHeight();
                    int maxHeight = itemHeight;
                    // Picons taller than the row are scaled to itemHeight - 10 keeping aspect
                    // ratio. Example: 220x132 in a 117 px row becomes 107 px high and 220 / (132 /
                    // 107) = 178 px wide.
                    if (heightPic > maxHeight) {
                        maxHeight -= 10;
                        float newHeight = maxHeight;
                        picon = Bitmap.createScaledBitmap(picon,
                                (int) (picon.getWidth() / (picon.getHeight() / newHeight)), (int) newHeight, true);
                        heightPic = picon.getHeight();
                    }

                    // Picons wider than the column are then scaled to channelWidth - 55. Example:
                    // 178x107 in a 165 px column becomes 110 px wide and 107 / (178 / 110) = 66 px
                    // high.
                    if (picon.getWidth() > channelWidth) {
                        // scale down to the channel column width
                        float newWidth = channelWidth - 35 - 20;

                        heightPic = (int) (picon.getHeight() / (picon.getWidth() / newWidth));
                        picon = Bitmap.createScaledBitmap(picon, (int) newWidth,
                                heightPic, true);
                    }

                    // Centres the picon vertically when it is shorter than the row; otherwise it
                    // keeps the 10 px top offset.
                    int freeHeight = itemHeight
                            - heightPic;
                    if (freeHeight > 0)
                        y = ((freeHeight) / 2f) + eventY;

                    canvas.drawBitmap(picon, 20.0f, y, paint);
                } else {
                    // Without a picon a download is queued once per channel key, and only for
                    // channels that findChannel resolves; the channel name is drawn meanwhile.
                    if (!requestedPicons.contains(curr.channelKey)) {
                        Context c = getContext();
                        Service2 channelForName = AppController.getInstanceWithContext(c).findChannel(null,
                                curr.channelKey);
                        if (channelForName != null) {
                            requestedPicons.add(curr.channelKey);
                            TaskManager.getInstanceForContext(getContext()).addTask(
                                    new PiconTask("Picon Download service "
                                            + channelForName.path, channelForName));
                        }
                    }

                    /* channel name layout */
                    StaticLayout layout2 = new StaticLayout(curr.name,
                            placeholderPaint, channelWidth - 20, Layout.Alignment.ALIGN_NORMAL,
                            0.8f, 1f, false);
                    canvas.save();
                    canvas.translate(15.0f, y);

                    // The name is clipped to whole lines within itemHeight - 5, in the same way as
                    // the titles.
                    int clipHeight = itemHeight - 5;
                    if (layout2.getHeight() > clipHeight) {
                        int singleLine = layout2.getHeight()
                                / layout2.getLineCount();
                        clipHeight = (clipHeight / singleLine) * singleLine;
                    }

                    Rect clipRect = new Rect(0, 0, channelWidth, clipHeight);
                    canvas.clipRect(clipRect);
                    layout2.draw(canvas);
                    canvas.clipRect(clipRect);

                    layout2.draw(canvas);
                    canvas.restore();

                }

                dw++;
            }

            // hd still holds the top of the last row handled by the loop, so this adds the closing
            // line under it when that line is on screen.
            if (hd + itemHeight < screenHeight)
                canvas.drawLine(0, hd + itemHeight, viewWidth, hd + itemHeight, paint);

            paint.setColor(this.linesColor);
            float len = channelWidth;
            canvas.drawLine(len, headerHeight, len, screenHeight, paint);

            // Now line at minutes since the left edge times 12. Example: 45 minutes gives 540 +
            // 165 = 705. It is drawn only inside the event area, while the past shading from the
            // column to one pixel before it is always painted.
            if (timerOffset > 0) {
                int timerX = Math.round(timerOffset / 1000f / 60f) * 12
                        + channelWidth;
                if (timerX > channelWidth && timerX < viewWidth) {
                    paint.setColor(this.dividerColor);
                    paint.setAlpha(120);
                    paint.setStrokeWidth(3);
                    canvas.drawLine(timerX, headerHeight, timerX,
                            screenHeight, paint);

                    paint.setColor(this.drawColor);
                    paint.setAlpha(200);
                    paint.setStrokeWidth(1);
                }

                paint.setColor(this.pastColor);
                paint.setStyle(Paint.Style.FILL);
                Rect r = new Rect(channelWidth, 0, timerX - 1,
                        screenHeight);
                canvas.drawRect(r, paint);
            }

            // paint upper bar and date
            int hi = headerHeight;
            // This local copy shadows the static field for the rest of onDraw.
            Calendar currentDate = this.currentDate;
            Calendar offsetDate = Calendar.getInstance(AppController.loadTimeZone());
            offsetDate.setTime(currentDate.getTime());

            int min = offsetDate.get(Calendar.MINUTE);
            int minAdd = 0;

            // round up to the next full or half hour
            if (min > 30) {
                offsetDate.set(Calendar.MINUTE, 0);
                offsetDate.add(Calendar.HOUR_OF_DAY, 1);

                minAdd = 60 - min;
            } else if (min > 0) {
                offsetDate.set(Calendar.MINUTE, 30);
                minAdd = 30 - min;

            }
            // draw top menu background

            paint.setColor(this.toolbarColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(headerRect, paint);

            paint.setColor(this.actionbarTextColor);

            // Timer bar: the four columns from buildTimers are drawn as half-transparent 4 px
            // lines, the first 4 px below hi - headerOffset and each next one 7 px lower.
            if (showTimers) {
                paint.setColor(this.linesColor);
                canvas.drawLine(0, hi - headerOffset, viewWidth,
                        hi - headerOffset, paint);

                paint.setTextSize(timeTextSize);
                paint.setTypeface(regularFont);

                canvas
                        .drawLine(channelWidth, hi - headerOffset, channelWidth, hi - 1, paint);
                paint.setColor(this.actionbarTextColor);

                int epgVisibleMinutes = (viewWidth - channelWidth) / 12;

                Calendar viewDate2 = Calendar.getInstance(AppController.loadTimeZone());
                viewDate2.setTime(currentDate.getTime());
                viewDate2.add(Calendar.MINUTE, epgVisibleMinutes);

                paint.setColor(this.recordColor);
                paint.setStrokeWidth(4);
                paint.setAlpha(125);

                // vertical offset of the timer line
                int p = 4;
                for (Iterator tIterator = timers.iterator(); tIterator
                        .hasNext();) {
                    EventFinder cf = (EventFinder) tIterator.next();

                    for (Iterator eIterator = cf.events.iterator(); eIterator
                            .hasNext();) {
                        EpgEvent2 e = (EpgEvent2) eIterator.next();
                        if (e.startTime == null)
                            continue;

                        // Same 12 px per minute mapping as the event blocks; the break relies on
                        // each column's entries being in start order.
                        int startX = Math.round((e.startTime.getTime() - currentDate
                                .getTimeInMillis()) / 1000f / 60f) * 12
                                + channelWidth;

                        if (startX > viewWidth)
                            break;

                        int drawStartX = startX < channelWidth ? channelWidth : startX;

                        int endX = (e.duration / 60) * 12 + startX;

                        // Bars that start at or left of the column and end left of it or at or
                        // past the right edge, and bars starting at or past the right edge, are
                        // skipped, except bars spanning the whole area. Example (column 165, width
                        // 1920): 100-1000 is drawn from 165; 100-2000 is drawn; 165-2000 is
                        // skipped.
                        if (((startX <= channelWidth && (endX <= channelWidth || endX >= viewWidth))
                                || startX >= viewWidth)
                                && !(startX < channelWidth && endX > viewWidth))
                            continue;

                        // Entries whose favoriteFlag is "1" get favColor, all others recordColor.
                        if ("1".equals(e.favoriteFlag))
                            paint.setColor(this.favColor);
                        else
                            paint.setColor(this.recordColor);
                        canvas.drawLine(drawStartX, hi + p - headerOffset, endX, hi
                                + p - headerOffset, paint);
                    }
                    p += 7;
                }
                paint.setAlpha(255);
                paint.setStrokeWidth(1);
            }

            paint.setTypeface(boldFont);

            // paint time stripe background
            paint.setColor(this.linesColor);
            paint.setAlpha(255);

            canvas.drawLine(0, headerHeight - 1, viewWidth,
                    headerHeight - 1, paint);

            paint.setColor(this.actionbarTextColor);
            paint.setTextSize(density * 13);
            // draw date
            String dateString;
            // useShortDate follows shouldUseHdIcon from initView and picks pattern 2; otherwise
            // pattern 11 is used. Each formatter is built in the app time zone and locale on first
            // use.
            if (useShortDate) {
                // The formatters are created once and cached in DatabaseHelper.
                if (DatabaseHelper.fullDateFormatter == null) {
                    String pattern = DatabaseHelper.getTimePattern(2);
                    DatabaseHelper.fullDateFormatter = DateFormatter.forTimeZone(
                            AppController.loadTimeZone(), DatabaseHelper.getLocale(),
                            pattern);
                }

                dateString = DatabaseHelper.fullDateFormatter.format(currentDate.getTime());

            } else {
                if (DatabaseHelper.longDateFormatter == null) {
                    String pattern = DatabaseHelper.getTimePattern(11);
                    DatabaseHelper.longDateFormatter = DateFormatter.forTimeZone(
                            AppController.loadTimeZone(), DatabaseHelper.getLocale(),
                            pattern);
                }

                dateString = DatabaseHelper.longDateFormatter.format(currentDate
                        .getTime());
            }

            canvas.drawText(dateString, 15, dateTextY, paint);

            // The date change is posted only when the formatted text differs from the previous
            // frame's; lastDateString starts as null, so the first frame always posts.
            if (!dateString.equals(lastDateString)) {
                AppController.getInstanceWithContext(this.context).runDeferred(
                        dateString, "TIMELINE_CURRENTDATE_CHANGED");
                lastDateString = dateString;

            }

            // Labels every 30 minutes, i.e. 360 px. Example: 1755 px of event area gives 1755 /
            // 360 = 4, plus 1 is 5 labels.
            int times = (viewWidth - channelWidth) / 360 + 1;

            // x of the first tick relative to the column: minAdd * 12 - 12. Example: minAdd 13
            // gives 144 px. A first tick at 20 px or less (minAdd 2 or below) is left out in both
            // loops so it does not crowd the column edge.
            float xS = minAdd * 12 - 12;
            // multiplied with 12 for 5min scale
            for (int i = 0; i < times; i++) {
                if (!(i == 0 && xS <= 20))
                    canvas.drawText(DatabaseHelper.getDateZoneFormatter().format(offsetDate.getTime()),
                            i * 360 + xS + channelWidth - dateOffset, dateTextY,
                            paint);

                offsetDate.add(Calendar.MINUTE, 30);
            }

            paint.setColor(this.linesColor);

            /* Draw icon lines */
            for (int i = 0; i < times; i++) {
                if (!(i == 0 && xS <= 20))
                    canvas.drawLine(i * 360 + xS + channelWidth, dateTextY + 5,
                            i * 360 + xS + channelWidth, hi, paint);
            }
        }

    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    /**
     * Actions 0, 2 and 1 are MotionEvent down, move and up; multi-touch pointer actions carry
     * index bits and match none of them. Every event then goes to the gesture detector, and true
     * is returned so the view keeps receiving the gesture.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float xPos = event.getX();
        float yPos = event.getY();

        switch (action) {
            case 0:
                // The start point and the scroll position at touch down let ACTION_UP tell a tap
                // from a scroll.
                touchStartX = xPos;
                touchStartY = yPos;
                flingStartScrollX = scrollX;
                flingStartShiftY = this.shiftY;
                break;
            case 2:
                // determine the scroll direction

                if (scrollDirection == -1) {
                    if (Math.abs(xPos - touchStartX) > 10
                            || Math.abs(yPos - touchStartY) > 10) {
                        if (Math.abs(xPos - touchStartX) > Math
                                .abs(yPos - touchStartY)) {
                            scrollDirection = 0;
                        } else
                            scrollDirection = 1;
                    }
                }

                // A move without a preceding down only records the start point.
                if (touchStartX == -1f) {
                    touchStartX = xPos;
                    touchStartY = yPos;
                } else if (Math.abs(xPos - touchStartX) > 10
                        || Math.abs(yPos - touchStartY) > 10) {

                    if (scrollDirection == 0) {
                        // The distance is added and the start point moved to the current position,
                        // so each move adds only the change since the last one. Dragging 30 px
                        // right adds 30 to scrollX, i.e. 2 minutes earlier.
                        scrollX = xPos - touchStartX + scrollX;
                        touchStartX = xPos;
                    } else {
                        shiftY = yPos - touchStartY + this.shiftY;
                        touchStartY = yPos;
                    }

                    // shiftY is kept between -getLimitY() and 0; when all rows fit below the
                    // header it is pinned to 0.
                    if (shiftY > 0) {
                        shiftY = 0;
                    }

                    int limitY = getLimitY() * -1;
                    if (shiftY < limitY) {
                        shiftY = limitY;
                        // if data does not fill the screen, stay on 0
                        if (channels.size() * itemHeight < screenHeight
                                - headerHeight) {
                            shiftY = 0;
                        }
                    }

                    // Any real drag drops the selection and closes the contextual action mode
                    // before the redraw.
                    this.selectedEvent = null;

                    clearSelection();

                    invalidate();
                }

                break;

            case 1:
                // Distances from the values saved at touch down; a move of 10 px or more on either
                // axis closes the selection, while a tap keeps it for the click handling.
                float diffX = flingStartScrollX - scrollX;
                flingStartX = flingStartShiftY - shiftY;

                if (!(Math.abs(diffX) < 10) || !(Math.abs(flingStartX) < 10)) {
                    clearSelection();
                }

                touchStartX = -1f;
                touchStartY = -1f;

                lastDirection = scrollDirection;

                // Resetting to -1 lets the next gesture choose its axis again.
                scrollDirection = -1;
        }

        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setCurrentDate(Calendar currentDate) {
        // Both fields briefly point to the same Calendar; initView then replaces each with a fresh
        // Calendar at the given time, and scrollX is zeroed so the new date sits at the left edge.
        this.viewDate = currentDate;
        this.currentDate = currentDate;
        scrollX = 0;
        initView(currentDate.getTime(), selectedBouquet);
        invalidate();
    }

    public void setSelectedEvent(EpgEvent2 selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    /**
     * Description size in pixels from the "timeline_font" mode, paired regular and bold modes.
     * Example: density 2 and mode 4 give 24 px; unknown modes fall back to descTextSize from
     * initView.
     */
    private float getDescTextSize() {
        if (fontMode == -1 || fontMode == -2)
            return density * 7;
        else if (fontMode == 0 || fontMode == 1)
            return density * 9;
        else if (fontMode == 2 || fontMode == 3)
            return density * 12;
        else if (fontMode == 4 || fontMode == 5)
            return density * 12;
        else if (fontMode == 6 || fontMode == 7)
            return density * 14;
        else if (fontMode == 8 || fontMode == 9)
            return density * 16;
        else
            return descTextSize;
    }

    /**
     * Title size chosen the same way, one step larger per pair; unknown modes fall back to
     * titleTextSize.
     */
    private float getTitleTextSize() {
        if (fontMode == -1 || fontMode == -2)
            return density * 11;
        else if (fontMode == 0 || fontMode == 1)
            return density * 14;
        else if (fontMode == 2 || fontMode == 3)
            return density * 16;
        else if (fontMode == 4 || fontMode == 5)
            return density * 18;
        else if (fontMode == 6 || fontMode == 7)
            return density * 20;
        else if (fontMode == 8 || fontMode == 9)
            return density * 22;
        else
            return titleTextSize;
    }

    private Typeface getTypeFaceDefault() {
        return regularFont;
    }

    /**
     * Odd modes and -1 use the bold font for titles, all others the regular font.
     */
    private Typeface getTitleTypeFace() {
        if (fontMode == 1 || fontMode == 3 || fontMode == 5 || fontMode == 7
                || fontMode == 9 || fontMode == -1)
            return boldFont;
        else
            return regularFont;
    }

    public Calendar getNowDate() {
        return nowDate;
    }

    /**
     * Clears DatabaseHelper.cachedList together with refreshing the now time.
     */
    public final void updateNowDate() {
        // A fresh now moves the now line, the past shading and the in-progress highlight on the
        // next frame.
        nowDate = Calendar.getInstance(AppController.loadTimeZone());
        DatabaseHelper.cachedList = null;
        invalidate();
    }

    /**
     * Spreads pending timers over four columns so overlapping timers get separate header lines,
     * then replaces the timers list with them. When showTimers is off nothing changes and the
     * previous columns stay in place.
     */
    public final void buildTimers() {

        ArrayList columns = new ArrayList();
        if (showTimers) {
            CopyOnWriteArrayList pendingTimers = AppController.getInstanceWithContext(getContext()).getPendingTimers();
            EventFinder column1 = new EventFinder(context, "Timer1", "Timer1");
            EventFinder column2 = new EventFinder(context, "Timer2", "Timer2");
            EventFinder column3 = new EventFinder(context, "Timer3", "Timer3");
            EventFinder column4 = new EventFinder(context, "Timer4", "Timer4");

            columns.add(column1);
            columns.add(column2);
            columns.add(column3);
            columns.add(column4);

            for (Iterator mIterator = pendingTimers.iterator(); mIterator
                    .hasNext(); ) {
                TimerItem t = (TimerItem) mIterator.next();

                EventFinder m = column1;
                int level = 1;
                // move the timer to the next column while it overlaps another one
                while (true) {
                    boolean found = false;
                    for (Iterator m2Iterator = m.events.iterator(); m2Iterator
                            .hasNext(); ) {
                        EpgEvent2 e = (EpgEvent2) m2Iterator.next();
                        if (t.startTime == null || t.endTime == null
                                || e.startTime == null || e.endTime == null)
                            continue;

                        if (t.getDaysSpecOrEmpty().equals(e.getServiceRef()))
                            continue;

                        if (t.endTime.after(e.startTime)
                                && t.endTime.before(e.endTime)
                                || t.startTime.after(e.startTime)
                                && t.startTime.before(e.endTime)) {
                            found = true;
                            break;
                        }
                    }

                    // At level 4 the timer stays in the fourth column even if it overlaps there.
                    if (!found || level >= 4)
                        break;

                    m = (EventFinder) columns.get(level);
                    level++;
                }

                // Timers with beforeMinutes of 1 are put in no column.
                if (t.beforeMinutes == 1) {
                    continue;
                } else {
                    // For timers in the first two columns, the column at index level, the one
                    // right of the chosen column, is checked for an entry on the same service that
                    // overlaps the timer; on a hit the timer goes there instead.
                    if (level < 3) {
                        boolean foundOverlap = false;
                        for (int i = level + 1; i < 4; i++) {
                            foundOverlap = false;
                            EventFinder next = (EventFinder) columns
                                    .get(level);
                            for (Iterator m3Iterator = next.events.iterator(); m3Iterator
                                    .hasNext(); ) {
                                EpgEvent2 e = (EpgEvent2) m3Iterator.next();
                                if (t.startTime == null || t.endTime == null
                                        || e.startTime == null || e.endTime == null)
                                    continue;

                                if (!t.getDaysSpecOrEmpty().equals(e.getServiceRef()))
                                    continue;

                                if (t.endTime.after(e.startTime)
                                        && t.endTime
                                        .before(e.endTime)
                                        || t.startTime.after(e.startTime)
                                        && t.startTime.before(e.endTime)) {
                                    foundOverlap = true;
                                    break;

                                }
                            }

                            if (foundOverlap) {
                                m = (EventFinder) columns
                                        .get(level);
                                break;
                            }
                        }
                    }
                }

                // The timer is turned into an EpgEvent2 so onDraw can treat it like any other
                // entry.
                EpgEvent2 e = t.toTimerEntry();

                m.events.add(e);

            }

            // The shared list is cleared and refilled only after all columns are built; readers
            // iterating it hold a snapshot.
            timers.clear();
            timers.addAll(columns);

        }
    }

    /**
     * Builds all drawing state and starts the first load. Order matters: channelWidth and
     * headerHeight must be set before updateScreenMetrics and the two Rects, fonts and colours
     * before the paints are copied, and currentDate before refreshData.
     */
    public final void initView(Date date, Bouquet bouquet) {

        TextPaint boldPaint;

        AppController.log("initializeView", false, false, false);

        // Legacy versions default to font mode 8 and row size 0, others to font mode 2 and row
        // size 1.
        int timelineHeightDefaultValue = 2;
        if (AppController.getInstanceWithContext(getContext()).isLegacyVersion())
            timelineHeightDefaultValue = 8;

        int heightDefaultValue = 1;
        if (AppController.getInstanceWithContext(getContext()).isLegacyVersion())
            heightDefaultValue = 0;

        Context ctx = context;

        if (AppController.getInstanceWithContext(ctx).shouldUseHdIcon())
            useShortDate = true;
        else
            useShortDate = false;

        density = Resources.getSystem().getDisplayMetrics().scaledDensity;

        if (density == 1.0)
            density = 1.2f;

        // Base sizes in pixels; the font-mode getters fall back to them only for unknown modes.
        timeTextSize = (int) (10 * density);
        titleTextSize = (int) (12 * density);
        descTextSize = (int) (9 * density);

        fontMode = ProfilePreferences.getInstance().getIntValue(timelineHeightDefaultValue, "timeline_font");
        timelineHeight = ProfilePreferences.getInstance().getIntValue(heightDefaultValue, "timeline_height");

        showDescription = ProfilePreferences.getInstance().getBoolean2("timeline_desc",
                AppController.getInstanceWithContext(getContext()).isLegacyVersion());

        showTimers = ProfilePreferences.getInstance().getBoolean2("check_show_timerline", false);
        showMovies = ProfilePreferences.getInstance().getBoolean2(
                "check_show_movie", true);

        timeOffset = AppController.getTimeZoneDelta();

        // Wide picons: 275 px, or the stored picon width plus 55, at most 455, at most 275 until
        // "maxPiconWidthUpdated" is set, and at most a fifth of the window. Example: stored width
        // 300 with the flag set on a 1920 px window gives 355, and 300 / 1.7 = 176 stays under row
        // height 178, so 355 is kept.
        if (AppController.getInstanceWithContext(ctx).isWidePicon()) {
            channelWidth = 275;
            long customChannelWidth = ProfilePreferences.getInstanceFor(ctx)
                    .getLong2("maxPiconWidth", 0L);
            if (customChannelWidth > 0) {
                channelWidth = (int) customChannelWidth + 55;
            }

            if (channelWidth > 455) {
                channelWidth = 455;
            }

            if (!ProfilePreferences.getInstanceFor(ctx)
                    .getBoolean2("maxPiconWidthUpdated", false)) {
                if (channelWidth > 275) {
                    channelWidth = 275;
                }
            }

            int maxChannelWidth = AppController.getInstanceWithContext(getContext()).getWindowWidth() / 5;
            if (channelWidth > maxChannelWidth)
                channelWidth = maxChannelWidth;

            itemHeight = getPiconSize(true);
            double channelWidthCheck = channelWidth - 55;

            // A column whose picon area would be wider than 1.7 times the row height is narrowed
            // to 55 + 1.7 * itemHeight.
            if (channelWidthCheck / 1.7 > itemHeight) {
                channelWidth = (int) (55 + (itemHeight * 1.7));
            }

            if (ProfilePreferences.getInstance().getBoolean2(
                    "check_usepicons", true) == false)
                channelWidth = maxChannelWidth;

        } else {
            // Normal layout: 80 dp, or the stored picon width plus 55, clamped to 165..275,
            // limited to 165 until "maxPiconWidthUpdated" is set, and at most a fifth of the
            // window; without picons the column takes that full fifth.
            channelWidth = AppController.dpToPx(80);
            long customChannelWidth = ProfilePreferences.getInstanceFor(ctx).getLong2(
                    "maxPiconWidth", 0L);
            if (customChannelWidth > 0) {
                channelWidth = (int) customChannelWidth + 55;
            }

            if (channelWidth > 275) {
                channelWidth = 275;
            }

            if (channelWidth < 165) {
                channelWidth = 165;
            }

            if (!ProfilePreferences.getInstanceFor(ctx).getBoolean2(
                    "maxPiconWidthUpdated", false)) {
                if (channelWidth > 165) {
                    channelWidth = 165;
                }
            }

            int maxChannelWidth = AppController.getInstanceWithContext(getContext()).getWindowWidth() / 5;
            if (channelWidth > maxChannelWidth)
                channelWidth = maxChannelWidth;

            itemHeight = getPiconSize(false);
            if (!ProfilePreferences.getInstance().getBoolean2("check_usepicons", true))
                channelWidth = maxChannelWidth;
        }

        // With the timer bar the header is 40 dp but at least 50 px, with the date 15 px from the
        // top in that case; without it the header is 24 dp with the date 10 dp above its bottom.
        if (showTimers) {
            headerHeight = AppController.dpToPx(40);
            dateTextY = headerHeight - AppController.dpToPx(30);
            if (headerHeight < 50) {
                headerHeight = 50;
                dateTextY = 15;
            }
        } else {
            headerHeight = (int) AppController.dpToPx(24);
            dateTextY = (int) (headerHeight - AppController.dpToPx(10));
        }

        // Channels are only built while the shared list is empty, so an existing list from an
        // earlier instance or bouquet is kept; null services are left out.
        if (channels.size() == 0) {
            ArrayList eventFinders = new ArrayList();

            if (bouquet != null) {
                bouquet.getServices();
                for (Iterator mIterator = bouquet.servicesWithoutMarker.iterator(); mIterator
                        .hasNext(); ) {
                    Service2 channnel = (Service2) mIterator
                            .next();
                    if (channnel != null) {
                        EventFinder m = new EventFinder(ctx, channnel.getServiceRef(),
                                channnel.path);

                        eventFinders.add(m);
                    }
                }
                channels.addAll(eventFinders);
            }
        }
        headerOffset = 30;
        iconSize = AppController.dpToPx(18);

        noEpgText = ctx.getResources().getString(R.string.no_epg_data);
        loadingText = ctx.getResources().getString(
                R.string.loading_data);
        // Dark themes, those whose id does not start with "light", switch on inverted text for
        // prime-time and in-progress boxes.
        selectedHighlight = !AppController.getInstanceWithContext(getContext()).getThemeId(getContext()).startsWith("light");
        backgroundColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_background);

        // Picon column background by "picon_background_timeline": 0 theme default, 1 light, any
        // other value dark. The same setting picks the name text colour further down.
        if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_timeline") == 0) {
            piconBackgroundColor = AppController.getInstanceWithContext(getContext()).getColor2(
                    R.attr.color_timeline_background_picon_default);
        } else if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_timeline") == 1) {
            piconBackgroundColor = AppController.getInstanceWithContext(getContext()).getColor2(
                    R.attr.color_timeline_background_picon_light);
        } else {
            piconBackgroundColor = AppController.getInstanceWithContext(getContext()).getColor2(
                    R.attr.color_timeline_background_picon_dark);
        }

        toolbarColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_secondtoolbar);
        actionbarTextColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.colorActionbarText);
        drawColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_draw);
        dividerColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_divider);

        linesColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_lines);
        recordColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_record);
        favColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_fav);
        selectedColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_selected);
        currentColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_current);
        primeColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_prime);
        invertedTextColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_inverted_text);
        pastColor = AppController.getInstanceWithContext(getContext()).getColor2(R.attr.color_timeline_past);

        DatabaseHelper.cachedList = null;

        showPicons = (ProfilePreferences.getInstance().getBoolean2(
                "check_usepicons", true));

        // Registers this instance with AppController, so the last view initialized is the one
        // reached through it.
        AppController.getInstanceWithContext(ctx).timelineView = this;

        // The value returned by getColor2 for each icon attribute is passed to decodeResource as a
        // drawable resource id.
        timerBitmap = BitmapFactory
                .decodeResource(getResources(), AppController.getInstanceWithContext(ctx).getColor2(
                        R.attr.icon_timeline_timer));

        justPlayBitmap = BitmapFactory
                .decodeResource(getResources(), AppController.getInstanceWithContext(ctx).getColor2(
                        R.attr.icon_timeline_timer_justplay));

        offlineBitmap = BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext(ctx).getColor2(
                        R.attr.icon_timeline_timer_offline));

        movieBitmap = BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext(ctx).getColor2(
                        R.attr.icon_timeline_movie));

        selectedMovieBitmap = BitmapFactory.decodeResource(getResources(),
                AppController.getInstanceWithContext(ctx).getColor2(
                        R.attr.icon_timeline_movie_selected));

        regularFont = ResourcesCompat.getFont(ctx, R.font.roboto_medium);
        boldFont = ResourcesCompat.getFont(ctx, R.font.roboto_bold);

        updateScreenMetrics();

        channelRect = new Rect(0, headerHeight, channelWidth, screenHeight);
        headerRect = new Rect(0, 0, viewWidth, headerHeight);

        nowDate = Calendar.getInstance(AppController.loadTimeZone());

        viewDate = Calendar.getInstance(AppController.loadTimeZone());
        viewDate.setTime(date);

        currentDate = Calendar.getInstance(AppController.loadTimeZone());
        currentDate.setTime(date);
        // Each TextPaint copies the shared paint's current colour, size and typeface, so the
        // setters before every copy decide its look. selectedDescPaint repeats descPaint with
        // invertedTextColor, and selectedTitlePaint repeats titlePaint's size and typeface with
        // that colour.
        paint.setColor(this.drawColor);
        paint.setAntiAlias(true);

        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());
        titlePaint = new TextPaint(paint);
        titlePaint.setAntiAlias(true);

        paint.setTextSize(timeTextSize);
        paint.setTypeface(boldFont);
        boldPaint = new TextPaint(paint);
        boldPaint.setAntiAlias(true);

        paint.setTextSize(15 * density);
        paint.setTypeface(regularFont);
        placeholderPaint = new TextPaint(paint);
        placeholderPaint.setAntiAlias(true);

        paint.setTypeface(regularFont);
        paint.setTextSize(getDescTextSize());
        descPaint = new TextPaint(paint);
        descPaint.setAntiAlias(true);

        paint.setColor(invertedTextColor);
        selectedDescPaint = new TextPaint(paint);
        selectedDescPaint.setAntiAlias(true);

        paint.setTextSize(timeTextSize);
        paint.setTypeface(boldFont);

        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());
        selectedTitlePaint = new TextPaint(paint);
        selectedTitlePaint.setAntiAlias(true);
        paint.setColor(this.drawColor);

        int color;

        // Name text colour matches the column background: the default background uses drawColor;
        // the light one uses invertedTextColor in dark themes; the dark one uses invertedTextColor
        // only in light themes.
        if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_timeline") == 0) {
            color = this.drawColor;
        } else if (ProfilePreferences.getInstance().getIntValue(0, "picon_background_timeline") == 1) {
            if (selectedHighlight) {
                color = invertedTextColor;
            } else {
                color = this.drawColor;
            }
        } else {
            if (selectedHighlight) {
                color = this.drawColor;
            } else {
                color = invertedTextColor;
            }
        }

        placeholderPaint.setColor(color);

        gestureDetector = new GestureDetectorCompat(ctx, gestureListener);

        scroller = new OverScroller(ctx);

        // The stored prime time is a millisecond timestamp from which only hour and minute in the
        // app time zone are used, e.g. 20:00 gives 1200.
        long primeTime = ProfilePreferences.getInstanceFor(ctx).getLong2("prime_time",
                0L);

        if (primeTime > 0) {
            Calendar c = new GregorianCalendar(AppController.loadTimeZone());
            c.setTimeInMillis(primeTime);

            primeTimeMinutes = (c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE);
        }

        // Depends on viewWidth from updateScreenMetrics and the channelWidth chosen above.
        visibleMinutes = ((viewWidth - channelWidth) / 12);
        refreshData();
    }

    /**
     * Load the necessary events
     */
    public final void refreshData() {
        // Starts the same load as onDraw but without asking needsSync; while refreshing is set
        // nothing new starts, and the view is redrawn in either case.
        if (!refreshing) {
            refreshing = true;
            lastSyncTime = currentDate.getTimeInMillis();
            AppController.log("refreshData() " + currentDate.getTime(), false, false, false);
            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new EpgLoadTask(this,
                    getContext(), selectedBouquet, currentDate, this.getShiftY(),
                    this.getScreenHeight());
            loadTask.executeOnExecutor(AppController.getInstanceWithContext(getContext()).getThreadPool(0),
                    new Void[0]);
        }

        invalidate();
    }

    /**
     * Baseline of the header date and time labels, replaced in initView by a value from the header
     * height.
     */
    public static int dateTextY = 40 - 15;

    /**
     * Fling positions are the negated scrollX and shiftY: minX and minY are the start values, x is
     * unbounded, y runs from 0 to getLimitY with 500 px vertical overscroll. Removing pending
     * callbacks before posting keeps a single flingRunnable queued.
     */
    public static void flingView(final DreamTimelineView view, int velX, int velY) {
        view.scroller.forceFinished(true);
        final int limitY = view.getLimitY();
        final int minX = Float.valueOf(view.scrollX).intValue() * -1;

        final int minY = Float.valueOf(shiftY).intValue() * -1;

        view.scroller.fling(minX, minY, velX, velY, Integer.MIN_VALUE,
                Integer.MAX_VALUE, 0, limitY, 0, 500);
        ViewCompat.postInvalidateOnAnimation(view);

        TaskRunnable flingRunnable = view.flingRunnable;
        view.removeCallbacks(flingRunnable);
        view.post(flingRunnable);
    }

    /**
     * Dispatches a tap or long press by area: header taps do nothing, the channel column runs the
     * configured channel action, and the event area selects the event under the finger and then
     * follows "eventpopup_click".
     */
    public static void clickHandler(final DreamTimelineView view, float x, float y, boolean longPress,
                                    boolean showFull) {
        if (y < DreamTimelineView.headerHeight) {
            // clicks on the header are ignored
        } else if (x < DreamTimelineView.channelWidth) {
            // Row under the finger. Example: y 400, header 50, shiftY -234, itemHeight 117 give
            // (400 - 50 + 234) / 117 = 4.99, so row 4. Indexes outside channels are ignored.
            int index = (int) ((y - DreamTimelineView.headerHeight - DreamTimelineView.shiftY) / DreamTimelineView.itemHeight);
            if (channels.size() > index && index >= 0) {
                EventFinder item = (EventFinder) channels.get(index);

                Context c = view.context;

                String channelAction;

                // Short press defaults to action "1" and long press to "2": 1 opens the
                // single-service view, 2 queues a high-priority ZapTask, 3 starts playback;
                // channels findChannel cannot resolve do nothing.
                if (longPress)
                    channelAction = ProfilePreferences.getInstanceFor(c)
                            .getString2("picon_long_click", "2");
                else
                    channelAction = ProfilePreferences.getInstanceFor(c)
                            .getString2("picon_short_click", "1");

                if ("1".equals(channelAction)) {
                    Service2 channel = AppController.getInstanceWithContext(c).findChannel(
                            null, item.channelKey);
                    if (channel != null)
                        AppController.getInstanceWithContext(c).runDeferred(channel,
                                "SHOW_SINGLE_VIEW_SERVICE");
                } else if ("2".equals(channelAction)) {
                    Service2 channel = AppController.getInstanceWithContext(c).findChannel(
                            null, item.channelKey);
                    if (channel != null)
                        TaskManager.getInstanceForActivity(AppController.getInstanceWithContext(c).getActivity()).addTask(new ZapTask("Zap to " + channel.path,
                                TaskPriority.HIGH, channel));
                } else if ("3".equals(channelAction)) {
                    Service2 channel = AppController.getInstanceWithContext(c).findChannel(
                            null, item.channelKey);
                    if (channel != null)
                        AppController.getInstanceWithContext(c).startPlayback(channel,
                                AppController.getInstanceWithContext(c).getActivity());
                }
            }
        } else {
            // search corresponding event
            EpgEvent2 old = view.selectedEvent;

            int index = (int) ((y - DreamTimelineView.headerHeight - DreamTimelineView.shiftY) / DreamTimelineView.itemHeight);
            if (channels.size() > index && index >= 0) {
                EventFinder item = (EventFinder) channels.get(index);

                // Time under the finger: the left edge time computed as in onDraw plus (x -
                // channelWidth) / 12 minutes rounded. Example: x 525 with a 165 px column is 30
                // minutes after the left edge.
                Date start = new Date();
                start.setTime(view.viewDate.getTimeInMillis()
                        + Math.round(view.scrollX) * -1 / 12 * 60 * 1000);

                start = DateUtils.addToDate(start, Calendar.MINUTE,
                        Math.round((x - DreamTimelineView.channelWidth) / 12.0F));

                view.selectedEvent = item.findEventAt(view.timeOffset, start);

                Context ctx = view.context;

                // Preference "eventpopup_click", default 1: 0 shows EventPopupDialog, 1 opens the
                // detail view, 2 prepares the contextual menu.
                int value = ProfilePreferences.getInstance().getIntValue(1,
                        "eventpopup_click");

                // Only a newly selected event opens a view or menu; tapping the selected event
                // again in mode 2 clears the selection instead.
                if (view.selectedEvent != null && !view.selectedEvent.isSameEvent(old)) {
                    if (showFull) {
                        AppController.getInstanceWithContext(ctx).runDeferred(view.selectedEvent,
                                "SHOW_DETAILVIEW");
                    } else {
                        ActionMode actionMode = view.actionMode;
                        if (actionMode == null) {
                            if (value == 2) {
                                EpgEvent2 event = view.selectedEvent;
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                                AppController.log("Showing contextual actionbar for event: " + event.getTitle(),
                                        false, false, false);
                                view.setActivated(true);
                                selectedView = view;
                                if (view.actionMode == null) {
                                    AppController.getInstanceWithContext(ctx).getActivity();
                                }
                                ContextMenuHelper.prepareEventMenu(view, event, view.getContextualMenuObject(),
                                        view.getContext(), null);
                            }
                        } else if (value == 2) {
                            ContextMenuHelper.prepareEventMenu(view, view.selectedEvent, view.getContextualMenuObject(),
                                    view.getContext(), null);
                        }
                    }
                } else {
                    if (view.selectedEvent != null && view.selectedEvent.isSameEvent(old)
                            && value == 2)
                        view.clearSelection();
                }

                EpgEvent2 event = view.selectedEvent;
                // Every tap that leaves an event selected shows the help tip first. Any exception
                // from showing the dialog is caught and ignored, so no dialog appears then.
                if (event != null && !showFull) {
                    AppController.getInstanceWithContext(view.getContext()).showHelpTip(
                            AppController.getInstanceWithContext(ctx).getActivity());
                    if (value == 0) {
                        EventPopupDialog alert = new EventPopupDialog();
                        alert.event = event;

                        try {
                            alert.show(AppController.getInstanceWithContext(ctx).getActivity().getFragmentManager(),
                                    "fragment_event_dialog");
                        } catch (Exception ex) {
                        }
                    } else if (value == 1) {
                        // Show details of this event
                        AppController.getInstanceWithContext(ctx).runDeferred(event,
                                "SHOW_DETAILVIEW");
                    }
                }
            }

            view.invalidate();
        }
    }

    /**
     * Largest upward scroll: all rows minus the space below the header, plus three rows. Example:
     * 40 rows of 117 px, screen 1000, header 50 give 4680 - 950 + 351 = 4081 px.
     */
    private int getLimitY() {
        int limit = itemHeight * 3;

        return (channels.size() * itemHeight - (screenHeight - headerHeight)) + limit;
    }

    public final TaskRunnable flingRunnable = new TaskRunnable(this, 19);

    public ActionMode actionMode;

    public String lastDateString;

    public int getVisibleMinutes() {
        return visibleMinutes;
    }

    /**
     * constructor of view. It initializes the view and starts loading the data
     */

    public DreamTimelineView(Context context, AttributeSet attrs) {
        super(context);

        new TimelineActionCallback(this);

        if (!isInEditMode()) {
            this.context = context;
            // With no earlier date, the view opens with now in the middle of the event area.
            // Example: window 1920 and channelWidth 145 move viewDate back (1775 / 2) / 12 = 73
            // minutes. A static currentDate left by an earlier instance replaces this, so a
            // recreated view keeps its position.
            viewDate = Calendar.getInstance();
            viewDate.add(Calendar.MINUTE, -((AppController.getInstanceWithContext(context)
                    .getWindowWidth() - channelWidth) / 2) / 12);

            if (currentDate != null)
                this.viewDate = (Calendar) currentDate.clone();

            // Without a selected bouquet the first known bouquet is used; with none the channel
            // list stays empty.
            if (selectedBouquet == null
                    && AppController.getInstanceWithContext(context).getBouquets().size() > 0) {
                selectedBouquet = (Bouquet) AppController.getInstanceWithContext(context)
                        .getBouquets().get(0);
            }
            this.scrollX = 0;
            this.initView(this.viewDate.getTime(), selectedBouquet);
        }
    }

    public float getShiftY() {
        return shiftY;
    }

    public Bouquet getSelectedBouquet() {
        return selectedBouquet;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public EpgEvent2 getSelectedEvent() {
        return selectedEvent;
    }

    /**
     * Returns null when no action mode is open; clickHandler passes the result to
     * ContextMenuHelper.prepareEventMenu.
     */
    public Menu getContextualMenuObject() {
        if (actionMode != null)
            return actionMode.getMenu();
        else
            return null;
    }

}
