/*
 * Full-screen timeline guide that hosts a DreamTimelineTVView with a button menu over it.
 * AppController property events drive it: timer, picon and EPG events are posted to the UI thread,
 * menu and help events toggle layouts, and a bouquet choice restarts the activity with the new
 * bouquet stored in a static field of the view. Key presses are routed between the open menu, the
 * details overlay and the timeline view. The listener registration and refresh timer set up in
 * onCreate are undone in onDestroy.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.dialog.BasePlayerActivity;
import app.epg2.AppController;
import app.ui.ActivityFocusListener;
import app.ui.ActivityTimerTask;
import app.ui.FragmentNavigator;
import app.ui.MenuTouchListener;
import app.ui.ProfilePreferences;
import app.ui.TimelineClickListener;
import app.ui.TimelineRunnable;
import app.ui.TvHelper;

import de.zenrotec.dvbc.tv.player.R;

import app.logging.Logger2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Timer;

public class TimelineActivity extends Activity implements PropertyChangeListener {

    /**
     * Created in onCreate and set to null in onDestroy or on a bouquet change. Every event branch
     * checks it, so events arriving after teardown are ignored.
     */
    public DreamTimelineTVView timelineView;
    /**
     * Created only when timeline_autorefresh is on, and cancelled in onDestroy.
     */
    public Timer refreshTimer;
    /**
     * True while the menu layout is shown. onKeyDown uses it to choose which key rules apply.
     */
    public boolean menuOpen = false;
    /**
     * While true, onKeyDown returns false for every key. In this class only the BOUQUET_SELECTED
     * branch clears it.
     */
    public boolean keysDisabled = false;

    public static final int UNSET = 0;

    /**
     * Holds the seven menu button ids, filled in onCreate. Opening the menu makes only these
     * buttons focusable, and only these are restyled.
     */
    public final ArrayList<Integer> menuButtonIds = new ArrayList<>();

    @Override
    public void propertyChange(final PropertyChangeEvent arg0) {

        if (timelineView != null && ("TIMER_DATA_AVAILABLE".equals(arg0.getPropertyName())
                || "TIMER_REMOVED".equals(arg0.getPropertyName())
                || "TIMER_STATE_CHANGED".equals(arg0.getPropertyName())
                || "TIMER_CONTENT_CHANGED".equals(arg0.getPropertyName()))) {
            // The view work is posted with runOnUiThread, so it runs on the UI thread whatever
            // thread fired the event.
            runOnUiThread(new TimelineRunnable(this, 0));
        } else if (timelineView != null && "PICON_DOWNLOADED".equals(arg0.getPropertyName())) {
            runOnUiThread(new TimelineRunnable(this, 1));
        } else if (timelineView != null && "EPG_SINGLE_DATA_AVAILABLE".equals(arg0.getPropertyName())) {
            runOnUiThread(new android.support.v4.media.m_2(this, arg0, 9));
        } else if (timelineView != null && "TIMELINE_SETTINGS_CHANGED".equals(arg0.getPropertyName())) {
            runOnUiThread(new TimelineRunnable(this, 2));
        } else if (timelineView != null && "TIMELINE_MENU_HELP".equals(arg0.getPropertyName())) {
            // The help and menu branches change views directly without posting them to the UI
            // thread, so they rely on the event being delivered on the UI thread.
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
        } else if (timelineView != null && "TIMELINE_MENU_HELP_HIDE".equals(arg0.getPropertyName())) {
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
        } else if (timelineView != null && "TIMELINE_ACTIVATE_MENU".equals(arg0.getPropertyName())) {
            // Opening the menu makes each listed button focusable and gives focus to the bouquet
            // button before restyling. That order lets updateMenuButtons find the bouquet button
            // focused and turn it yellow.
            menuOpen = true;
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);

            for (Integer id : menuButtonIds) {
                findViewById(id).setFocusable(true);
            }

            findViewById(R.id.buttonBq).requestFocus();
            updateMenuButtons(false);
        } else if (timelineView != null && "BOUQUET_SELECTED".equals(arg0.getPropertyName())) {
            // A null new value only re-enables keys. A bouquet name is looked up and stored in the
            // view's static selectedBouquet. A fresh TimelineActivity is then started, and its
            // onCreate reads that field before this instance finishes.
            if (arg0.getNewValue() != null) {
                DreamTimelineTVView.selectedBouquet = AppController.getInstanceWithContext(this).getBouquetByName((String) arg0.getNewValue());
                // The view is set to null first, so any event reaching this instance before finish
                // is ignored.
                timelineView = null;
                Intent i = new Intent(this, TimelineActivity.class);
                startActivity(i);
                finish();
            }
            keysDisabled = false;
        }

    }

    /**
     * Attaches the context to the activity
     */
    @Override
    public void attachBaseContext(Context newBase) {
        try {
            // The language is applied to the base context first, and the large font scaling is
            // applied on top of that result.
            super.attachBaseContext(AppController.applyLargeFont(AppController.applyLanguage(newBase)));
        } catch (Exception e) {
            // Be fail-safe
        }
    }

    /**
     * Yellow text marks the selected button and white the others. The focus listener is attached
     * only on a call that finds none set, so repeated styling never stacks listeners.
     */
    public void styleMenuButton(Button b, boolean selected) {
        if (selected)
            b.setTextColor(getResources().getColor(R.color.yellow));
        else
            b.setTextColor(getResources().getColor(R.color.white));

        if (b.getOnFocusChangeListener() == null)
            b.setOnFocusChangeListener(new ActivityFocusListener(this, 1));
    }

    /**
     * With reset true every button goes white. Otherwise each button is yellow exactly when it
     * holds focus. Any exception, such as a listed id with no button in the layout, is logged
     * instead of thrown.
     */
    public void updateMenuButtons(final boolean reset) {
        try {
            if (reset) {
                for (Integer id : menuButtonIds) {
                    Button b = findViewById(id);
                    styleMenuButton(b, false);
                }
            } else {
                for (Integer id : menuButtonIds) {
                    Button b = findViewById(id);
                    styleMenuButton(b, b.isFocused());
                }
            }
        } catch (Exception e) {
            AppController.logException("Error in updateMenuButtonState", e);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All seven buttons must be listed here, since focus toggling and restyling only reach
        // listed ids.
        menuButtonIds.add(R.id.buttonClose);
        menuButtonIds.add(R.id.buttonBq);
        menuButtonIds.add(R.id.buttonPrime);
        menuButtonIds.add(R.id.buttonSettings);
        menuButtonIds.add(R.id.buttonNow);
        menuButtonIds.add(R.id.buttonMinusDay);
        menuButtonIds.add(R.id.buttonPlusDay);

        AppController.getInstanceWithContext(this).hideSystemUi(TimelineActivity.this);

        // Register as listener
        AppController.getInstanceWithContext(this).addListenerUnique(this);

        // The view's static parent reference is set before the view is built and cleared again in
        // onDestroy.
        DreamTimelineTVView.setParentActivity(this);
        DreamTimelineTVView.transparentMode = false;

        // Set theme
        TvHelper.getInstance(this).applyTheme(this);
        // The layout must be set before the view is added to mainLayout and before any
        // findViewById below.
        setContentView(R.layout.activity_timeline);
        // The timeline fills the main layout, as the player's timeline overlay does.
        timelineView = new DreamTimelineTVView(this, null);
        ((RelativeLayout) findViewById(R.id.mainLayout)).addView(timelineView);

        // With auto refresh on, the timer first fires one minute after start and then every minute
        // (60 000 ms). The cancel drops any earlier timer held by this instance.
        if (ProfilePreferences.getInstance().getBoolean2("timeline_autorefresh", true)) {
            try {
                // Periodic auto refresh task
                if (refreshTimer != null)
                    refreshTimer.cancel();

                refreshTimer = new Timer();
                ActivityTimerTask timerTaskRefresh = new ActivityTimerTask(this, 2);
                refreshTimer.schedule(timerTaskRefresh, 1 * 60 * 1000, 1 * 60 * 1000);

            } catch (Exception e) {
                Logger2.logException(e, new StringBuilder("Timer exception: "), false, false, false);
            }
        }
        // Button wiring and help panel setup share one try block, so an exception at any step
        // skips the steps after it.
        try {
            if (DreamTimelineTVView.selectedBouquet != null) {
                ((Button) findViewById(R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.title);
            }

            findViewById(R.id.layoutTimelineHelp).setOnTouchListener(new MenuTouchListener(this, 1));

            // TimelineClickListener modes 0 to 6 go to the bouquet, close, prime, now, minus day,
            // plus day and settings buttons in that order.
            findViewById(R.id.buttonBq).setOnClickListener(new TimelineClickListener(this, 0));

            findViewById(R.id.buttonClose).setOnClickListener(new TimelineClickListener(this, 1));

            findViewById(R.id.buttonPrime).setOnClickListener(new TimelineClickListener(this, 2));

            findViewById(R.id.buttonNow).setOnClickListener(new TimelineClickListener(this, 3));

            findViewById(R.id.buttonMinusDay).setOnClickListener(new TimelineClickListener(this, 4));

            findViewById(R.id.buttonPlusDay).setOnClickListener(new TimelineClickListener(this, 5));

            findViewById(R.id.buttonSettings).setOnClickListener(new TimelineClickListener(this, 6));

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.layoutTimelineHelp).getLayoutParams();

            // The help panel's top margin is 15 when timeline_border is nonzero and 3 when it is
            // zero. In the zero case the panel also gets the themed picon background below;
            // otherwise its background is removed.
            int margin = ProfilePreferences.getInstance().getIntValue(50, "timeline_border") != 0 ? 15 : 3;
            layoutParams.topMargin = margin;

            findViewById(R.id.layoutTimelineHelp).setLayoutParams(layoutParams);
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
            if (ProfilePreferences.getInstance().getIntValue(50, "timeline_border") == 0)
                findViewById(R.id.layoutTimelineHelp).setBackground(AppController.getInstanceWithContext(this).getDrawableFromAttr(R.attr.color_timeline_background_picon_default));
            else {
                findViewById(R.id.layoutTimelineHelp).setBackground(null);
            }

        } catch (Exception e) {
        }

        if (timelineView != null) {
            // The view is initialized with its own current viewDate and the static selected
            // bouquet, which may still be null on first start.
            timelineView.initializeView(timelineView.viewDate.getTime(), DreamTimelineTVView.selectedBouquet, true);
        }
    }

    @Override
    public void onDestroy() {
        // The static parent and the view are cleared before the listener is removed, so events
        // still arriving in between find a null timelineView and are ignored.
        DreamTimelineTVView.setParentActivity(null);
        timelineView = null;
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
        } catch (Exception e) {
        }

        // Unregister to avoid memory leaks
        AppController.getInstanceWithContext(this).removePropertyChangeListener(this);
        super.onDestroy();
    }

    /**
     * Handle onKeyDown events.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // No key is handled while keysDisabled is set, not even back.
        if (keysDisabled)
            return false;

        // With the menu closed, DPAD_DOWN goes to hideMenu, which acts only if the menu layout is
        // visible, and handling of the key then continues.
        if (!menuOpen) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                hideMenu();
            }

            // MENU or GUIDE opens the menu through the deferred TIMELINE_ACTIVATE_MENU event,
            // which this activity handles itself in propertyChange. It returns false, so the key
            // is not marked as consumed.
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GUIDE)
            {

                AppController.getInstanceWithContext(this).runDeferred(null, "TIMELINE_ACTIVATE_MENU");

                return false;
            }

            // With no details overlay shown, the timeline view gets the key first. Media keys it
            // does not take open the full details overlay for the selected event, or with a null
            // event when the view is gone.
            if (!FragmentNavigator.detailsOverlayShown) {
                if (TVVideoActivity.handleTimelineKey(timelineView, keyCode))
                    return true;

                if (BasePlayerActivity.isMediaKey(keyCode)) {
                    DreamTimelineTVView.hasTouched = true;

                    FragmentNavigator.getInstance().showDetailsOverlayFull(this, findViewById(R.id.mainLayout).getId(), (timelineView != null ? timelineView.getSelectedEventWithNextEvent() : null), true, true, false,
                            false, null, false, false);
                    return true;
                }
            }

            // Back while the overlay is shown closes only the overlay, not the activity.
            if (FragmentNavigator.detailsOverlayShown && BasePlayerActivity.isBackKey(keyCode)) {
                DreamTimelineTVView.hasTouched = true;

                FragmentNavigator.getInstance().removeDetailsOverlay(this, findViewById(R.id.mainLayout).getId());
                return true;
            }


        } // !menuopen
        else {
            // With the menu open, DPAD_DOWN or back closes it and consumes the key. Every other
            // key returns false without reaching super.onKeyDown.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || BasePlayerActivity.isBackKey(keyCode)) {
                hideMenu();
                return true;
            }

            return false;
        }

        // Global key handling
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Acts only when the menu layout exists and is visible. It then hides the layout, resets all
     * button colors, clears menuOpen and gives focus back to the timeline view.
     */
    public void hideMenu() {
        if (findViewById(R.id.layoutTimelineMenu) != null) {
            if (findViewById(R.id.layoutTimelineMenu).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
                updateMenuButtons(true);
                menuOpen = false;
                if (timelineView != null)
                    timelineView.requestFocus();
            }
        }

    }
}
