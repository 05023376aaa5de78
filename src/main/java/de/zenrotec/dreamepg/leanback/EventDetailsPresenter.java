/*
 * Fills a leanback media-item row for one ChannelInfo entry of an EPG list. It picks the text to
 * show, zeroes the stock row's margins and padding, and swaps the picon image for a text label. It
 * then finds whether the event is running at server time. A running event gets the "now" label and
 * the yellow tint; any other event gets its formatted start date and leanback's default text
 * styles. When ChannelEpgFragment.instance has detailsEnabled, a taller row with a details line
 * and a progress row is shown as well.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.support.v4.media.g_2;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.model2.ChannelInfo;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Date;

/**
 * Binding needs the row layout to hold the app's picon, progress and details ids next to
 * leanback's stock ids, since every lookup is cast and used without a null check.
 */
public final class EventDetailsPresenter extends AbstractMediaItemPresenter
{
	/**
	 * Holds the name view of the first bound item whose type is 1; once set it is not replaced,
	 * even when that holder is rebound to another item.
	 */
	public TextView nameView;

	public EventDetailsPresenter(int dimmedOpacity)
	{
		super(dimmedOpacity);
		// Asks the base presenter to draw a separator between media rows.
		this.setHasMediaRowSeparator(true);
	}

	@Override
	public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent)
	{
		RowPresenter.ViewHolder viewHolder = super.createRowViewHolder(parent);
		return viewHolder;
	}

	@Override
	public final void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item)
	{
		LinearLayout ll = null;
		FrameLayout fl = null;

		// The yellow resource becomes the tint for a running event's number, name and duration.
		int colorSelected = vh.view.getContext().getResources().getColor(R.color.yellow);
		int colorNow = vh.view.getContext().getResources().getColor(R.color.red);

		ChannelInfo channel2 = (ChannelInfo) item;

		if ((channel2.type == 1) && nameView == null)
		{
			nameView = vh.getMediaItemNameView();
		}
		
		String strDescription = channel2.name;
		// The description is used only when it is non-null, non-empty and not "*****"; otherwise
		// the channel name is shown. For example, a description of "*****" shows the name.
		if (channel2.description != null && channel2.description.length() > 0 && !channel2.description.equals("*****"))
		{
			strDescription = channel2.description;
		}
			vh.getMediaItemNameView().setText(strDescription);
			
				// Leanback's background and progress containers get zero start margin and padding,
				// so the row content starts at the left edge.
				fl = (FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background);

				LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) fl.getLayoutParams();
				p4.setMarginStart(0);
				
				
				ll = (LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress);
				p4 = (LinearLayout.LayoutParams) ll.getLayoutParams();
				p4.setMarginStart(0);
				vh.view.findViewById(R.id.mediaItemRowProgress).setPadding(0, 0, 0, 0);

				vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemDetails).setPadding(0, 0, 0, 0);
				// Only the name keeps a start padding, 10 px, since setPadding takes pixels.
				vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemName).setPadding(10, 0, 0, 0);
				
				
				((ImageView) vh.view.findViewById(R.id.imagePicon)).setImageBitmap(null);
				// The picon slot stays visible, but its image is cleared and hidden; piconText
				// takes its place for the "now" label or the start date.
				vh.view.findViewById(R.id.layoutPicon).setVisibility(View.VISIBLE);
				vh.view.findViewById(R.id.imagePicon).setVisibility(View.GONE);
				vh.view.findViewById(R.id.piconText).setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams) ((TextView) vh.view.findViewById(R.id.piconText)).getLayoutParams();
				p6.width = 220;

				// The leanback row selector is made fully transparent instead of being removed.
				vh.view.findViewById(androidx.leanback.preference.R.id.mediaRowSelector).setAlpha(0f);
			
			long progressTime = 0;

			long originalTime = 0;
			long progressMax = 0;
			Date endTime = channel2.endDate;
			Date startTime = channel2.startDate;
		
			// Progress is computed only for events with an end date that are not marked playable,
			// and startDate must then be non-null. Example: 20:00 to 21:30 gives progressMax
			// 5,400,000 ms, which fits the int cast used for the bar.
			if ((endTime != null) && (!channel2.isPlayable))
			{
				progressMax = endTime.getTime() - startTime.getTime();
				progressTime = g_2.c() - startTime.getTime();
				originalTime = progressTime;
			}
			boolean isNow = false;

			// Running state is judged against AppController's server time.
			Date currentDate = AppController.getServerTime();

			// Both bounds are strict. An event whose start equals the server time is not yet
			// running, and an event without a start or end date never is.
			if ((channel2.startDate != null) && (channel2.startDate.getTime() < currentDate.getTime()))
			{
				if ((channel2.endDate != null) && (channel2.endDate.getTime() > currentDate.getTime()))
				{
					isNow = true;
				}
			}

			// The "now" label needs both a non-zero progressMax and running state; otherwise the
			// date label is used.
			if ((progressMax != 0) && isNow)
			{
				((ProgressBar) vh.view.findViewById(R.id.progressBarEventSmall)).setMax((int) progressMax);
				((ProgressBar) vh.view.findViewById(R.id.progressBarEventSmall)).setProgress((int) originalTime);
				vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.VISIBLE);

				((TextView) vh.view.findViewById(R.id.piconText)).setText(vh.view.getContext().getString(R.string.now));

			} else
			{
				// The date label is formatDate's output, a space, and DatabaseHelper's date format
				// of the start; without a start date the label is empty.
				vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);

				((TextView) vh.view.findViewById(R.id.piconText)).setText(channel2.startDate == null ? "" : AppController.getInstanceWithContext(vh.view.getContext()).formatDate(channel2.startDate, true, false, true, false, false, true) + " " + DatabaseHelper.getDateFormat().format(channel2.startDate));
			}

			vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);

			// Holders are recycled, so the non-running branch restores leanback's default text
			// appearances; without it, a rebound row would keep the yellow tint.
			if (isNow)
			{
				vh.getMediaItemNumberView().setTextColor(colorSelected);
				vh.getMediaItemNameView().setTextColor(colorSelected);
				vh.getMediaItemDurationView().setTextColor(colorSelected);

			} else
			{
				Context context = vh.getMediaItemNumberView().getContext();
				vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
				vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
				vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
			}
			
			// detailsEnabled is read from the static ChannelEpgFragment.instance, which must exist
			// whenever rows are bound.
			if (ChannelEpgFragment.instance.detailsEnabled)
			{
				fl = (FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background);

				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) fl.getLayoutParams();
				// The background is set to 32 dp, converted to pixels, to fit the extra details
				// line.
				p.height = AppController.dpToPx(32);
			
				
				String textDetails = channel2.getDisplayName();
				// An empty display name falls back to the fragment's noDetailsText.
				if (textDetails.length() == 0)
				{
					textDetails = ChannelEpgFragment.instance.noDetailsText;
				}
	
				((TextView) vh.view.findViewById(R.id.mediaItemNameDetails)).setText(textDetails);
				LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) vh.view.findViewById(R.id.mediaItemNameDetails).getLayoutParams();
				p5.setMarginStart(0);
				
				
				// Padding is in pixels: 10 at the start, 30 at the end, 10 at the bottom.
				vh.view.findViewById(R.id.mediaItemNameDetails).setPadding(10, 0, 30, 10);
				
				((TextView) vh.view.findViewById(R.id.mediaItemNameDetails)).setVisibility(View.VISIBLE);
				((ProgressBar) vh.view.findViewById(R.id.progressBarEvent)).setVisibility(View.GONE);
	
				p5 = (LinearLayout.LayoutParams) ((LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams();
				p5.setMarginStart(0);
				vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.VISIBLE);				
				
				vh.view.findViewById(R.id.mediaItemNameAfter).setVisibility(View.GONE);
	
			}
			// The placeholder view is shown for every item, with or without details.
			vh.view.findViewById(R.id.placeHolderView).setVisibility(View.VISIBLE);

		
	}
}
