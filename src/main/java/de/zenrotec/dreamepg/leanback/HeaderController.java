/*
 * A timer task that moves each clock tick of the channel EPG header onto the UI thread.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.TimerTask;

/**
 * The channel EPG header's clock: runs on BrandedHeaderPresenter's timer and posts the update to
 * the UI thread. ChannelEpgFragment.instance must be set.
 */
public final class HeaderController extends TimerTask {
    public final BrandedHeaderPresenter headerItem;
    public final AbstractMediaListHeaderPresenter.ViewHolder viewHolder;

    public HeaderController(BrandedHeaderPresenter headerItem, AbstractMediaListHeaderPresenter.ViewHolder viewHolder) {
        this.headerItem = headerItem;
        this.viewHolder = viewHolder;
    }

    /**
     * Each run happens on the timer thread, which must not touch views, so it posts a new
     * HeaderClockTask2 built from this task's header and view holder; a null
     * ChannelEpgFragment.instance throws a NullPointerException.
     */
    @Override
    public void run() {
        ChannelEpgFragment.instance.getHostActivity().runOnUiThread(new HeaderClockTask2(this));
    }
}
