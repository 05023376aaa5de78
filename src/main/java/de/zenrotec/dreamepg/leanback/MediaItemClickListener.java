/*
 * Row click handler: a click on an EpgEvent2 makes the fragment's video activity zap to that
 * event, passing true, and then refresh its settings display, in that order. Clicks on any other
 * item type do nothing, and the fragment is fixed at construction.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.model2.EpgEvent2;

public final class MediaItemClickListener implements OnItemViewClickedListener {
    public final PlaybackFragment fragment;

    public MediaItemClickListener(PlaybackFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Row row) {
        final Row row2 = (Row)row;

        if (item instanceof EpgEvent2) {
            final EpgEvent2 event = (EpgEvent2)item;
            fragment.getVideoActivity().zapToEvent(event, true);
            fragment.getVideoActivity().refreshSettingsDisplay();
        }

    }
}
