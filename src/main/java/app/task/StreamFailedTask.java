package app.task;

import android.app.Activity;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.model2.EpgEvent2;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Reports the end of a stream. Url, title, notify and event are only carried for whoever reads the
 * task; execute uses none of them.
 */
public final class StreamFailedTask extends AppTask {
    /**
     * The url being played.
     */
    public final String url;

    /**
     * The title.
     */
    public final String title;

    /**
     * Notify remote device?
     */
    public final boolean notify;

    /**
     * The event.
     */
    public final EpgEvent2 event;

    /**
     * Instantiates a new stream failed task.
     *
     * @param name   the name
     * @param url    the url
     * @param notify the notify
     * @param title  the title
     * @param event  the event
     */
    public StreamFailedTask(String name, String url, boolean notify, String title, EpgEvent2 event) {
        super(name, TaskPriority.HIGH);

        this.url = url;
        this.notify = notify;
        this.title = title;
        this.event = event;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(Activity activity) {
        // The error text comes from the connection status message, not from this task's detail.
        if (!isSucceeded())
            AppController.getInstanceWithContext(activity).showError(activity, activity.getString(R.string.stream_failed),
                    DreamEpgConnection.getInstance().getLastError(), true);

        // CONTROL_STREAM_FINISHED is posted without a channel whether the stream succeeded or
        // failed.
        AppController.getInstanceWithContext(activity).runDeferred(null, "CONTROL_STREAM_FINISHED");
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
     * Gets the url.
     *
     * @return the url
     */
    public final String getUrl() {
        return url;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Checks if is notify.
     *
     * @return true, if is notify
     */
    public final boolean isNotify() {
        return notify;
    }
}
