/*
 * Holds the views of one now/next row so the adapter's binding does not search the row layout
 * again each time a row is reused.
 */
package app.epg;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dvbc.tv.player.R;

/** Row views of the now/next list. */
public final class ContactTask extends RecyclerView.ViewHolder {
    public final TextView markerText, titleText, timeText, descriptionText, nextText, channelNumberView;
    public final ProgressBar progressBar;
    public final ImageButton piconButton, timerButton, movieButton, streamButton;
    public final Button channelButton;
    public final View buttonSpacer, detailsView;
    public final LinearLayout contentLayout;

    /**
     * All lookups happen once per inflated row; an id absent from the row layout leaves its field
     * null, so binding code must check the optional parts before using them.
     */
    public ContactTask(View view) {
        super(view);
        markerText = view.findViewById(R.id.textViewMarker);
        titleText = view.findViewById(R.id.eventNameLabel);
        timeText = view.findViewById(R.id.eventTimeLabel);
        descriptionText = view.findViewById(R.id.eventDetailsLabel);
        nextText = view.findViewById(R.id.eventAfterlabel);
        channelNumberView = view.findViewById(R.id.channelName);
        progressBar = view.findViewById(R.id.progressBarEvent);
        piconButton = view.findViewById(R.id.imageButtonLogo);
        timerButton = view.findViewById(R.id.imageButtonTimer);
        movieButton = view.findViewById(R.id.imageButtonMovieMini);
        streamButton = view.findViewById(R.id.imageButtonStream);
        channelButton = view.findViewById(R.id.buttonLogo);
        buttonSpacer = view.findViewById(R.id.placeHolderView);
        detailsView = view.findViewById(R.id.layoutDetails);
        contentLayout = view.findViewById(R.id.layoutLeft);
    }
}
