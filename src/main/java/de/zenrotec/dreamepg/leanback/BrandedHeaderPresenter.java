/*
 * Draws a media-list header with the brand's dark color as its background. Each bind restarts a
 * single shared timer that runs a HeaderController for the bound holder right away and then at a
 * fixed interval.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.epg2.AppController;

import java.util.Timer;

public final class BrandedHeaderPresenter extends AbstractMediaListHeaderPresenter
{
	/**
	 * Static, so all instances share one timer, and binding any header cancels the schedule the
	 * previous bind started.
	 */
	public static Timer refreshTimer;
	public final String headerTitle;

	public BrandedHeaderPresenter(String headerTitle)
	{
		AppController instance = AppController.getInstance();
		int bgColor = instance.getColor2(R.attr.defaultBrandColorDark);

		setBackgroundColor(bgColor);
		this.headerTitle = headerTitle;
	}

	@Override
	public final void onBindMediaListHeaderViewHolder(AbstractMediaListHeaderPresenter.ViewHolder vh, Object item)
	{
		vh.getHeaderView().setTextAlignment(6);

		if (BrandedHeaderPresenter.refreshTimer != null)
		{
			BrandedHeaderPresenter.refreshTimer.cancel();
		}
		BrandedHeaderPresenter.refreshTimer = new Timer();
		HeaderController controller = new HeaderController(this, vh);				
		// Runs with no initial delay, then every 1000 * 60 = 60000 ms, until the next bind cancels
		// the timer.
		BrandedHeaderPresenter.refreshTimer.schedule(controller, 0, 1000 * 60);

	}

}
