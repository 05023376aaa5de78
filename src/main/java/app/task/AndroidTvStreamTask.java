package app.task;

import android.app.Activity;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.Service2;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Background task for streaming to Android TV. On finishing it shows an error or the now playing message.
 *
 */
public final class AndroidTvStreamTask extends AppTask {
    /**
     * The channel.
     */
    public final Service2 channel;

    /**
     * The service name.
     */
    public final String serviceName;

    /**
     * Instantiates a new android tv stream task.
     *
     * @param name        the name
     * @param channel     the channel
     * @param serviceName the service name
     */
    public AndroidTvStreamTask(String name, Service2 channel, String serviceName) {
        super(name, TaskPriority.HIGH);

        this.channel = channel;
        this.serviceName = serviceName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(Activity activity) {
        // A failure shows the error but does not return, so the finish notice and the now-playing
        // message below still run.
        if (!isSucceeded()) {
            AppController.getInstanceWithContext(activity).showError(activity, activity.getString(R.string.stream_androidtv_failed_title), activity.getString(R.string.stream_androidtv_failed_msg), true);
        }

        // A null channel skips both the finish notice and the now-playing lookup.
        if (channel != null) {
            AppController.getInstanceWithContext(activity).runDeferred(channel, "CONTROL_STREAM_ANDROIDTV_FINISHED");
            // Looks up the event now on the channel; hidden or missing events produce no message.
            EpgEvent2 event = AppController.getInstanceWithContext(activity).database.getNowPlayingEvent(channel.getServiceRef(), channel.path,
                    activity.getString(R.string.no_details), false);
            if ((event != null) && (!event.hidden)) {
                String message = activity.getString(R.string.now_playing_androidtv) + ": " + event.getTitle();

                // Premium mode replaces the plain title with the display title in the same
                // message.
                if (AppController.getInstanceWithContext(activity).isPremiumMode()) {
                    message = activity.getString(R.string.now_playing_androidtv) + ": " + event.getDisplayTitle();
                }

                AppTask.showMessage(activity, message, -1);
            }
        }
    }

    /**
     * Gets the service name.
     *
     * @return the service name
     */
    public final String getServiceName() {
        return serviceName;
    }

    /**
     * Gets the channel.
     *
     * @return the channel
     */
    public final Service2 getChannel() {
        return channel;
    }
}
