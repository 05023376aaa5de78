/*
 * Renders leanback row headers as an icon plus a text label, choosing the icon from the header
 * item's content description (or its name for HD and SD) and sizing the label by its character
 * count. Creating a view holder reads the library's unselected-header alpha into a shared field
 * and inflates the layout already dimmed to it. Binding fills in the icon and text, and selection
 * changes blend alpha between that dim value and fully opaque. The field is written only in
 * onCreateViewHolder, so a holder must be created before selection changes arrive.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;

public final class IconHeaderPresenter extends RowHeaderPresenter
{
	/**
	 * Alpha for a header at select level 0, shared by every header this presenter creates and
	 * reread from resources on each view holder creation.
	 */
	public float mUnselectedAlpha;

	@Override
	public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent)
	{
		// getFraction with base 1 and parent base 1 returns the plain fraction, so a resource of
		// 50% yields 0.5.
		mUnselectedAlpha = parent.getResources().getFraction(androidx.leanback.preference.R.fraction.lb_browse_header_unselect_alpha, 1, 1);
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_icon_header, null);
		// Starting dimmed matches select level 0, so the first onSelectLevelChanged call does not
		// make the header jump.
		view.setAlpha(mUnselectedAlpha);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item)
	{
		// Only ListRow items are expected; any other row type fails this cast.
		HeaderItem headerItem = ((ListRow) item).getHeaderItem();
		View rootView = viewHolder.view;
		rootView.setFocusable(true);
		ImageView iconView = (ImageView) rootView.findViewById(R.id.header_icon);

		// Matches are exact and case-sensitive against the content description; HD and SD are
		// matched on the name instead, and every other header gets the stars icon.
		if ("Movie".equals(headerItem.getContentDescription()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.movie_large2));
		else if ("Settings".equals(headerItem.getContentDescription()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.settings_large));
		else if ("Radio".equals(headerItem.getContentDescription()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.ic_radio_white_48dp));
		else if ("Power".equals(headerItem.getContentDescription()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.power_large));
		else if ("Profile".equals(headerItem.getContentDescription()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.profiles_large));
		else if ("Timer".equals(headerItem.getContentDescription()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.timer_large));
		else if ("Download".equals(headerItem.getContentDescription()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.baseline_download_for_offline_white_48));
		else if ("HbbTV".equals(headerItem.getContentDescription()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.outline_subscriptions_white_48));
		else if ("PiP".equals(headerItem.getContentDescription()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.baseline_picture_in_picture_white_48dp));
		else if ("HD".equals(headerItem.getName()) || "SD".equals(headerItem.getName()))
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.ic_live_tv_white_48dp));
		else
			iconView.setImageDrawable(viewHolder.view.getResources().getDrawable(R.drawable.stars_large_48dp));

		TextView textView = (TextView) rootView.findViewById(R.id.header_label);

		String announcement = headerItem.getName();

		// The label's params are changed in place and set back on the view at the end of binding,
		// so the new margins take effect.
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();

		// A custom font scale overrides the length rules with fixed 30 px text and leaves line
		// count, ellipsis and margins as an earlier bind of this recycled view set them.
		if (AppController.hasCustomFontScale(null))
		{
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		}
		else if (announcement.length() > 20)
		{
			// Names over 20 characters, for example one of 25, get 14 sp text on two lines with an
			// ellipsis at the end. Shorter names fall through: 15 to 20 characters get 15 sp, 12
			// to 14 get 18 sp, and up to 11 get 20 sp, each on a single line.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setSingleLine(false);
			textView.setLines(2);
			mLayoutParams.setMargins(AppController.dpToPx(6), AppController.dpToPx(0), 0, 0);
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}
		else if (announcement.length() > 14)
		{
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Every branch resets single-line, line count and ellipsis because a recycled view may
			// still carry the two-line settings of a long name.
			textView.setSingleLine(true);
			textView.setLines(1);
			textView.setEllipsize(null);
			mLayoutParams.setMargins(AppController.dpToPx(6), AppController.dpToPx(5), 0, 0);
		}
		else if (announcement.length() > 11)
		{
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setSingleLine(true);
			textView.setLines(1);
			mLayoutParams.setMargins(AppController.dpToPx(6), AppController.dpToPx(3), 0, 0);
			textView.setEllipsize(null);
		}
		else
		{
			textView.setSingleLine(true);
			textView.setLines(1);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mLayoutParams.setMargins(AppController.dpToPx(6), AppController.dpToPx(3), 0, 0);
			textView.setEllipsize(null);
		}

		textView.setLayoutParams(mLayoutParams);

		textView.setText(announcement);
	}

	/**
	 * Nothing is released on unbind; the next bind overwrites the icon, text size and label.
	 */
	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder)
	{}

	@Override
	public void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder)
	{
		// Linear blend from dim to opaque: with an unselected alpha of 0.5, a level of 0.5 gives
		// 0.75 and a level of 1 gives 1.0.
		holder.view.setAlpha(mUnselectedAlpha + holder.getSelectLevel() * (1.0f - mUnselectedAlpha));
	}
}
