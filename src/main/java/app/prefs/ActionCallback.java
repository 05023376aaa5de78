package app.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.cast.framework.CastStateListener;

import app.archive.ArchiveException;
import app.cipher.KeyEngine;
import app.core.CallbackTarget;
import app.crypto.CipherState;
import app.dialog.ActivityCallbacks;
import app.dialog.CastManager;
import app.dialog.DialogCallback;
import app.epg2.AppController;
import app.net.Route;
import app.pool.TimedPool;
import app.sched.Scheduler;
import app.task.IndexedTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;
import app.util.DateUtils;
import de.zenrotec.dreamepg.WebService;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One callback class whose behaviour depends on mode. Each mode expects its own target type: 0
 * WebServiceToggleListener, 1 LogToFileListener, 2 AutostartOverlayListener, 3
 * RecordingDirChangeListener, 6 CallbackTarget, 7 KeyEngine, 8 TimedPool, 9 a route set. A
 * mismatched pair fails with ClassCastException on first use.
 */
public final class ActionCallback implements DialogCallback, CastStateListener, CipherState {

    // Selects which behaviour applies to target
    public int mode;
    public final Object target;

    public ActionCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public ActionCallback(TimedPool pool) {
        mode = 8;
        this.target = pool;
    }

    public ActionCallback(TimeUnit timeUnit) {
        this(new TimedPool(Scheduler.INSTANCE, timeUnit));
        mode = 8;
        DateUtils.checkNotNull(timeUnit, "timeUnit");
    }

    public ActionCallback(CallbackTarget callbackTarget) {
        this(callbackTarget, 6);
        mode = 6;
    }

    /**
     * Valid only when target is a Set, which is the case in mode 9. The method locks on this
     * instance.
     */
    public final synchronized void removeRoute(Route route) {
        DateUtils.checkNotNull(route, "route");
        ((Set) this.target).remove(route);
    }

    /**
     * Every mode except 9 becomes mode 8 with a minute-based TimedPool. For example, new
     * ActionCallback(3) yields mode 8, not 3. Mode 9 keeps an insertion-ordered LinkedHashSet.
     */
    public ActionCallback(int mode) {
        this(mode != 9 ? new TimedPool(Scheduler.INSTANCE, TimeUnit.MINUTES) : new LinkedHashSet<>(), mode != 9 ? 8 : mode);
    }

    /**
     * Seeds the key state from the password, then runs the 12-byte header through it. A null or
     * empty password is rejected before any key work. ArchiveException escapes unchecked through
     * sneakyThrow.
     */
    public ActionCallback(long primaryCheck, long fallbackCheck, boolean encodingFlag, byte[] header, char[] password) {
        try {
            mode = 7;
            this.target = new KeyEngine();
            if (password == null || password.length <= 0) {
                throw new ArchiveException("Wrong password!", 0);
            }
            int[] keys = ((KeyEngine) this.target).keys;
            // These starting values are fixed. Each password byte then updates them in order, so
            // encodingFlag changes the keys whenever it changes the byte form.
            keys[0] = 305419896;
            keys[1] = 591751049;
            keys[2] = 878082192;
            byte[] passwordBytes = DateUtils.charsToBytes(password, encodingFlag);
            int length = passwordBytes.length;
            for (int i = 0; i < length; i++) {
                ((KeyEngine) this.target).updateKeys((byte) (passwordBytes[i] & 0xff));
            }
            // header must hold at least 12 bytes; header[0] through header[11] are read.
            byte current = header[0];
            int i = 0;
            while (i < 12) {
                // Only the twelfth decrypted byte is checked. It must equal the top byte of
                // primaryCheck or bits 8 to 15 of fallbackCheck. For example, primaryCheck
                // 0x12AB0000 and fallbackCheck 0x1234 both expect 0x12.
                if (++i == 12) {
                    byte check = (byte) (((KeyEngine) this.target).decryptByte() ^ current);
                    if (check != (byte) (primaryCheck >> 24) && check != (byte) (fallbackCheck >> 8)) {
                        throw new ArchiveException("Wrong password!", 0);
                    }
                }
                ((KeyEngine) this.target).updateKeys((byte) (((KeyEngine) this.target).decryptByte() ^ current));
                if (i != 12) {
                    current = header[i];
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Decrypts buffer[start, start + length) in place and returns length. Each plain byte feeds
     * the key update, so data must arrive in stream order and pass through only once. A negative
     * start or length raises ArchiveException.
     */
    @Override
    public final int decrypt(byte[] buffer, int start, int length) {
        try {
            if (start < 0 || length < 0) {
                throw new ArchiveException("one of the input parameters were null in standard decrypt data");
            }
            for (int index = start; index < start + length; index++) {
                int value = buffer[index] & 255;
                KeyEngine engine = (KeyEngine) this.target;
                byte decrypted = (byte) ((value ^ engine.decryptByte()) & 255);
                engine.updateKeys(decrypted);
                buffer[index] = decrypted;
            }
            return length;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Mode 2 opens the overlay-permission screen with request code 1234. Mode 3 may restart the
     * activity. Modes 0 and 1 do nothing.
     */
    @Override
    public final void onDismissed() {
        switch (this.mode) {
            case 0, 1 -> {
            }
            case 2 -> {
                AutostartOverlayListener autostartOverlayListener = (AutostartOverlayListener) this.target;
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + autostartOverlayListener.fragment.getActivity().getPackageName()));
                autostartOverlayListener.fragment.startActivityForResult(intent, 1234);
            }
            case 3 -> {
                RecordingDirChangeListener recordingDirChangeListener = (RecordingDirChangeListener) this.target;
                // The flag makes the restart happen only the first time a recording directory is
                // confirmed.
                if (!ProfilePreferences.getInstanceFor(recordingDirChangeListener.owner.getActivity()).getBoolean2("recording_dir_set", false)) {
                    Fragment recordingSettingsFragment = recordingDirChangeListener.owner;
                    ProfilePreferences.getInstanceFor(recordingSettingsFragment.getActivity()).putBoolean("recording_dir_set", true);
                    AppController.getInstanceWithContext(recordingSettingsFragment.getActivity()).runDeferred(null, "RESTART_ACTIVITY");
                    recordingSettingsFragment.getActivity().finish();
                }
            }
            // Any mode above 3 expects a ThemeChangeListener target here.
            default -> AppController.getInstanceWithContext(((ThemeChangeListener) this.target).fragment.getActivity()).runDeferred(null, "RESTART_APP_LEGACY");
        }
    }

    /**
     * Modes 0 and 2 set webservice_enabled to true; mode 1 clears logToFileNew.
     */
    @Override
    public final void onShown(Dialog dialog) {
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

    /**
     * Modes 0 and 2 queue "Notification stop" and stop WebService. Mode 1 turns file logging on,
     * then checks storage permission.
     */
    @Override
    public final void onCancelled(Dialog dialog) {
        TaskPriority taskPriority = TaskPriority.BACKGROUND;
        switch (this.mode) {
            case 0 -> {
                WebServiceToggleListener webServiceToggleListener = (WebServiceToggleListener) this.target;
                TaskManager.getInstanceForActivity(webServiceToggleListener.owner.getActivity()).addTask(new IndexedTask("Notification stop", taskPriority, 1000));
                Fragment fragment = webServiceToggleListener.owner;
                fragment.getActivity().stopService(new Intent(fragment.getActivity(), WebService.class));
            }
            case 1 -> {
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
            case 3 -> {
            }
            default -> AppController.getInstanceWithContext(((ThemeChangeListener) this.target).fragment.getActivity()).runDeferred(null, "RESTART_APP_LEGACY");
        }
    }

    @Override
    public final void onNeutral() {
    }

    @Override
    public final void onCastStateChanged(int state) {
        CastManager castManager = (CastManager) this.target;
        for (ActivityCallbacks activityCallbacks : (CopyOnWriteArrayList<ActivityCallbacks>) castManager.listeners) {
            if (activityCallbacks != null) {
                castManager.getClass();
            }
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
