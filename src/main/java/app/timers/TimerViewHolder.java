/*
 * Caches the widgets of one timer list row so adapters can bind the row without repeated lookups:
 * the constructor finds each widget once by id in the inflated row and keeps it in a final field.
 */
package app.timers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dvbc.tv.player.R;

public final class TimerViewHolder extends RecyclerView.ViewHolder
{
    public final TextView dayseparatorView;

    public final TextView channelNameView;

    public final TextView eventNameView;

    public final TextView eventTimeView;

    public final TextView eventAfterView;

    public final ImageButton logoImage;

    public final ImageButton timerButton;

    public final Button logoButton;

    public final ImageButton movieMiniButton;

    public final LinearLayout leftLayout;

    public final ProgressBar progressBar;

    /**
     * Kept as a plain View, so any widget type with that id works.
     */
    public final View placeHolderView;

    /**
     * An id absent from the row layout leaves its field null, and a view of another class makes
     * that cast throw ClassCastException, so the row layout must match these ids and types.
     */
    public TimerViewHolder(View rowView)
    {
        super(rowView);
        this.eventNameView = (TextView)rowView.findViewById(R.id.eventNameLabel);
        this.eventTimeView = (TextView)rowView.findViewById(R.id.eventTimeLabel);
        this.eventAfterView = (TextView)rowView.findViewById(R.id.eventAfterlabel);
        this.logoImage = (ImageButton)rowView.findViewById(R.id.imageButtonLogo);
        this.timerButton = (ImageButton)rowView.findViewById(R.id.imageButtonTimer);
        this.logoButton = (Button)rowView.findViewById(R.id.buttonLogo);
        this.movieMiniButton = (ImageButton)rowView.findViewById(R.id.imageButtonMovieMini);
        this.leftLayout = (LinearLayout)rowView.findViewById(R.id.layoutLeft);
        this.progressBar = (ProgressBar)rowView.findViewById(R.id.progressBarEvent);
        this.placeHolderView = rowView.findViewById(R.id.placeHolderView);
        this.dayseparatorView = (TextView)rowView.findViewById(R.id.dayseparator);
        this.channelNameView = (TextView)rowView.findViewById(R.id.channelName);
    }
}
