/*
 * A Runnable carrying one subtitle line and its styling. When run, it writes the text into the
 * activity's subtitle view, styles it, brings it to the front and records the time. It touches
 * views, so it has to run on the UI thread.
 */
package player;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

/**
 * Shows a teletext subtitle line on the player, styled by the subtitle settings: size, bold, a
 * dark background, and all on one line if asked.
 */
public final class SubtitleUpdateRunnable implements Runnable {
    public final TVVideoActivity activity;
    public final String text;
    public final boolean oneLine;
    public final int size;
    public final boolean background;
    public final boolean bold;

    public SubtitleUpdateRunnable(TVVideoActivity activity, String text, boolean oneLine, int size, boolean background, boolean bold) {
        this.activity = activity;
        this.text = text;
        this.oneLine = oneLine;
        this.size = size;
        this.background = background;
        this.bold = bold;
    }

    @Override
    public void run() {
        TextView view = activity.findViewById(R.id.layoutSubtitles);
        // Does nothing when the activity has no subtitle view or the text is null.
        if (view == null || text == null) {
            return;
        }
        // With oneLine, "Hello\nworld " becomes "Hello world"; both branches trim.
        view.setText(oneLine ? text.replace('\n', ' ').trim() : text.trim());
        // The size is taken in sp units.
        view.setTextSize(size);
        view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        // 0xAA000000 is black at an alpha of 170 out of 255, about two-thirds opaque.
        view.setBackgroundColor(background ? 0xAA000000 : Color.TRANSPARENT);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        // Stores when this line was shown in the activity's lastTimestamp.
        activity.lastTimestamp = System.currentTimeMillis();
    }
}
