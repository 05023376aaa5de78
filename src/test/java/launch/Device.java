/*
 * Simulates the device for Robolectric runs, so a test can drive the app as a user would. The
 * constructor starts the receiver, writes the profile settings and turns System.exit into a flag.
 * launch() then puts MainActivityTV on a stack of ActivityControllers. settle() is the clock: each
 * round it runs the main looper, fires alarms that are due, starts the next activity and service
 * the app asked for, and destroys activities that are finishing. press, keys and tap send input to
 * the window in front, which is the showing dialog if there is one. text, texts, find and show
 * read what is on screen. end() must be called to remove the SecurityManager and stop the
 * receiver.
 */
package launch;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.concurrent.TimeUnit;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.MainActivityTV;
import receiver.ReceiverStandIn;

/**
 * The device that hosts the app, for the start command and the tests: the receiver stand-in on
 * 127.0.0.1, the app's activities as the system stacks them, started services, alarms, key presses
 * and pictures of the screen.
 */
public final class Device {

    /** The app's activities, the front one first. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Numbers the pictures that show() writes, from target/screen-0.png upwards.
     */
    private int shot;
    /**
     * Used as the startId of each started service, so the first start gets 1.
     */
    private int serviceStarts;
    /** The alarms fired, each as its operation and time. */
    private final Set<List<Object>> fired = new HashSet<>();
    /** Set when the app ends its process (System.exit): the device then closes the app's activities. */
    private volatile boolean processEnded;
    /**
     * Its ports are the ones pointProfileAt writes into the profile.
     */
    public final ReceiverStandIn receiver;

    /** Starts the receiver stand-in; with a profile, the app is set up for it as after the wizard. */
    public Device(boolean withProfile) throws Exception {
        // Both the port settings written below and GuideRoute read from the receiver once it has
        // begun.
        receiver = new ReceiverStandIn(0, 0).begin();
        GuideRoute.to(receiver);
        Application app = RuntimeEnvironment.getApplication();
        // The leanback feature is on by default; phone() turns it off again.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        if (withProfile) {
            pointProfileAt(receiver);
        }
        // A TV is not in touch mode, so views take the focus and keys reach them.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // The app restarts itself by ending its process after setting an alarm that relaunches it: here its
        // activities close instead of the test's JVM ending, and the alarm brings the app back.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the app and Robolectric run as they would
            // without a manager, and end() may remove it.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The flag is set before the throw; the SecurityException then unwinds the caller
                // of System.exit, and settle() closes the activities in its next round.
                processEnded = true;
                throw new SecurityException("The app's process ends");
            }
        });
    }

    /** A phone instead of a TV: no leanback feature, a touch screen, and windows in touch mode. */
    public Device phone() {
        // Call before launch(), so that the activities created afterwards see a phone.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Shadows.shadowOf(packages).setSystemFeature(PackageManager.FEATURE_LEANBACK, false);
        Shadows.shadowOf(packages).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        return this;
    }

    /** The user has chosen a folder for recordings on the device (after the app's one-time reset of it). */
    public Device recordingFolderChosen() {
        ProfilePreferences prefs = ProfilePreferences.getInstanceFor(RuntimeEnvironment.getApplication());
        prefs.putBoolean("recording_dir_updated", true);
        prefs.putBoolean("recording_dir_set", true);
        return this;
    }

    /** ... and the data update includes the receiver's recordings (the data update dialog's content setting). */
    public Device recordingsUpdated() {
        ProfilePreferences.getInstanceFor(RuntimeEnvironment.getApplication()).putBoolean("DATAUPDATE_CONTENT_MOVIES", true);
        // Calls recordingFolderChosen as well, so the recordings setting never stands without a
        // chosen folder.
        return recordingFolderChosen();
    }

    /** Launches the app as a TV launcher does. */
    public Device launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The leanback launcher category, with the class set explicitly, so the intent resolves to
        // MainActivityTV without any lookup.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setClass(app, MainActivityTV.class);
        // setup() creates, starts, resumes and shows the activity; pushing it makes it front().
        stack.push(Robolectric.buildActivity(MainActivityTV.class, launcher).setup());
        // 50 rounds give the app ten seconds of main-looper time, and about as long in real time,
        // for its first data load.
        settle(50);
        return this;
    }

    public void end() {
        // Removed first, so that nothing run later in the JVM has its exit turned into the flag.
        System.setSecurityManager(null);
        receiver.end();
    }

    /**
     * Sends a key press to the top window, as the device's input does: the focused view and the
     * window take it first; a D-pad key nothing takes moves the focus.
     */
    public void press(int code) {
        View root = window();
        long now = SystemClock.uptimeMillis();
        // Only the down event decides whether the key was taken; the up event is sent so that
        // views which act on release see a full press.
        boolean handled = root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        // For any other key the direction stays 0, so only the four D-pad arrows can move the
        // focus here.
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View focused = root.findFocus();
        // For example, DPAD_RIGHT taken by no view asks the focused view for its right neighbour
        // and focuses that one, as the system does for unhandled arrows.
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    /**
     * Touches the middle of the view's part on the screen, as a finger does, and fails where the
     * view is 0 px, off the screen or under another view that takes touches.
     */
    public void tap(View view) throws Exception {
        Rect shown = new Rect();
        // getGlobalVisibleRect is false when no part of the view shows; shown is then the visible
        // part, whose centre is touched below.
        if (view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(shown)) {
            throw new AssertionError(describe(view) + " is 0 px or off the screen");
        }
        // Searches from the root window, so a sibling drawn over the target is found before the
        // target itself.
        View hit = hit(view.getRootView(), view, shown.centerX(), shown.centerY());
        if (hit != null && hit != view) {
            throw new AssertionError(describe(view) + " is under " + describe(hit));
        }
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events carry the same time, so the touch has no duration and reads as a tap,
            // not a long press.
            MotionEvent touch = MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0);
            touch.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            view.getRootView().dispatchTouchEvent(touch);
        }
        // Ten rounds, two seconds of main-looper time, let a click start its activity or dialog
        // before the next step.
        settle(10);
    }

    /** The view that a touch at x, y reaches first: the target, or a clickable view drawn over it. */
    private static View hit(View view, View target, int x, int y) {
        Rect shown = new Rect();
        // A view outside the point, or one that is not visible, takes no part, and so neither do
        // its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view == target) {
            return view;
        }
        // Children are tried from the last to the first, because later children are drawn over
        // earlier ones; a view that is not a group starts at -1 and skips the loop.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View hit = hit(((ViewGroup) view).getChildAt(i), target, x, y);
            if (hit != null) {
                return hit;
            }
        }
        // A view reached before the target takes the touch only if it is clickable; otherwise the
        // touch passes on to the views under it.
        return view.isClickable() ? view : null;
    }

    /** The shown text view with this text in the window in front (a dialog's before the activity's). */
    public TextView text(String text) {
        TextView found = findText(window(), text);
        if (found == null) {
            throw new AssertionError("No text '" + text + "' in " + texts());
        }
        return found;
    }

    private static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the whole text matches, and only in a visible view whose ancestors are all visible;
        // the search is depth first, so the first match in layout order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sends the key presses named in a comma list (DPAD_DOWN, DPAD_CENTER, BACK ...). */
    public void keys(String names, int rounds) throws Exception {
        for (String key : names.split(",")) {
            // The name is trimmed and given the KEYCODE_ prefix, so "DPAD_DOWN, BACK" gives two
            // presses, each followed by its own settle.
            press(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
            settle(rounds);
        }
    }

    /** The settings the setup wizard writes for a receiver at the stand-in's address. */
    static void pointProfileAt(ReceiverStandIn receiver) {
        ProfilePreferences prefs = ProfilePreferences.getInstanceFor(RuntimeEnvironment.getApplication());
        prefs.putString("edittext_host_internal", "127.0.0.1");
        prefs.putString("edittext_port_internal", String.valueOf(receiver.getListeningPort()));
        // The streaming-service port comes from the receiver's streams, while the movie port is
        // the receiver's main port.
        prefs.putString("edittext_port_streaming_service", String.valueOf(receiver.streams.getListeningPort()));
        prefs.putString("edittext_port_streaming_movie", String.valueOf(receiver.getListeningPort()));
        prefs.putBoolean("setup_complete", true);
        // A returning user has accepted the data policy and seen the changelog.
        prefs.putBoolean("data_policy_checked", true);
        prefs.putBoolean("v8000", true);
        // libVLC's native code cannot run on this host: the player setting picks ExoPlayer.
        prefs.putString("global_player", "EXO");
        // ... and has allowed exact alarms in the system settings.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Needs launch() first; with an empty stack peek() returns null.
     */
    public Activity front() {
        return stack.peek().get();
    }

    /**
     * Runs the main looper and the app's background work, a fifth of a second each round. Alarms due within the
     * next two minutes (the app's retries and data updates) fire as if that time had passed.
     */
    public void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            // The main looper's clock moves on by 200 ms, so its timers come due; the 200 ms sleep
            // at the end of the round gives the background threads time to run.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            ShadowAlarmManager alarms = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // The set key is the operation together with its trigger time, so each alarm fires
                // once. An alarm set again for a new time fires again. Alarms without a
                // PendingIntent operation are skipped.
                if (alarm.getTriggerAtMs() < System.currentTimeMillis() + 120000L && alarm.operation != null && fired.add(Arrays.asList(alarm.operation, alarm.getTriggerAtMs()))) {
                    alarms.fireAlarm(alarm);
                }
            }
            // Alarms are fired above before the activities are closed, so a relaunch alarm set
            // before the exit has its activity picked up from a later round's started activities.
            if (processEnded) {
                processEnded = false;
                stack.peek().pause().stop();
                while (!stack.isEmpty()) {
                    stack.pop().destroy();
                }
            }
            // At most one started activity and one started service are handled per round; others
            // wait in the shadow's queue for the next rounds.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // The current front one is paused and stopped, as the system does when a new
                    // activity covers it.
                    if (!stack.isEmpty()) {
                        stack.peek().pause().stop();
                    }
                    stack.push(Robolectric.buildActivity(type, next).setup());
                } catch (ClassNotFoundException e) {
                    System.out.println("Not an activity of the app: " + next);
                }
            }
            Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // The service is created and started right away, but it is never bound or
                // destroyed here.
                Robolectric.buildService(type, service).create().startCommand(0, ++serviceStarts);
            }
            boolean wasFront = true;
            for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); wasFront = false) {
                ActivityController<? extends Activity> controller = it.next();
                // The last activity is never removed, even when it is finishing, so front() stays
                // valid; relaunch() relies on this.
                if (controller.get().isFinishing() && stack.size() > 1) {
                    if (wasFront) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    it.remove();
                    if (wasFront) {
                        // The activity below becomes front again, restarted and resumed with
                        // window focus, as after a back press.
                        stack.peek().restart().start().resume().windowFocusChanged(true);
                    }
                }
            }
            Thread.sleep(200);
        }
        // With no time limit, this runs whatever the last round left queued on the main looper.
        ShadowLooper.idleMainLooper();
        // When no dialog is over it, the front activity's window has the input focus.
        if (dialog() == null && !front().hasWindowFocus()) {
            stack.peek().windowFocusChanged(true);
        }
        // A TV window is not in touch mode: the first focusable view takes the focus.
        if (front().getWindow().getDecorView().findFocus() == null) {
            front().getWindow().getDecorView().restoreDefaultFocus();
            ShadowLooper.idleMainLooper();
        }
    }

    public void show(String step) throws Exception {
        Activity activity = front();
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measured exactly to the display size, because in Robolectric the window may not have
        // been laid out at the screen's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            // A dialog's window is drawn over the activity, in the middle of the screen.
            root = dialog.getWindow().getDecorView();
            // The dialog is measured at most 640 px wide and then centred: on a 1920 px screen
            // with a 640 px dialog, the offset is (1920 - 640) / 2 = 640.
            root.measure(View.MeasureSpec.makeMeasureSpec(Math.min(640, width), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            canvas.translate((width - root.getMeasuredWidth()) / 2f, (height - root.getMeasuredHeight()) / 2f);
            root.draw(canvas);
            texts.add("-- dialog:");
            collectTexts(root, texts);
        }
        // The file name uses the counter and then increases it, so each call writes a new file
        // under target/.
        File file = new File("target/screen-" + (shot++) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> focused = new ArrayList<>();
        if (activity.getWindow().getDecorView().findFocus() != null) {
            // Only the texts inside the focused view are listed; a focused view without text gives
            // an empty list.
            collectTexts(activity.getWindow().getDecorView().findFocus(), focused);
        }
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName() + " (" + file + "), focus on " + focused + " in " + describe(activity.getWindow().getDecorView().findFocus()));
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static String describe(View view) {
        StringBuilder chain = new StringBuilder();
        // Walks from the view up through its parents, stopping at the first parent that is not a
        // View, or once the chain reaches 400 characters.
        for (View v = view; v != null && chain.length() < 400; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Only positive ids are looked up, so views without an id get no '#' part; a result
            // reads like "TextView#title < LinearLayout < ".
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            chain.append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : "#" + id).append(" < ");
        }
        return chain.toString();
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and line breaks become spaces so that each text stays on one
        // printed line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first card of a browse screen that matches. */
    public Object find(BrowseFragment screen, Predicate<Object> which) {
        return cardAndRow(screen, which)[0];
    }

    /** Clicks the first card of a browse screen that matches, as a select key on it does. */
    public void click(BrowseFragment screen, Predicate<Object> which) {
        Object[] found = cardAndRow(screen, which);
        // The listener gets the card and its ListRow, but null view holders; a listener that reads
        // them would fail here but not on a device.
        screen.getOnItemViewClickedListener().onItemClicked(null, found[0], null, (ListRow) found[1]);
    }

    /**
     * Scans the rows in order and, within each ListRow, its cards in order; rows of any other type
     * are skipped. It returns the card together with its row.
     */
    private static Object[] cardAndRow(BrowseFragment screen, Predicate<Object> which) {
        ObjectAdapter rows = screen.getAdapter();
        for (int r = 0; r < rows.size(); r++) {
            if (rows.get(r) instanceof ListRow) {
                ObjectAdapter cards = ((ListRow) rows.get(r)).getAdapter();
                for (int c = 0; c < cards.size(); c++) {
                    if (which.test(cards.get(c))) {
                        return new Object[]{cards.get(c), rows.get(r)};
                    }
                }
            }
        }
        // With no match, the failure names no card, since the predicate cannot be printed.
        throw new AssertionError("No such card");
    }

    /** The dialog in front: the last shown that still shows, or null. */
    public static Dialog dialog() {
        // Dialogs that have been shown stay in this list after they are closed, which is why
        // isShowing is checked, starting from the newest.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The window in front: the dialog's, or else the front activity's. */
    private View window() {
        Dialog dialog = dialog();
        // Key presses and text lookups go to this window, so while a dialog shows, the activity's
        // views cannot be reached through them.
        return dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    /** The texts on the screen, a dialog's after the activity's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(front().getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }
}
