/*
 * Timer task that runs on the background thread of HeaderPresenter's clock timer. It posts a
 * HeaderClockUpdater to the UI thread of ChannelListFragment.instance's host activity, because the
 * header view may only be changed there.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.TimerTask;

public final class HeaderClockTask  extends TimerTask {

    public final HeaderPresenter presenter;
    public final AbstractMediaListHeaderPresenter.ViewHolder holder;

    public HeaderClockTask(HeaderPresenter headerPresenter, AbstractMediaListHeaderPresenter.ViewHolder viewHolder) {
        presenter = headerPresenter;
        holder = viewHolder;
    }


    @Override
    public void run() {
        ChannelListFragment.instance.getHostActivity().runOnUiThread(new HeaderClockUpdater(this));
    }
}
