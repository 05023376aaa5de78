package app.task;

import android.app.Activity;
import android.widget.Toast;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Background task to update Now Playing toast message
 *
 */
public final class NowPlayingToastTask extends AppTask {
    /**
     * The channel (chosen for now playing information)
     */
    public final Service2 channel;

    /**
     * The event (active for now playing information)
     */
    public EpgEvent2 event;

    /**
     * Is it silent?
     */
    public final boolean silent;

    /**
     * The toast appears only when this is true; silent is stored but not read in execute.
     */
    public final boolean showToast;
    /** Stream through the receiver's transcoder. */
    public boolean transcode;

    /**
     * Instantiates a new now playing toast task.
     *
     * @param name      the name
     * @param channel   the channel
     * @param silent    the silent
     * @param showToast the show toast
     */
    public NowPlayingToastTask(String name, Service2 channel, boolean silent, boolean showToast) {
        // The current event is looked up from the channel; with no activity the lookup's fallback
        // text is "".
        this(name, channel, silent, showToast, null, null);
    }

    /**
     * Instantiates a new now playing toast task.
     *
     * @param name      the name
     * @param channel   the channel
     * @param silent    the silent
     * @param showToast the show toast
     * @param event     the event (alternatively)
     * @param activity  the activity
     */
    public NowPlayingToastTask(String name, Service2 channel, boolean silent, boolean showToast, EpgEvent2 event, Activity activity) {
        super(name, TaskPriority.HIGH);

        this.channel = channel;
        this.silent = silent;
        this.showToast = showToast;

        // An explicit event wins. Otherwise the channel's current event is fixed at construction,
        // so the toast shows what was on when the task was created. If both are null, event stays
        // null and no toast appears.
        if (event != null)
            this.event = event;
        else
            if (channel != null)
            this.event = AppController.getInstanceWithContext(activity).database.getNowPlayingEvent(channel.getServiceRef(), channel.path,
                (activity != null) ? activity.getString(R.string.no_details) : "", false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(Activity activity) {
        // A failure shows the error but still posts the finish notice and may still toast.
        if (!isSucceeded())
            AppController.getInstanceWithContext(activity).showError(activity, activity.getString(R.string.stream_failed),
                DreamEpgConnection.getInstance().getLastError(), true);

        AppController.getInstanceWithContext(activity).runDeferred(channel, "CONTROL_STREAM_FINISHED");

        // The player setting defaults to "Internal". Internal, EXO and SOFTWARE count as internal
        // players and suppress the toast, so only other players get it.
        String player = ProfilePreferences.getInstanceFor(activity).getString2("global_player", "Internal");
        boolean internalStream = "Internal".equals(player) || "EXO".equals(player) || "SOFTWARE".equals(player);

        if (showToast && event != null
                && (!event.hidden) && (event.getTitle() != null) && (!event.getTitle().equals("*****"))
                && (!AppController.getInstanceWithContext(activity).nowPlayingDisabled && !internalStream && !AppController.getInstanceWithContext(activity).sleeping)) {
            String message = activity.getString(R.string.now_playing_string) + ": " + event.getTitle();

            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
            // A failure to show the toast is ignored.
            try {
                toast.show();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Gets the event.
     *
     * @return the event
     */
    public final EpgEvent2 getEvent() {
        return event;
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
     * Is silent.
     *
     * @return true, if silent
     */
    public final boolean isSilent() {
        return silent;
    }
}
