package de.zenrotec.dreamepg.leanback;

import android.content.Context;

public final class SelectableCardView extends BaseCardView2 {

    public SelectableCardView(final Context context) {
        super(context);
    }

    @Override
    public void setSelected(final boolean selected) {
        // The card background follows every change of selection state.
        ListLoaderContext.applyCardBackground(this, selected);
        super.setSelected(selected);
    }

}
