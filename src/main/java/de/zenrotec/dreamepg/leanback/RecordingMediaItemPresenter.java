/*
 * Fills the rows of a leanback media-item list with timer entries: for each TimerRowItem it writes
 * a text built from the event's start and end times and title, optionally prefixed with a failure
 * label, and colors the row red while the event is current. Items of other types leave the row
 * unchanged.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.database.DatabaseHelper;
import app.model2.TimerRowItem;

import de.zenrotec.dvbc.tv.player.R;

/*
 * Presenter for timer rows.
 */
public final class RecordingMediaItemPresenter extends AbstractMediaItemPresenter {
    public TextView nameView;

    public RecordingMediaItemPresenter(int theme) {
        super(theme);
        // Enables the separator line between media rows.
        setHasMediaRowSeparator(true);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public void onBindMediaDetails(ViewHolder vh, Object item) {
        final int color = vh.view.getContext().getResources().getColor(R.color.red);

        if (item instanceof TimerRowItem) {

            TimerRowItem tri = (TimerRowItem) item;

            if (nameView == null) {
                nameView = vh.getMediaItemNameView();
            }

            // The first part formats startTime with getMonthFormat and the second formats endTime
            // with getDateFormat; both are joined with the title by " - ".
            final String month = DatabaseHelper.getMonthFormat().format(tri.event.startTime);
            final String day = DatabaseHelper.getDateFormat().format(tri.event.endTime);

            String timeStr = month + " - " + day + " - " + tri.event.getTitle();

            // Add error code in case of failed timers
            if (TimerBrowseFragment.filterMode == 2 && tri.event.resultCode != null && tri.event.resultCode < 0) {
                String add;
                if (tri.event.resultCode == -1) {
                    add = "(Exception)";
                } else if (tri.event.resultCode == -2) {
                    add = "(I/O)";
                } else if (tri.event.resultCode == -3) {
                    add = "(Unchanged)";
                } else if (tri.event.resultCode == -4) {
                    add = "(Space)";
                } else if (tri.event.resultCode == -5) {
                    add = "(Cancelled)";
                } else if (tri.event.resultCode == -6) {
                    add = "(No tuner)";
                } else if (tri.event.resultCode == -7 || tri.event.resultCode == -8) {
                    add = "(Missed)";
                } else {
                    add = "";
                }

                timeStr = android.support.v4.media.g_2.D(add, " ", timeStr);
            }

            vh.getMediaItemNameView().setText(timeStr);

            final Context context = vh.getMediaItemNumberView().getContext();

            // Check if timer is running
            if (tri.event.isCurrent()) {
                vh.getMediaItemNumberView().setTextColor(color);
                vh.getMediaItemNameView().setTextColor(color);
                vh.getMediaItemDurationView().setTextColor(color);

            } else {

                vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
                vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
                vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);

            }

        }

    }
}
