/*
 * Runs one UI action on the main TV activity, chosen by the mode given at construction. Modes 0
 * and 3 hide the bottom status text, mode 1 shows a timezone warning with the device zone and the
 * current time, and mode 2 shows the recording status. Any other mode checks the database for
 * per-channel player or decoder settings and, if any exist, asks whether to keep them.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import app.background.TaskHandler;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class MainStatusRunnable implements Runnable {
    public final int mode;
    public final MainActivityTV activity;

    public MainStatusRunnable(MainActivityTV activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        MainActivityTV mainActivityTV = this.activity;
        boolean hasChannelSettings = false;
        switch (mode) {
            case 0:
                try {
                    // A missing view or any other failure is ignored, and the status bar stays as
                    // it was.
                    mainActivityTV.findViewById(R.id.bottomLayoutStatusText).setVisibility(View.INVISIBLE);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 1:
                // The formatter uses the default time zone, so a device set to Europe/Berlin at
                // 20:15 local time appends a line reading Europe/Berlin (20:15) to the message.
                DateFormat timeFormat = new SimpleDateFormat("HH:mm");
                MessageDialogFragment.showWithStrings(mainActivityTV, mainActivityTV.getString(R.string.wrong_timezone_title), mainActivityTV.getString(R.string.wrong_timezone_msg) + "\n" + TimeZone.getDefault().getID() + " (" + timeFormat.format(new Date()) + ")", mainActivityTV.getString(R.string.ok), null, null, null);
                return;
            case 2:
                try {
                    ((TextView) mainActivityTV.findViewById(R.id.textViewStatus)).setText(R.string.timer_recording_progress);
                    // Text, container and recording icon are updated together, so the icon appears
                    // with its message.
                    mainActivityTV.findViewById(R.id.bottomLayoutStatusText).setVisibility(View.VISIBLE);
                    mainActivityTV.findViewById(R.id.imageViewRecording).setVisibility(View.VISIBLE);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 3:
                try {
                    mainActivityTV.findViewById(R.id.bottomLayoutStatusText).setVisibility(View.INVISIBLE);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                // Ask whether to keep per-channel player/decoder settings when any exist
                Cursor query = AppController.getInstanceWithContext(mainActivityTV).database.database.query("default_services", (String[]) null, "player IS NOT NULL OR (hw IS NOT NULL AND hw != -1)", (String[]) null, (String) null, (String) null, (String) null);
                // Only the row count matters: any row with a player set, or with an hw value that
                // is neither null nor -1, counts. The cursor is closed in finally even if getCount
                // throws.
                try {
                    if (query.getCount() > 0) {
                        hasChannelSettings = true;
                    }
                } finally {
                    query.close();
                }
                if (hasChannelSettings) {
                    // The dialog's answer is handled by a TaskHandler built with this runnable and
                    // code 23.
                    MessageDialogFragment.showWithOptionalButtons(this.activity, R.string.decoder_title, R.string.channel_settings_exist, R.string.keep_settings, null, R.string.remove_settings, new TaskHandler(this, 23));
                }
                return;
        }
    }
}
