/*
 * Runs the contextual action bar for a timeline view. Creating it inflates the timeline menu. Item
 * clicks go to the activity's options handler and then end the mode. Destroying it clears the
 * view's actionMode, deactivates the active timeline view and redraws.
 */
package app.ui;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.epg2.AppController;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dvbc.tv.player.R;

public final class TimelineActionModeCallback implements ActionMode.Callback {
    public final DreamTimelineTVView view;

    public TimelineActionModeCallback(final DreamTimelineTVView view) {
        this.view = view;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        DreamTimelineTVView activeView = view;

        if (menuItem != null) {
            // The web search item is reported as not handled and is not forwarded, so the mode
            // stays open.
            if (menuItem.getItemId() == R.id.menu_searchweb) {
                return false;
            }
        }
        // Finishing the mode after forwarding causes onDestroyActionMode to run.
        boolean onOptionsItemSelected = activeView.getActivitySafe().onOptionsItemSelected(menuItem);
        ActionMode mode = activeView.actionMode;
        if (mode != null) {
            mode.finish();
        }
        return onOptionsItemSelected;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        AppController.log("DEBUG: onCreateActionMode", false, false, false);
        actionMode.getMenuInflater().inflate(R.menu.menu_actionbar_timeline, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode someMode) {
        AppController.log("DEBUG: onDestroyActionMode", false, false, false);
        DreamTimelineTVView timelineTVView = view;
        timelineTVView.actionMode = null;
        // activeView is static, so the view deactivated here can differ from the one this callback
        // holds.
        DreamTimelineTVView.activeView.setActivated(false);
        ActionMode mode = timelineTVView.actionMode;
        if (mode != null) {
            mode.finish();
        }
        timelineTVView.invalidate();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode someMode, Menu someMenu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

}
