package de.zenrotec.dreamepg.leanback;

import android.app.Dialog;

import app.dialog.DialogCallback;
import app.model2.EpgEvent2;
import app.ui.FragmentNavigator;

import de.zenrotec.dreamepg.TVVideoActivity;

public final class ConfirmDialogCallback implements DialogCallback {

    public final EpgEvent2 bouquet;
    public final TimerBrowseFragment owner;

    public ConfirmDialogCallback(TimerBrowseFragment owner, EpgEvent2 bouquet) {
        this.owner = owner;
        this.bouquet = bouquet;
    }

    @Override
    public void onNegative(final Dialog dialog) {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onNeutral() {

    }

    /**
     * The delete happens on the positive button, and the other callbacks do nothing. The count is
     * taken before deleting, so removing the last timer also closes the timer list.
     */
    @Override
    public void onPositive(Dialog dialog) {
        owner.leftPressCount = 0;
        owner.rightPressCount = 0;
        int timersize = owner.timerItems.size();
        TVVideoActivity.deleteTimer(owner.getHostActivity(), bouquet);
        if (timersize == 1) {
            FragmentNavigator.getInstance().removeTimerList(owner.getHostActivity());
        }
    }
}
