/*
 * Decides what a click on an EPG search result opens. Only EpgEvent2 items are handled, and any
 * other item is ignored. Access comes from g_2.B(), or else from the event appearing in a static
 * set: MovieCursorAdapter.loadedFiles for movies, EpgRowAdapter.listeners for other events. A
 * denied click starts MainActivityTV with action BUY; a granted one starts the player.
 */
package app.ui;

import android.content.Intent;
import android.support.v4.media.g_2;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.locations.EpgRowAdapter;
import app.locations.MovieCursorAdapter;
import app.model2.EpgEvent2;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.SearchFragment;
import de.zenrotec.dreamepg.TVVideoActivity;

/**
 * OnItemViewClickedListener for EPG search results: opens the player, or the purchase
 * screen when the item is not unlocked.
 */
public final class SearchItemClickListener implements OnItemViewClickedListener {

    public final SearchFragment fragment;

    public SearchItemClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row clickedRow = (Row) row;
        if (item instanceof EpgEvent2) {
            EpgEvent2 event = (EpgEvent2) item;
            boolean licensed = g_2.B();
            if (!licensed) {
                if (event.isMovie()) {
                    licensed = MovieCursorAdapter.loadedFiles.contains(event.file);
                } else {
                    // The key is serviceRef, an underscore and the event key: serviceRef "S" with
                    // event key "K" looks up "S_K".
                    licensed = EpgRowAdapter.listeners
                            .contains(event.serviceRef + "_" + event.getEventKey());
                }
            }
            if (!licensed) {
                Intent purchaseIntent = new Intent(fragment.getHostActivity(), MainActivityTV.class);
                purchaseIntent.setAction("BUY");
                fragment.startActivity(purchaseIntent);
            } else {
                String playerPkg = TVVideoActivity.getPlayerPackage(fragment.getHostActivity(), event);
                // The static fields are set before startPlayer is called, and the clicked row's
                // header name serves both as bouquetRef and as the name passed to startPlayer.
                TVVideoActivity.currentEvent2 = event;
                TVVideoActivity.bouquetRef = clickedRow.getHeaderItem().getName();
                TVVideoActivity.startPlayer(fragment.getHostActivity(), event,
                        clickedRow.getHeaderItem().getName(), playerPkg);
            }
        }
    }
}
