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
            owner.viewHolder.getHeaderView().setText(owner.headerItem.title +
                    " - " + DatabaseHelper.getDateFormat().format(new Date()) + "   ");
        else {
            if (HeaderPresenter.refreshTimer != null) {
                HeaderPresenter.refreshTimer.cancel();
            }
            HeaderPresenter.refreshTimer = null;
        }
    }
}
