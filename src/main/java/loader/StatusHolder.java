/*
 * Callback of the contextual action mode for the magazine's selected event. It builds the menu
 * from the timeline action bar layout and hands most clicks to the activity. When the mode ends,
 * it resets the view's selection state.
 */
package loader;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.epg2.AppController;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dvbc.tv.player.R;

/**
 * Action mode for a selected magazine event. Items other than web search go to the activity's
 * option handling.
 */
public final class StatusHolder implements ActionMode.Callback {
    public final DreamMagazineView view;

    public StatusHolder(DreamMagazineView view) {
        this.view = view;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_searchweb) {
            // Returning false leaves web search unhandled here, and the contextual menu stays
            // open.
            return false;
        }
        boolean handled = AppController.getInstanceWithContext(view.context).getActivity().onOptionsItemSelected(item);
        // Every other item closes the menu after the activity has had it, whatever the activity
        // returned.
        view.dismissContextualMenu();
        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_actionbar_timeline, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the view's mode, unmarks the shared activated view and the selected event, then
        // redraws so no highlight remains.
        view.actionMode = null;
        if (DreamMagazineView.activatedView != null) {
            DreamMagazineView.activatedView.setActivated(false);
        }
        view.selectedEvent = null;
        view.invalidate();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False, because the menu inflated in onCreateActionMode is never changed afterwards.
        return false;
    }
}
