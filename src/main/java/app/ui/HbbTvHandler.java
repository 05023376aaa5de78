/*
 * Drives an HbbTV page in a WebView. It sets the view up for one HbbtvEntry, turns remote-control
 * keys into JavaScript key scripts for the page, and shows a six-button on-screen bar. init must
 * run first, because it stores the activity, WebView, bar and session callback that every other
 * method uses; it checks the API level and a stored consent flag before setupWebView configures
 * the view and starts fetching the page URL. onKeyEvent and updateButtonColors share menuVisible,
 * selectedButton and the press counters, and every script reaches the page through executeJs.
 * Closing goes through handleClose, which may confirm first and ends in resetWebView notifying
 * hbbtvSession.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.support.v4.media.g_2;
import android.support.v4.media.Reminder;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import runner.DispatchRunnable;

import com.google.android.material.transition.platform.WebSettingsHelper;

import app.dialog.BasePlayerActivity;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.io.csv.LogWriter;
import app.model2.HbbtvEntry;

import de.zenrotec.dvbc.tv.player.R;

public final class HbbTvHandler {

    /**
     * Static, so the one-time hint toast appears once per process across all handler instances.
     */
    public static boolean HINT_SHOWN = false;

    /** Guards the "Really close HbbTV?" dialog against being shown more than once. */
    public boolean askReallyCloseDisplayed = false;
    /**
     * Kept in 0..5 by the clamped LEFT/RIGHT handling; updateButtonColors highlights the matching
     * button, and a media key release runs that button's script.
     */
    public int selectedButton = 0; // 0=red,1=green,2=yellow,3=blue,4=0,5=1
    /**
     * Every ACTION_UP zeroes upPressCount and backPressCount, so these pass 2 only through
     * repeated ACTION_DOWN events of a held key. exitPressCount survives releases and counts
     * separate back taps until an unhandled key resets it.
     */
    public int upPressCount, backPressCount, exitPressCount;
    public View buttonBar;
    public boolean menuVisible;
    /**
     * Time of the latest back ACTION_DOWN; 0 means no back press is pending, and every ACTION_UP
     * sets it back to 0.
     */
    public long lastBackPressTime;
    public Updatable hbbtvSession;
    public WebView webView;
    public Activity activity;
    public String pendingUrl = "";
    public String pageUrl;
    public boolean restrictNav;
    /** When set, an extra hint toast is shown before the page loads. */
    public boolean showExpiryHint;

    /**
     * Skips null and any text that trims to the literal "null", so " null " is dropped as well.
     */
    public static void logMessage(String msg) {
        if (msg != null && !msg.trim().equals("null")) {
            LogWriter.write(msg);
        }
    }

    /**
     * Confirms first when the ask_close_hbbtv preference is true (the default) and no confirmation
     * is up. The flag is set before the dialog is shown, so while it stays set a second close
     * request goes straight to resetWebView.
     */
    public final void handleClose() {
        if (ProfilePreferences.getInstanceFor(activity)
                .getBoolean2("ask_close_hbbtv", true) && !askReallyCloseDisplayed) {
            askReallyCloseDisplayed = true;
            MessageDialogFragment.showDialog(activity,
                    activity.getString(R.string.close),
                    activity.getString(R.string.ask_close_hbbtv_question),
                    activity.getString(R.string.ok),
                    activity.getString(R.string.cancel),
                    null, false, false,
                    new CoreWindow(this, 2));
        } else {
            resetWebView();
        }
    }

    /**
     * Loading about:blank replaces the HbbTV page, and the history is cleared afterwards so back
     * navigation cannot return to it; only then is the session callback told.
     */
    public final void resetWebView() {
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.clearHistory();
        hbbtvSession.update();
    }

    /** Handles remote keys and the on-screen red/green/yellow/blue button bar. */
    public final boolean onKeyEvent(KeyEvent event) {
        // Returning true consumes the key; false lets the caller handle it too. Digit and colour
        // keys return false while the bar is hidden, even though they were already sent to the
        // page.
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (BasePlayerActivity.isBackKey(keyCode)) {
                // The counters grow before the menu check, so closing the bar with back still
                // counts toward the three-press close.
                lastBackPressTime = AppUtils.nowMillis();
                backPressCount++;
                exitPressCount++;

                if (menuVisible) {
                    menuVisible = false;
                    buttonBar.setVisibility(View.GONE);
                    return true;
                }

                // Example with the bar hidden: three separate back taps give exitPressCount 1, 2
                // and 3. The first two send VK_BACK and the third clears all counters and calls
                // handleClose. Holding back also closes, because auto-repeat raises backPressCount
                // past 2 before any release.
                if (backPressCount > 2 || exitPressCount > 2) {
                    // repeated back presses → close
                    backPressCount = 0;
                    exitPressCount = 0;
                    lastBackPressTime = 0;
                    handleClose();
                } else {
                    executeJs("window.VK_BACK");
                }
                return true;
            }

            // UP is counted only while the bar is hidden. Because any release zeroes upPressCount,
            // the bar opens on the third ACTION_DOWN of a held UP key, with red preselected. With
            // the bar shown, UP reaches the final menuVisible branch and is swallowed.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && !menuVisible) {
                upPressCount++;
                if (upPressCount > 2) {
                    upPressCount = 0;
                    buttonBar.setVisibility(View.VISIBLE);
                    buttonBar.bringToFront();
                    buttonBar.requestFocus();
                    selectedButton = 0;
                    updateButtonColors();
                    menuVisible = true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && menuVisible) {
                // The selection stops at the ends instead of wrapping: LEFT at 0 and RIGHT at 5
                // only repaint.
                if (selectedButton > 0) selectedButton--;
                updateButtonColors();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && menuVisible) {
                if (selectedButton < 5) selectedButton++;
                updateButtonColors();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_0) {
                // Digit and colour keys always reach the page; when the bar is open, the same
                // press also closes it and is consumed.
                executeJs("window.VK_0");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_1) {
                executeJs("window.VK_1");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_2) {
                executeJs("window.VK_2");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_3) {
                executeJs("window.VK_3");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_4) {
                executeJs("window.VK_4");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_5) {
                executeJs("window.VK_5");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_6) {
                executeJs("window.VK_6");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_7) {
                executeJs("window.VK_7");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_8) {
                executeJs("window.VK_8");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_9) {
                executeJs("window.VK_9");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
                executeJs("window.VK_YELLOW");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
                executeJs("window.VK_RED");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE) {
                executeJs("window.VK_BLUE");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
                executeJs("window.VK_GREEN");
                if (menuVisible) { menuVisible = false; buttonBar.setVisibility(View.GONE); return true; }
            } else if (menuVisible) {
                // With the bar open any other key is swallowed; with it hidden, such a key breaks
                // every press sequence by zeroing all three counters.
                return true;
            } else {
                upPressCount = 0;
                backPressCount = 0;
                exitPressCount = 0;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            upPressCount = 0;
            backPressCount = 0;

            // back key held for more than two seconds → close
            if (BasePlayerActivity.isBackKey(keyCode) && lastBackPressTime != 0
                    && (AppUtils.nowMillis() - lastBackPressTime) / 1000 > 2) {
                // Reached when the elapsed time divided by 1000 is above 2 in whole seconds, so at
                // least 3000 ms after the latest back ACTION_DOWN: 2999 ms gives 2 and does not
                // close, while 3000 ms gives 3 and does.
                backPressCount = 0;
                exitPressCount = 0;
                lastBackPressTime = 0;
                handleClose();
            }
            // Cleared on every release, whether or not the close fired, so the next hold is timed
            // from a fresh press.
            lastBackPressTime = 0;

            if (BasePlayerActivity.isMediaKey(keyCode) && menuVisible) {
                // A media key release with the bar open acts as pressing the selected button: its
                // script runs, then the bar hides and the selection returns to red.
                if (selectedButton == 0) executeJs("window.VK_RED");
                else if (selectedButton == 1) executeJs("window.VK_GREEN");
                else if (selectedButton == 2) executeJs("window.VK_YELLOW");
                else if (selectedButton == 3) executeJs("window.VK_BLUE");
                else if (selectedButton == 4) executeJs("48");
                else if (selectedButton == 5) executeJs("49");

                menuVisible = false;
                buttonBar.setVisibility(View.GONE);
                selectedButton = 0;
                updateButtonColors();
                return true;
            }

            // Other releases are swallowed while the bar is open, matching the ACTION_DOWN
            // handling.
            if (menuVisible) return true;
        }
        return false;
    }

    /**
     * All fields are stored before any check, because both dialog callbacks receive this handler
     * and setupWebView reads these fields later.
     */
    public final void init(Updatable earlyCallback, HbbtvEntry entry, Activity activity, WebView wv, View buttonBar) {
        this.hbbtvSession = earlyCallback;
        this.activity = activity;
        this.webView = wv;
        this.buttonBar = buttonBar;
        this.pageUrl = entry.url;
        this.restrictNav = entry.restrictNav;
        this.showExpiryHint = entry.showExpiryHint;

        // HbbTV needs API 21 or newer; show an error otherwise.
        if (Build.VERSION.SDK_INT < 21) {
            MessageDialogFragment.showWithOptionalButtons(activity,
                    R.string.hbbtv_error_title, R.string.hbbtv_error_api,
                    R.string.close, null, null,
                    new CoreWindow(this, 0));
            // Returns before the consent check, so below API 21 the WebView is never configured.
            return;
        }

        // Ask for consent before loading HbbTV content.
        if (!ProfilePreferences.getInstanceFor(activity)
                .getBoolean2("hbbtv_consent", false)) {
            // Without stored consent, nothing loads here; loading then depends on the Reminder
            // callback attached to the consent dialog.
            MessageDialogFragment.showWithOptionalButtons(activity,
                    R.string.hbbtv_consent_title, R.string.hbbtv_consent_msg,
                    R.string.yes, R.string.no, null,
                    new Reminder(this, activity, 25));
        } else {
            setupWebView();
        }
    }

    /**
     * Needs init to have run, since it reads activity, buttonBar, webView and pageUrl.
     */
    public final void setupWebView() {
        // Extra hint toast when the entry asks for it.
        if (showExpiryHint) {
            AppController.getInstanceWithContext(activity)
                    .showStyledToast(activity, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker,
                            activity.getString(R.string.hbbtv_exp_hint));
        }

        // Show the HbbTV hint only once.
        if (!HINT_SHOWN) {
            // The flag is set before the toast is shown, so the hint appears once per process even
            // when several handlers start.
            HINT_SHOWN = true;
            AppController.getInstanceWithContext(activity)
                    .showStyledToast(activity, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker,
                            activity.getString(R.string.hbbtv_hint));
        }

        // Hide the color button bar at the start.
        buttonBar.setVisibility(View.GONE);

        // JavaScript must be on because every key reaches the page as a script from executeJs. For
        // the same reason media may start without a user gesture. File access is allowed, but file
        // URLs may not read other file URLs.
        WebSettings wS = webView.getSettings();
        wS.setJavaScriptEnabled(true);
        wS.setAllowContentAccess(true);
        wS.setAllowFileAccess(true);
        wS.setAllowFileAccessFromFileURLs(false);
        wS.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettingsHelper.applyApi21(wS);
        }
        wS.setDomStorageEnabled(true);
        wS.setUseWideViewPort(true);
        wS.setSupportMultipleWindows(true);
        wS.setDatabaseEnabled(true);
        wS.setJavaScriptCanOpenWindowsAutomatically(true);
        wS.setSupportZoom(false);
        wS.setLoadWithOverviewMode(true);

        // Both clients receive this handler, so page callbacks can reach its fields.
        webView.setWebViewClient(new HbbTvWebViewClient(this));
        webView.setWebChromeClient(new HbbtvChromeClient(this));

        // The page URL is fetched off the UI thread on AppController's pool 0. url and onDone are
        // set before execution starts, and completion goes to a DispatchRunnable with mode 15 that
        // holds the task.
        UrlFetchTask task = new UrlFetchTask();
        task.url = pageUrl;
        task.onDone = new DispatchRunnable(this, task, 15);
        task.executeOnExecutor(AppController.getInstanceWithContext(activity).getThreadPool(0));
    }

    /**
     * WebView calls must run on the UI thread, so the script is posted there inside a
     * DispatchRunnable with mode 14; callers may use any thread.
     */
    public final void executeJs(String js) {
        activity.runOnUiThread(new DispatchRunnable(this, js, 14));
    }

    /**
     * Repaints all six buttons on each call, giving the selected drawable only to the one whose
     * index equals selectedButton; indices 4 and 5 share the black drawables. Views are looked up
     * each time, so all six must be in the activity's current layout, or setBackground fails on
     * null.
     */
    public final void updateButtonColors() {
        View redButton = activity.findViewById(R.id.imageButtonRed);
        redButton.setBackground(selectedButton == 0
                ? activity.getResources().getDrawable(R.drawable.button_red_selected)
                : activity.getResources().getDrawable(R.drawable.button_red));

        View greenButton = activity.findViewById(R.id.imageButtonGreen);
        greenButton.setBackground(selectedButton == 1
                ? activity.getResources().getDrawable(R.drawable.button_green_selected)
                : activity.getResources().getDrawable(R.drawable.button_green));

        View yellowButton = activity.findViewById(R.id.imageButtonYellow);
        yellowButton.setBackground(selectedButton == 2
                ? activity.getResources().getDrawable(R.drawable.button_yellow_selected)
                : activity.getResources().getDrawable(R.drawable.button_yellow));

        View blueButton = activity.findViewById(R.id.imageButtonBlue);
        blueButton.setBackground(selectedButton == 3
                ? activity.getResources().getDrawable(R.drawable.button_blue_selected)
                : activity.getResources().getDrawable(R.drawable.button_blue));

        View zeroButton = activity.findViewById(R.id.imageButtonZero);
        zeroButton.setBackground(selectedButton == 4
                ? activity.getResources().getDrawable(R.drawable.button_black_selected)
                : activity.getResources().getDrawable(R.drawable.button_black));

        View oneButton = activity.findViewById(R.id.imageButtonOne);
        oneButton.setBackground(selectedButton == 5
                ? activity.getResources().getDrawable(R.drawable.button_black_selected)
                : activity.getResources().getDrawable(R.drawable.button_black));
    }
}
