/*
 * Returning false for web search leaves the item unconsumed and the popup open. Other items are
 * forwarded before dismiss, so the host activity handles them while the popup is still showing.
 */
package app.dialogs;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Menu of the event popup (kind 24): web search is left unhandled, every other item goes to the
 * activity's options menu, and the popup closes.
 */
public final class EventPopupMenuListener implements Toolbar.OnMenuItemClickListener {
    public final EventPopupDialog dialog;
    public final int kind;

    public EventPopupMenuListener(EventPopupDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_searchweb) {
            return false;
        }
        boolean handled = dialog.getHostActivity().onOptionsItemSelected(item);
        dialog.dismiss();
        return handled;
    }
}
