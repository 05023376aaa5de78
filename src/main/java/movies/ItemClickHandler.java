/*
 * Click handler for one movie's stream control; it asks which player package to use for this movie
 * and starts it through the adapter's activity.
 */
package movies;

import android.view.View;

import app.model2.EpgEvent2;
import de.zenrotec.dreamepg.TVVideoActivity;

/** The stream button of a movie row plays the recording in the player set for it. */
public final class ItemClickHandler implements View.OnClickListener {
    public final MovieAdapter adapter;
    public final EpgEvent2 movie;

    public ItemClickHandler(MovieAdapter adapter, EpgEvent2 movie) {
        this.adapter = adapter;
        this.movie = movie;
    }

    @Override
    public void onClick(View view) {
        // The player package is looked up at click time, not when the row is bound; the third
        // argument is passed as null.
        TVVideoActivity.startPlayer(adapter.activity, movie, null, TVVideoActivity.getPlayerPackage(adapter.activity, movie));
    }
}
