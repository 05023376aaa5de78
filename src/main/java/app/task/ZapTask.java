/*
 * Finishing step of a channel zap, run with an activity after the zap attempt has set succeeded
 * and detail. On failure, unless silent, it either asks to start a device in standby or shows the
 * last connection error. On success it refreshes active service information and may show the now
 * playing title as a long toast.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.DialogClickHandler;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Background task to zap a service
 *
 */
public final class ZapTask extends AppTask {
    /**
     * The channel.
     */
    public final Service2 channel;

    /**
     * Show information?
     */
    public final boolean showInfo;

    /**
     * Instantiates a new zap task.
     *
     * @param name    the name
     * @param priority the priority
     * @param channel the channel
     */
    public ZapTask(String name, TaskPriority priority, Service2 channel) {
        // Defaults are showInfo true and silent false, so failures are reported and the now
        // playing message is shown.
        this(name, priority, channel, true, false);
    }

    /**
     * Instantiates a new zap task.
     *
     * @param name        the name
     * @param priority    the priority
     * @param channel     the channel
     * @param showInfo    Show Information?
     * @param silent      Suppress failure output?
     */
    public ZapTask(String name, TaskPriority priority, Service2 channel, boolean showInfo, boolean silent) {
        super(name, priority);

        this.channel = channel;
        this.showInfo = showInfo;
        this.silent = silent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(Activity activity) {
        // The failure branch returns early, so the now playing lookup never runs after a failed
        // zap.
        if (!isSucceeded()) {
            // Show error
            if (!silent && detail != null && (detail.toLowerCase().contains("standby")) && !standbyAllowed)
            {
                // This dialog appears only when detail contains "standby" in any letter case and
                // standbyAllowed is false. Its OK button goes to DialogClickHandler with code 19.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity, AppController.getInstanceWithContext(activity).getDialogTheme());
                dialog.setTitle(R.string.start_device);
                dialog.setMessage(R.string.standby_msg);
                dialog.setPositiveButton(R.string.ok, new DialogClickHandler(this, activity, 19));
                dialog.setNegativeButton(R.string.cancel, null);
                AlertDialog alert = dialog.create();
                // Any exception from show is ignored, so a dialog that cannot be shown leaves no
                // other trace.
                try {
                    alert.show();
                } catch (Exception e) {
                }
            } else
            if (!silent)
                AppController.getInstanceWithContext(activity).showError(activity, activity.getString(R.string.zap_failed),
                    DreamEpgConnection.getInstance().getLastError(), false);

            // Service information is refreshed after a failure too, but only when not silent.
            if (!silent)
                AppController.getInstanceWithContext(activity).runDeferred(channel, "ACTIVE_SERVICE_INFORMATION");
            return;
        }

        AppController.getInstanceWithContext(activity).runDeferred(channel, "ACTIVE_SERVICE_INFORMATION");
        if (showInfo) {
            // channel is dereferenced here, so a successful zap needs a non-null channel.
            EpgEvent2 event = AppController.getInstanceWithContext(activity).database.getNowPlayingEvent(channel.getServiceRef(), channel.path,
                    activity.getString(R.string.no_details) , false);
            // Hidden events, null titles and the placeholder title "*****" are skipped, and
            // nothing is shown while now playing is disabled.
            if ((event != null) && (!event.hidden) && (event.getTitle() != null) && (!event.getTitle().equals("*****"))
                    && (!AppController.getInstanceWithContext(activity).nowPlayingDisabled)) {
                String message = activity.getString(R.string.now_playing_string) + ": " + event.getTitle();

                // No message is shown while the controller is sleeping. A length of -1 makes
                // showMessage use a long toast.
                if (!AppController.getInstanceWithContext(activity).sleeping)
                    AppTask.showMessage(activity, message, -1);
            }
        }
    }

    /**
     * Gets the channel.
     *
     * @return the channel
     */
    public final Service2 getChannel() {
        return channel;
    }

    /**
     * Public and mutable. While it is false, a standby failure triggers the start-device dialog
     * instead of the plain error.
     */
    public boolean standbyAllowed = false;
    /**
     * When true, a failure produces no dialog, no error and no service information refresh.
     */
    public final boolean silent;

    public final boolean isStandbyAllowed() {
        return standbyAllowed;
    }
}
