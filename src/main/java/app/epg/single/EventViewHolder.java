/*
 * RecyclerView holder for one EPG event row: the constructor finds each child view once by id and
 * keeps it in a final field, so binding code reuses these references instead of searching the view
 * tree each time.
 */
package app.epg.single;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dvbc.tv.player.R;

public final class EventViewHolder extends RecyclerView.ViewHolder {
    public final TextView dayLabel;
    public final View daySeparator;
    public final TextView eventDate;
    public final TextView eventDetails;
    public final TextView eventName;
    public final TextView eventTime;
    public final TableLayout leftTable;
    public final ImageButton movieButton;
    public final ImageButton movieMiniButton;
    public final ProgressBar progressBar;
    public final TableRow progressRow;
    public final ImageButton streamButton;
    public final ImageButton timerButton;

    public EventViewHolder(View view) {
        // Each lookup runs once per holder; a layout lacking an id leaves that field null, and a
        // view of another type under an id makes its cast throw ClassCastException here.
        super(view);
        this.eventName = (TextView) view.findViewById(R.id.eventNameLabel);
        this.eventTime = (TextView) view.findViewById(R.id.eventTimeLabel);
        this.eventDate = (TextView) view.findViewById(R.id.eventDateLabel);
        this.eventDetails = (TextView) view.findViewById(R.id.eventDetailsLabel);
        this.movieMiniButton = (ImageButton) view.findViewById(R.id.imageButtonMovieMini);
        this.streamButton = (ImageButton) view.findViewById(R.id.imageButtonStream);
        this.movieButton = (ImageButton) view.findViewById(R.id.imageButtonMovie);
        this.timerButton = (ImageButton) view.findViewById(R.id.imageButtonTimer);
        this.leftTable = (TableLayout) view.findViewById(R.id.tableLayoutLeft);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBarEvent);
        this.progressRow = (TableRow) view.findViewById(R.id.tableRowProgressList);
        // Typed as a plain View, so any widget under this id fits.
        this.daySeparator = view.findViewById(R.id.dayseparator);
        this.dayLabel = (TextView) view.findViewById(R.id.textviewDay);
    }
}
