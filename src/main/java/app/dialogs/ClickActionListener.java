/*
 * Handles a click for one of two dialogs, chosen by type. Type 0 removes a tag row view from its
 * container and drops the first FilterLine in the owning TagEditorDialog whose value equals key.
 * Any other type opens the VPS editor of a VpsCheckDialog, and only when the clicked view has
 * focus.
 */
package app.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.epg2.AppController;
import autotimer.FilterLine;

import java.util.Iterator;
import java.util.List;

public final class ClickActionListener implements View.OnClickListener {
	public final BaseDialogFragment owner;
	public final View parentLayout;
	public final Object childView;
	public final Object key;
	/**
	 * Selects the branch in onClick, and with it how owner, parentLayout, childView and key are
	 * cast.
	 */
	public final int type;
	
	public ClickActionListener(BaseDialogFragment owner, View parentLayout, Object childView, Object key, int type) {
		this.type = type;
		this.owner = owner;
		this.parentLayout = parentLayout;
		this.childView = childView;
		this.key = key;
	}

	@Override
	public final void onClick(View view) {
		switch(type) {
		case 0:
			((LinearLayout) parentLayout).removeView((LinearLayout)childView);
	
			String key2 = (String)key;
	
			// iterate the current filter lines to find the one to delete
			Iterator i = ((TagEditorDialog)owner).tagRows.iterator();
			
			while(i.hasNext()) {
				FilterLine filterLine = (FilterLine)i.next();
				
				if (filterLine.value != null && filterLine.value.equals(key2)) {
					((TagEditorDialog)owner).tagRows.remove(filterLine);
					// Breaking right after the removal stops the loop before the iterator moves on
					// over the changed list, so only the first match is removed.
					break;
				}
			}
	
			break;
			
		default:
			if (view.hasFocus()) {
				((EditText) parentLayout).getText().toString();
				((VpsCheckDialog)owner).showVpsEditor(((List)childView),((List) key), AppController.getInstanceWithContext(((VpsCheckDialog)owner).getHostActivity()).getVpsServices());
			}
		}
	}
}
