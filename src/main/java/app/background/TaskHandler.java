/*
 * Routes dismissal and the positive and negative buttons to per-kind actions. These close an
 * activity, delete stored player settings, reset or save channel list edits, open recording
 * settings, clear a manual sleep timer, or pass a confirmation to a pending action's listener. A
 * kind with no branch in a callback does nothing there, except in onDismissed, whose default
 * branch treats payload as a LiveChannelFragment. A static helper decodes base64 image data URLs.
 */
package app.background;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;

import app.dialog.DialogCallback;
import app.dialogs.PasswordDialog;
import app.epg2.AppController;
import app.prefs.LiveChannelFragment;
import app.prefs.PendingAction;
import app.ui.FragmentNavigator;
import app.ui.MainStatusRunnable;
import app.ui.ProfilePreferences;
import app.ui.TvEventRunnable;

import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;

import java.io.ByteArrayInputStream;
import java.util.Date;

/**
 * Answers a message dialog; kind selects the dialog and payload holds its owner, so a method called
 * under the wrong kind throws ClassCastException.
 */
public final class TaskHandler implements DialogCallback {
    // Selects which role this instance plays; payload's type depends on it
    public final int kind;
    public Object payload;

    /**
     * Needs the "data:image" prefix and splits at the first comma, 44 being its character code.
     * The part before the comma must end in ";base64", and everything after it is decoded with
     * Base64 default flags. A null argument throws NullPointerException, and bad base64 raises
     * IllegalArgumentException from Base64.decode.
     */
    public static ByteArrayInputStream decodeImageDataUrl(String str) throws IllegalArgumentException {
        if (str.startsWith("data:image")) {
            int iIndexOf = str.indexOf(44);
            if (iIndexOf == -1) {
                throw new IllegalArgumentException("Missing comma in data URL.");
            }
            if (str.substring(0, iIndexOf).endsWith(";base64")) {
                return new ByteArrayInputStream(Base64.decode(str.substring(iIndexOf + 1), 0));
            }
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }
        throw new IllegalArgumentException("Not a valid image data URL.");
    }

    @Override
    public final void onDismissed() {
        // Kinds 23 to 25, 27 and 28 ignore dismissal; any kind outside 22 to 28 reaches the
        // default branch.
        switch (this.kind) {
            case 22:
                ((HbbTVActivity) this.payload).finish();
                return;
            case 23:
                return;
            case 24:
                return;
            case 25:
                return;
            case 26:
                ((PasswordDialog) this.payload).getHostActivity().finish();
                return;
            case 27:
                return;
            case 28:
                return;
            default:
                LiveChannelFragment liveChannelFragment = (LiveChannelFragment) this.payload;
                int i = LiveChannelFragment.ZERO;
                // Settings are saved first, so they persist even if the launch below fails.
                liveChannelFragment.saveSettings();
                // getLaunchIntentForPackage returns null when the package is absent; setPackage
                // then throws, and the catch turns that into a silent return.
                try {
                    Intent launchIntentForPackage = liveChannelFragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.google.android.tv");
                    launchIntentForPackage.setPackage("com.google.android.tv");
                    liveChannelFragment.startActivity(launchIntentForPackage);
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }

    @Override
    public final void onNegative(Dialog dialog) {
        switch (this.kind) {
            case 23:
                // Deletes default_services rows that have a player set, or whose hw is set and not
                // -1, and logs how many were removed.
                int deletedRows = AppController.getInstanceWithContext(((MainStatusRunnable) this.payload).activity).database.database.delete("default_services", "player IS NOT NULL OR (hw IS NOT NULL AND hw != -1)", null);
                AppController.log("removePlayerSettings " + deletedRows, false, false, false);
                return;
            case 27:
                ChannelListFragment channelListFragment = (ChannelListFragment) this.payload;
                // Bouquets are reset before the refresh, so the refreshed screen shows the reset
                // state.
                channelListFragment.resetBouquets();
                FragmentNavigator.getInstance().refresh(((ChannelListFragment) this.payload).getHostActivity());
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPositive(Dialog dialog) {
        switch (this.kind) {
            case 24:
                ((Activity) this.payload).startActivity(new Intent((Activity) this.payload, (Class<?>) SettingsRecordActivity.class));
                return;
            case 25:
                // Clears the manual sleep timer preference, records the current time in lastDate
                // and cancels the clock timer on the payload's activity.
                ProfilePreferences.getInstanceFor(((TvEventRunnable) this.payload).activity).putString("sleeptimer_manual", "");
                ((TvEventRunnable) this.payload).activity.lastDate = new Date();
                ((TvEventRunnable) this.payload).activity.clockTimer.cancel();
                return;
            case 27:
                // editMode is static, so leaving edit mode affects every ChannelListFragment, and
                // it is cleared before the values are saved.
                ChannelListFragment.editMode = false;
                ((ChannelListFragment) this.payload).saveValues();
                FragmentNavigator.getInstance().refresh(((ChannelListFragment) this.payload).getHostActivity());
                return;
            case 28:
                ((PendingAction) this.payload).listener.onConfirm();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onNeutral() {
    }

    /**
     * kind is fixed for the object's life; payload must match the type that kind's branches cast
     * it to.
     */
    public TaskHandler(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

}
