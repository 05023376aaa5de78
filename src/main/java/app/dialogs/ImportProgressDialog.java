/*
 * Progress dialog that follows import events from AppController. Each start event sets the maximum
 * and each count event sets the current value. Several events also post a ProgressMessageRunnable
 * with a mode code to rewrite the message text. It registers itself as a listener in its
 * constructor and keeps the context only when it is an Activity; without one, the bar still moves
 * but no message updates are posted.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import app.epg2.AppController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class ImportProgressDialog extends ProgressDialog implements PropertyChangeListener {
    public Activity activity;

    public ImportProgressDialog(Context context, int theme) {
        super(context, theme);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // Registration happens on construction, so events can arrive before show() is called.
        AppController.getInstanceWithContext(context).addListenerUnique(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("PROGRESS_PICON_START".equals(evt.getPropertyName())) {

            // The new value is cast to Integer; outside the picon count branch nothing catches a
            // ClassCastException.
            setMax((Integer) evt.getNewValue());

            if (activity != null) {
                activity.runOnUiThread(new ProgressMessageRunnable(this, 0));
            }

        } else if ("PROGRESS_COVER_START".equals(evt.getPropertyName())) {

            setMax((Integer) evt.getNewValue());

            if (activity != null) {
                activity.runOnUiThread(new ProgressMessageRunnable(this, 1));
            }

        } else if ("PROGRESS_PICON_COUNT".equals(evt.getPropertyName())) {
            // Only this branch is wrapped in try/catch, so a bad value or a failed post here is
            // dropped silently.
            try {
                setProgress((Integer) evt.getNewValue());
                if (activity != null) {
                    activity.runOnUiThread(new ProgressMessageRunnable(this, 2));
                }
            } catch (Exception e) {
                // Ignore
            }

        } else if ("PROGRESS_COVER_COUNT".equals(evt.getPropertyName())) {

            // Cover counts move the bar but post no text, so the mode 1 message set at cover start
            // stays.
            setProgress((Integer) evt.getNewValue());

        } else if ("PROGRESS_MOVIE_START".equals(evt.getPropertyName())) {

            // Movie start sets only the maximum; the text changes once the first movie count posts
            // mode 4.
            setMax((Integer) evt.getNewValue());

        } else if ("PROGRESS_GROUPS_START".equals(evt.getPropertyName())
                || "IPTV_CHANNELS_SAVED".equals(evt.getPropertyName())) {

            // Groups and IPTV channel saving share one maximum, and their count events below share
            // the mode 3 text.
            setMax((Integer) evt.getNewValue());

        } else if ("PROGRESS_GROUPS_COUNT".equals(evt.getPropertyName())
                || "IPTV_CHANNEL_PROGRESS".equals(evt.getPropertyName())) {

            setProgress((Integer) evt.getNewValue());
            if (activity != null) {
                activity.runOnUiThread(new ProgressMessageRunnable(this, 3));
            }

        } else if ("PROGRESS_MOVIE_COUNT".equals(evt.getPropertyName())) {

            setProgress((Integer) evt.getNewValue());
            if (activity != null) {
                activity.runOnUiThread(new ProgressMessageRunnable(this, 4));
            }
        }
    }
}
