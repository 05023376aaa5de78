/*
 * On the UI thread, while the channel list is shown, rewrites the header as the presenter title, "
 * - ", the formatted current date and three trailing spaces. Once the list is not shown, it
 * cancels and clears HeaderPresenter.clockTimer so the minute ticks stop.
 */
package de.zenrotec.dreamepg.leanback;

import java.util.Date;

import app.database.DatabaseHelper;
import app.ui.FragmentNavigator;

public final class HeaderClockUpdater implements Runnable {

    public final HeaderClockTask owner;

    public HeaderClockUpdater(HeaderClockTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (FragmentNavigator.channelListShown) {
            owner.holder.getHeaderView().setText(owner.presenter.title + " - " + DatabaseHelper.getDateFormat().format(new Date()) + "   ");
        }
        else {
            if (HeaderPresenter.clockTimer != null)
                HeaderPresenter.clockTimer.cancel();

            HeaderPresenter.clockTimer = null;
        }

    }
}
