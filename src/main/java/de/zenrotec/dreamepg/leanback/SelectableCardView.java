/*
 * A channel card whose background is refreshed by CardPresenter2 each time its selected state is
 * set, before the base class records the new state.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;

public final class SelectableCardView extends ChannelCardView {

    public SelectableCardView(final Context context) {
        super(context);
    }

    @Override
    public void setSelected(final boolean selected) {
        CardPresenter2.applyCardBackground(this, selected);
        super.setSelected(selected);
    }

}
