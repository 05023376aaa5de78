/*
 * Shows the EPG timeline screen around the DreamTimelineView held by AppController. onCreateView
 * inflates the layout and takes that shared view. It then wires the twenty day buttons, the
 * navigation buttons and the floating date shortcuts, and may start a one-minute refresh timer.
 * onResume reinitialises the view when the bouquet id changes, and recentres it on the current
 * time on first show or when its now-date is stale; otherwise it only reloads the data.
 * onDestroyView unregisters the fragment, cancels a running load task and stops the timer.
 */
package epg.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.g_2;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dvbc.tv.player.R;

import app.database.DatabaseHelper;
import app.ui.ActivityTimerTask;
import app.ui.PropertyChangeBase;
import app.ui.ProfilePreferences;
import app.epg.single.EpgSingleFragment2;
import app.epg.loader.DayButtonClickListener;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.logging.Logger2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public final class TimelineFragment extends DreamFragment implements PropertyChangeListener {
    public View fragmentView;
    public Bouquet lastSelectedChannel;
    public DreamTimelineView timelineView;
    public Timer refreshTimer = null;
    /**
     * Reference day for the day-button highlight. refreshDayButtons truncates it to midnight in
     * place, and updateView replaces it with the current time.
     */
    public Calendar today = Calendar.getInstance(AppController.loadTimeZone());
    /**
     * Refilled by refreshDayButtons with buttonDay1 to buttonDay20; a button's list position is
     * its day offset from today.
     */
    public final ArrayList dayButtons = new ArrayList<>();
    /**
     * Makes the first onResume recentre on the current time even when the now-date is fresh.
     */
    public boolean shownOnce = false;

    /**
     * Runs two passes, each only when timelineView is set. The first wires and labels the buttons;
     * the second highlights the one matching the view's current date. The second pass relies on
     * dayButtons having been filled by the first.
     */
    public final void refreshDayButtons() {
        if (this.timelineView != null) {
            ((ImageButton) this.fragmentView.findViewById(R.id.imageButtonBqs)).setOnClickListener(new NavButtonClickListener(this, 0));
            ((ImageButton) this.fragmentView.findViewById(R.id.imageButtonCalendar)).setOnClickListener(new NavButtonClickListener(this, 1));
            // Field 7 is Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday). The label list
            // must hold at least 20 entries, one per button, or values.get fails.
            int todayPos = this.today.get(7);
            List<String> values = DatabaseHelper.getDayLabels(todayPos);
            Button buttonDay1 = (Button) this.fragmentView.findViewById(R.id.buttonDay1);
            Button buttonDay2 = (Button) this.fragmentView.findViewById(R.id.buttonDay2);
            Button buttonDay3 = (Button) this.fragmentView.findViewById(R.id.buttonDay3);
            Button buttonDay4 = (Button) this.fragmentView.findViewById(R.id.buttonDay4);
            Button buttonDay5 = (Button) this.fragmentView.findViewById(R.id.buttonDay5);
            Button buttonDay6 = (Button) this.fragmentView.findViewById(R.id.buttonDay6);
            Button buttonDay7 = (Button) this.fragmentView.findViewById(R.id.buttonDay7);
            Button buttonDay8 = (Button) this.fragmentView.findViewById(R.id.buttonDay8);
            Button buttonDay9 = (Button) this.fragmentView.findViewById(R.id.buttonDay9);
            Button buttonDay10 = (Button) this.fragmentView.findViewById(R.id.buttonDay10);
            Button buttonDay11 = (Button) this.fragmentView.findViewById(R.id.buttonDay11);
            Button buttonDay12 = (Button) this.fragmentView.findViewById(R.id.buttonDay12);
            Button buttonDay13 = (Button) this.fragmentView.findViewById(R.id.buttonDay13);
            Button buttonDay14 = (Button) this.fragmentView.findViewById(R.id.buttonDay14);
            Button buttonDay15 = (Button) this.fragmentView.findViewById(R.id.buttonDay15);
            Button buttonDay16 = (Button) this.fragmentView.findViewById(R.id.buttonDay16);
            Button buttonDay17 = (Button) this.fragmentView.findViewById(R.id.buttonDay17);
            Button buttonDay18 = (Button) this.fragmentView.findViewById(R.id.buttonDay18);
            Button buttonDay19 = (Button) this.fragmentView.findViewById(R.id.buttonDay19);
            Button buttonDay20 = (Button) this.fragmentView.findViewById(R.id.buttonDay20);
            this.dayButtons.clear();
            this.dayButtons.add(buttonDay1);
            this.dayButtons.add(buttonDay2);
            this.dayButtons.add(buttonDay3);
            this.dayButtons.add(buttonDay4);
            this.dayButtons.add(buttonDay5);
            this.dayButtons.add(buttonDay6);
            this.dayButtons.add(buttonDay7);
            this.dayButtons.add(buttonDay8);
            this.dayButtons.add(buttonDay9);
            this.dayButtons.add(buttonDay10);
            this.dayButtons.add(buttonDay11);
            this.dayButtons.add(buttonDay12);
            this.dayButtons.add(buttonDay13);
            this.dayButtons.add(buttonDay14);
            this.dayButtons.add(buttonDay15);
            this.dayButtons.add(buttonDay16);
            this.dayButtons.add(buttonDay17);
            this.dayButtons.add(buttonDay18);
            this.dayButtons.add(buttonDay19);
            this.dayButtons.add(buttonDay20);
            int counter = 0;
            for (Iterator it = this.dayButtons.iterator(); it.hasNext(); ) {
                Button dayButton = (Button) it.next();
                dayButton.setText(values.get(counter));
                // Each listener gets the button's index, 0 to 19, as its day offset.
                dayButton.setOnClickListener(new DayButtonClickListener(counter, 1, this));
                counter++;
            }
            int wW = AppController.getInstanceWithContext(null).getWindowWidth();
            // Buttons are widened only if 22 slots of 48 dp fit in the window. Example: if 48 dp
            // is 72 px and the window is 1920 px, 1584 < 1920, so each button gets 1920 / 22 = 87
            // px. Otherwise the layout widths stay unchanged.
            if (AppController.dpToPx(40 + 8) * 22 < wW) {
                int itemWidth = wW / 22;
                Iterator it2 = this.dayButtons.iterator();
                while (it2.hasNext()) {
                    ((Button) it2.next()).getLayoutParams().width = itemWidth;
                }
            }
        }
        if (this.timelineView != null) {
            Calendar currentDate = this.timelineView.getCurrentDate();
            AppController.log("Update selected button: " + currentDate.getTime(), false, false, false);
            // Fields 11 to 14 are hour of day, minute, second and millisecond. Zeroing them on
            // both calendars leaves a gap of whole days, except across a clock change.
            this.today.set(11, 0);
            this.today.set(12, 0);
            this.today.set(13, 0);
            this.today.set(14, 0);
            currentDate.set(11, 0);
            currentDate.set(12, 0);
            currentDate.set(13, 0);
            currentDate.set(14, 0);
            AppController.log("todayDate " + this.today.getTime() + " currentDate " + currentDate.getTime(), false, false, false);
            // The extra hour absorbs a 23-hour day before the division truncates toward zero. Two
            // days ahead gives 49 h / 24 = 2, and 23 h + 1 h gives 1. One day earlier gives −23 h
            // / 24 = 0, and offsets of 20 or more match no button.
            int daysToCurrent = (int) ((currentDate.getTimeInMillis() + 3600000 - this.today.getTimeInMillis()) / 86400000);
            // A positive gap that still truncated to 0 is counted as the next day.
            if (daysToCurrent == 0 && currentDate.getTimeInMillis() - this.today.getTimeInMillis() > 0) {
                daysToCurrent = 1;
            }
            int i = 0;
            Iterator it3 = this.dayButtons.iterator();
            while (it3.hasNext()) {
                Button btn = (Button) it3.next();
                // Only the button whose index equals the offset gets the active colour; every
                // other button is reset, which clears an earlier highlight.
                if (i == daysToCurrent) {
                    btn.setTextColor(AppController.getInstanceWithContext(null).getColor2(R.attr.colorTimelineMenuActive));
                } else {
                    btn.setTextColor(AppController.getInstanceWithContext(null).getColor2(R.attr.colorTimelineMenu));
                }
                i++;
            }
        }
    }

    @Override // app.imports.DreamFragment
    public final void refreshContent() {
        if (this.timelineView != null) {
            this.timelineView.clearSelection();
        }
    }

    @Override // app.imports.DreamFragment
    public final View getRefreshContainer() {
        return this.fragmentView;
    }

    @Override // app.imports.DreamFragment
    public final EpgEvent2 getTimerEvent() {
        // Reads the selection from the timeline view held by AppController, the same one
        // onCreateView copies into timelineView.
        return AppController.getInstanceWithContext(null).timelineView.getSelectedEvent();
    }

    @Override // androidx.fragment.app.Fragment
    public final boolean onContextItemSelected(MenuItem item) {
        // Once the timeline view is set, context items are reported as unhandled; the super call
        // is reached only before onCreateView has run.
        if (this.timelineView != null) {
            return false;
        }
        return super.onContextItemSelected(item);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment with AppController; onDestroyView removes it again.
        AppController.getInstanceWithContext(null).addListenerUnique(this);
        // selectedBouquet is a static field of DreamTimelineView, so this fragment's bouquet
        // becomes the one every timeline view sees.
        DreamTimelineView.selectedBouquet = getBouquet();
        this.fragmentView = inflater.inflate(R.layout.fragment_epg_timeline, container, false);
        // The shared timeline view from AppController is used, not one from the inflated layout.
        // refreshDayButtons does nothing until this is set.
        this.timelineView = AppController.getInstanceWithContext(null).timelineView;
        refreshDayButtons();
        if ((TableRow) this.fragmentView.findViewById(R.id.tableRowTitle) != null) {
            ((TableRow) this.fragmentView.findViewById(R.id.tableRowTitle)).setVisibility(View.VISIBLE);
        }
        if (ProfilePreferences.getInstance().getBoolean2("timeline_autorefresh", false)) {
            try {
                // A timer left from an earlier view is cancelled first, so only one keeps firing.
                // The task first runs 60 s after creation and then every 60 s on the Timer's
                // background thread.
                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                }
                this.refreshTimer = new Timer();
                this.refreshTimer.schedule(new ActivityTimerTask(this, 3), 60000, 60000);
            } catch (Exception e) {
                Logger2.logException(e, new StringBuilder("Timer exception: "), false, false, false);
            }
        }
        // Actions 0, 1 and 2 select FabDateClickListener's branches for the current time, overview
        // entry 1 and overview entry 2.
        this.fragmentView.findViewById(R.id.fab_cal_now).setOnClickListener(new FabDateClickListener(this, 0));
        this.fragmentView.findViewById(R.id.fab_cal_prime).setOnClickListener(new FabDateClickListener(this, 1));
        this.fragmentView.findViewById(R.id.fab_cal_prime_tomorrow).setOnClickListener(new FabDateClickListener(this, 2));
        // The menu is shown unless check_show_fab is false; a missing preference counts as true.
        if (ProfilePreferences.getInstance().getBoolean2("check_show_fab", true)) {
            this.fragmentView.findViewById(R.id.fab_menu).setVisibility(View.VISIBLE);
        } else {
            this.fragmentView.findViewById(R.id.fab_menu).setVisibility(View.GONE);
        }
        return this.fragmentView;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        // Unregistering first stops change events from reaching a fragment whose view is being
        // torn down.
        AppController.getInstanceWithContext(null).removePropertyChangeListener(this);
        if (this.timelineView != null) {
            try {
                // A load task that is not yet cancelled is cancelled with cancel(true). Exceptions
                // here and from the timer are swallowed, so super.onDestroyView is still reached.
                if (this.timelineView.loadTask != null) {
                    if (!this.timelineView.loadTask.isCancelled()) {
                        this.timelineView.getClass().toString();
                        this.timelineView.loadTask.cancel(true);
                    }
                }
            } catch (Exception e) {
            }
        }
        try {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        if (this.timelineView != null) {
            Bouquet selectedChannel = getBouquet();
            // The view is reinitialised only when no bouquet was remembered or its id differs from
            // getBouquet()'s. Reinitialising resets the vertical scroll to 0 and keeps the view's
            // current viewDate.
            if (this.lastSelectedChannel == null || !this.lastSelectedChannel.id.equals(selectedChannel.id)) {
                Bouquet selectedChannel2 = getBouquet();
                if (this.timelineView != null) {
                    DreamTimelineView.selectedBouquet = selectedChannel2;
                    DreamTimelineView.shiftY = 0.0f;
                    this.timelineView.initView(this.timelineView.viewDate.getTime(), selectedChannel2);
                }
            }
            this.lastSelectedChannel = getBouquet();
            int mode = PropertyChangeBase.INITIAL_STATE;
            // Refresh when the timeline's "now" is more than a minute old
            boolean doRefresh = this.timelineView.getNowDate() != null && g_2.c() - this.timelineView.getNowDate().getTimeInMillis() > 60000;
            // On first resume or a stale now-date, the day buttons are redrawn and the view is
            // recentred on the current time, returning before refreshData. Otherwise the data is
            // only reloaded.
            if (doRefresh || !this.shownOnce) {
                this.shownOnce = true;
                refreshDayButtons();
                DreamTimelineView view = this.timelineView;
                view.nowDate = Calendar.getInstance(AppController.loadTimeZone());
                Calendar calendar = view.nowDate;
                // Moves the current time back by half the event area, at 12 units per minute, the
                // same factor showDetailEpgView uses. Example: a 1920 px window with a 240 px
                // channel column gives (1680 / 2) / 12 = 70 minutes. calendar is nowDate itself,
                // so the stored now-date moves too.
                int timeDiff = ((AppController.getInstanceWithContext(view.context).getWindowWidth() - DreamTimelineView.channelWidth) / 2) / 12;
                calendar.add(12, -timeDiff);
                view.setCurrentDate(view.nowDate);
                return;
            }
            this.timelineView.refreshData();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override // java.beans.PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent evt) {
    }

    public final void abortOrCancel() {
    }

    @Override // app.imports.DreamFragment
    public final void showDetailEpgView(Activity activity, EpgEvent2 event, View view, String eventId) {
        super.showDetailEpgView(activity, event, view, eventId);
        // Acts only when the activity's layout contains a fragmentDetail container.
        if (activity.findViewById(R.id.fragmentDetail) != null) {
            DreamTimelineView timelineView = this.timelineView;
            if (event != null) {
                timelineView.selectedEvent = event;
                if (!(event.startTime == null || timelineView.viewDate == null)) {
                    // scrollX becomes minus the event's start offset from viewDate in rounded
                    // minutes, times 12. Example: a start 90 minutes after viewDate gives −1080.
                    // The event is selected even when either time is missing.
                    timelineView.scrollX = Math.round(((float) (event.startTime.getTime() - timelineView.viewDate.getTimeInMillis())) / 1000.0f / 60.0f);
                    timelineView.scrollX = -timelineView.scrollX;
                    timelineView.scrollX *= 12;
                    timelineView.invalidate();
                }
            }
        }
    }

    @Override // app.imports.DreamFragment
    public final void updateView() {
        // today is reset to the current time so the next highlight pass measures from the actual
        // day; refreshDayButtons truncates it to midnight again.
        this.today = Calendar.getInstance(AppController.loadTimeZone());
        if (this.timelineView != null) {
            this.timelineView.refreshData();
        }
        // REFRESH_FINISHED is posted after the reload call, with the string form of
        // EpgSingleFragment2.class as the first argument.
        AppController.getInstanceWithContext(null).runDeferred(EpgSingleFragment2.class.toString(), "REFRESH_FINISHED");
    }
}
