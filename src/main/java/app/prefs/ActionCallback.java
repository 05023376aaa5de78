/*
 * Routes dialog button presses and dismissals from the settings screens to one of several
 * behaviours, picked by an integer mode given with a target listener. Listeners such as
 * RecordingDirChangeListener and WebServiceToggleListener pass themselves as target and hand the
 * instance to MessageDialogFragment, which later calls onPositive, onNegative or onDismissed. Each
 * branch reaches the owning fragment through the target. It then writes ProfilePreferences flags,
 * starts or stops WebService, or queues a restart through AppController.
 */
package app.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.cast.framework.CastStateListener;

import app.dialog.ActivityCallbacks;
import app.dialog.CastManager;
import app.dialog.DialogCallback;
import app.epg2.AppController;
import app.task.IndexedTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.WebService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One callback class whose behaviour depends on mode. Each mode expects its own target type: 0
 * WebServiceToggleListener, 1 LogToFileListener, 2 AutostartOverlayListener, 3
 * RecordingDirChangeListener, 4 ThemeChangeListener; as a cast state listener, a CastManager. A
 * mismatched pair fails with ClassCastException on first use.
 */
public final class ActionCallback implements DialogCallback, CastStateListener {

    // Selects which behaviour applies to target
    public int mode;
    /**
     * Fixed at construction, while mode stays public and mutable, so a caller can switch the
     * behaviour of an existing instance.
     */
    public final Object target;

    public ActionCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onDismissed() {
        // Runs when the dialog goes away. Modes 0 and 1 need nothing here, and any mode other than
        // 0 to 3 falls to the default branch and is treated as a theme change.
        switch (this.mode) {
            case 0, 1 -> {
            }
            case 2 -> {
                AutostartOverlayListener autostartOverlayListener = (AutostartOverlayListener) this.target;
                // Opens the system overlay-permission screen, and the package: URI narrows it to
                // this app's own entry. The result returns to the fragment's onActivityResult with
                // request code 1234.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + autostartOverlayListener.fragment.getActivity().getPackageName()));
                autostartOverlayListener.fragment.startActivityForResult(intent, 1234);
            }
            case 3 -> {
                RecordingDirChangeListener recordingDirChangeListener = (RecordingDirChangeListener) this.target;
                // Only the first dismissal acts. The flag is written before the restart is queued,
                // so later dismissals read true and skip both the restart and the finish.
                if (!ProfilePreferences.getInstanceFor(recordingDirChangeListener.owner.getActivity()).getBoolean2("recording_dir_set", false)) {
                    Fragment recordingSettingsFragment = recordingDirChangeListener.owner;
                    ProfilePreferences.getInstanceFor(recordingSettingsFragment.getActivity()).putBoolean("recording_dir_set", true);
                    AppController.getInstanceWithContext(recordingSettingsFragment.getActivity()).runDeferred(null, "RESTART_ACTIVITY");
                    // Finishing the settings activity after queuing RESTART_ACTIVITY leaves the
                    // restart itself to AppController.
                    recordingSettingsFragment.getActivity().finish();
                }
            }
            default -> AppController.getInstanceWithContext(((ThemeChangeListener) this.target).fragment.getActivity()).runDeferred(null, "RESTART_APP_LEGACY");
        }
    }

    @Override
    public final void onNegative(Dialog dialog) {
        // The negative button undoes the pending choice. Modes 0 and 2 write webservice_enabled
        // back to true, mode 1 turns logToFileNew off, and other modes do nothing.
        switch (this.mode) {
            case 0 -> {
                ProfilePreferences.getInstanceFor(((WebServiceToggleListener) this.target).owner.getActivity()).putBoolean("webservice_enabled", true);
            }
            case 1 -> {
                ProfilePreferences.getInstanceFor(((LogToFileListener) this.target).fragment.getActivity()).putBoolean("logToFileNew", false);
            }
            case 2 -> {
                ProfilePreferences.getInstanceFor(((AutostartOverlayListener) this.target).fragment.getActivity()).putBoolean("webservice_enabled", true);
            }
            default -> {
            }
        }
    }

    @Override
    public final void onPositive(Dialog dialog) {
        // Shared by modes 0 and 2, which queue the same "Notification stop" task at this priority.
        TaskPriority taskPriority = TaskPriority.BACKGROUND;
        switch (this.mode) {
            case 0 -> {
                WebServiceToggleListener webServiceToggleListener = (WebServiceToggleListener) this.target;
                // Confirmed switch-off: the notification-stop task is queued on the activity's
                // TaskManager before stopService is called.
                TaskManager.getInstanceForActivity(webServiceToggleListener.owner.getActivity()).addTask(new IndexedTask("Notification stop", taskPriority, 1000));
                Fragment fragment = webServiceToggleListener.owner;
                fragment.getActivity().stopService(new Intent(fragment.getActivity(), WebService.class));
            }
            case 1 -> {
                // The static flag is set first, whatever checkStoragePermission then finds.
                AppController.logToFile = true;
                LogToFileListener logToFileListener = (LogToFileListener) this.target;
                AppController appController = AppController.getInstanceWithContext(logToFileListener.fragment.getActivity());
                Activity activity = logToFileListener.fragment.getActivity();
                appController.checkStoragePermission(activity);
            }
            case 2 -> {
                AutostartOverlayListener autostartOverlayListener = (AutostartOverlayListener) this.target;
                TaskManager.getInstanceForActivity(autostartOverlayListener.fragment.getActivity()).addTask(new IndexedTask("Notification stop", taskPriority, 1000));
                Fragment fragment = autostartOverlayListener.fragment;
                fragment.getActivity().stopService(new Intent(fragment.getActivity(), WebService.class));
            }
            // Mode 3 leaves all its work to onDismissed.
            case 3 -> {
            }
            // Theme mode queues a legacy restart here as well as in onDismissed.
            default -> AppController.getInstanceWithContext(((ThemeChangeListener) this.target).fragment.getActivity()).runDeferred(null, "RESTART_APP_LEGACY");
        }
    }

    @Override
    public final void onNeutral() {
    }

    @Override
    public final void onCastStateChanged(int state) {
        CastManager castManager = (CastManager) this.target;
        // The listener list is a CopyOnWriteArrayList, so the loop walks a snapshot that listeners
        // added or removed meanwhile do not disturb.
        for (ActivityCallbacks activityCallbacks : (CopyOnWriteArrayList<ActivityCallbacks>) castManager.listeners) {
            if (activityCallbacks != null) {
                castManager.getClass();
            }
        }
    }


}
