/*
 * Abstract adapter base that passes a fragment and a text view id straight up to BaseListListener.
 */
package app.epg.list;

import app.imports.DreamFragment;

public abstract class BaseEpgListAdapter extends BaseListListener {

	public BaseEpgListAdapter(DreamFragment listFragment, int textViewId) {
		super(listFragment, textViewId);
		throw null;
	}
}
