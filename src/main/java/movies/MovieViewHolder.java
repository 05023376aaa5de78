/*
 * Finds every view of one movie row once, when the holder is created. Binding then reuses these
 * references and does not search the row again. A view missing from the row layout leaves its
 * field null, and a view of another class throws ClassCastException on assignment.
 */
package movies;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dvbc.tv.player.R;

/** Row views of the movie list. */
public final class MovieViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView, infoView, detailsView, locationView, coverFooter;
    /**
     * The cover frame must be a Button in the layout for this assignment to work.
     */
    public final android.widget.Button coverFrame;
    public final ProgressBar progressBar;
    /**
     * Both the cover and the timer views must be ImageButtons.
     */
    public final ImageButton coverView, timerButton;
    /**
     * Typed only as View, so any view class will fit here.
     */
    public final View progressFrame, selectionFrame, streamArea;
    public final LinearLayout rowBackground;

    public MovieViewHolder(View view) {
        // The row view is stored by the base class before the lookups below.
        super(view);
        titleView = view.findViewById(R.id.movieTitle);
        infoView = view.findViewById(R.id.movieInfo);
        detailsView = view.findViewById(R.id.movieDetails);
        locationView = view.findViewById(R.id.movieLocation);
        progressBar = view.findViewById(R.id.movieProgress);
        coverView = view.findViewById(R.id.movieCover);
        timerButton = view.findViewById(R.id.movieTimer);
        coverFrame = view.findViewById(R.id.movieCoverFrame);
        coverFooter = view.findViewById(R.id.movieCoverFooter);
        progressFrame = view.findViewById(R.id.movieProgressFrame);
        selectionFrame = view.findViewById(R.id.movieSelection);
        streamArea = view.findViewById(R.id.movieStream);
        rowBackground = view.findViewById(R.id.movieRow);
    }
}
