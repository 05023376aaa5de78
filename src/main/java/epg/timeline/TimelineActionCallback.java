/*
 * Drives the contextual action bar shown while a timeline entry is selected. It inflates the
 * timeline menu and hands item clicks to the activity's options handler. On teardown it clears the
 * view's action-mode reference, its selection and the static selected view's activation.
 */
package epg.timeline;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;

public final class TimelineActionCallback implements ActionMode.Callback {
    public final DreamTimelineView timelineView;

    public TimelineActionCallback(DreamTimelineView timelineView) {
        this.timelineView = timelineView;
    }

    @Override // androidx.appcompat.view.ActionMode.Callback
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        DreamTimelineView timelineView = this.timelineView;
        // The web-search item returns false and leaves the selection intact. Every other item, a
        // null one included, goes to the activity and then clears the selection.
        if (item != null && item.getItemId() == R.id.menu_searchweb) {
            return false;
        }
        boolean handled = AppController.getInstanceWithContext(timelineView.context).getActivity().onOptionsItemSelected(item);
        timelineView.clearSelection();
        return handled;
    }

    @Override // androidx.appcompat.view.ActionMode.Callback
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AppController.log("DEBUG: onCreateActionMode", false, false, false);
        mode.getMenuInflater().inflate(R.menu.menu_actionbar_timeline, menu);
        return true;
    }

    @Override // androidx.appcompat.view.ActionMode.Callback
    public void onDestroyActionMode(ActionMode mode) {
        AppController.log("DEBUG: onDestroyActionMode", false, false, false);
        DreamTimelineView timelineView = this.timelineView;
        // The view's actionMode is nulled first, then the static selectedView is deactivated, and
        // invalidate() redraws the timeline without the selection.
        timelineView.actionMode = null;
        DreamTimelineView.selectedView.setActivated(false);
        timelineView.clearSelection();
        timelineView.invalidate();
    }

    /**
     * Returning false reports that the menu was not changed.
     */
    @Override // androidx.appcompat.view.ActionMode.Callback
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
