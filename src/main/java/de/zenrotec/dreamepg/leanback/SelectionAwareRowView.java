/*
 * A channel card view that restyles its background for the selection state before the normal
 * selection update runs.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;

public final class SelectionAwareRowView extends ChannelCardView {

	public SelectionAwareRowView(Context context) {
		super(context);

	}

	@Override
	public void setSelected(boolean isSelected) {
		CardPresenter.applyCardBackground(this, isSelected);

		super.setSelected(isSelected);
	}
}
