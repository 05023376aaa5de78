/*
 * Tick task for the header clock. While the channel EPG is shown, it rewrites the owner's header
 * text as the header title, " - " and the current date in the app format. Otherwise it cancels and
 * clears the static refreshTimer held by BrandedHeaderPresenter.
 */
package de.zenrotec.dreamepg.leanback;

import java.util.Date;

import app.database.DatabaseHelper;
import app.ui.FragmentNavigator;

public final class HeaderClockTask2 implements Runnable {

    public final HeaderController owner;

    public HeaderClockTask2(HeaderController headerController) {
        this.owner = headerController;
    }

    @Override
    public final void run() {

        if (FragmentNavigator.channelEpgShown)
            owner.viewHolder.getHeaderView().setText(owner.headerItem.headerTitle +
                    " - " + DatabaseHelper.getDateFormat().format(new Date()) + "   ");
        else {
            if (BrandedHeaderPresenter.refreshTimer != null) {
                BrandedHeaderPresenter.refreshTimer.cancel();
            }
            BrandedHeaderPresenter.refreshTimer = null;
        }
    }
}
