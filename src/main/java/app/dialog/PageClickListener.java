/*
 * Sends a click into the activity's menu navigation. It stores the section and item index given at
 * construction, then sends key code 66 to handleKeyNavigation, so the click behaves like a key
 * press on that entry.
 */
package app.dialog;

import android.view.View;

public final class PageClickListener implements View.OnClickListener {
    public final int page;
    public final PlayerBaseActivity owner;
    public final int subPage;

    public PageClickListener(final PlayerBaseActivity activity, final int i, final int i2) {
        this.owner = activity;
        this.page = i;
        this.subPage = i2;
    }

    @Override
    public final void onClick(View v) {
        owner.menuSection = page;
        owner.menuItemIndex = subPage;
        owner.handleKeyNavigation(66);
    }
}
