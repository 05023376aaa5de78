/*
 * Holds the title, subtitle and body views of a leanback details description, together with the
 * spacing, line limits and font metrics that a layout pass needs. The constructor reads dimensions
 * and integers from leanback resources and measures each view's font with a fresh Paint. It then
 * registers a DescriptionLayoutListener on the title, which lazily attaches the pre-draw listener
 * after the first layout.
 */
package de.zenrotec.dreamepg.leanback;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.Presenter;

import details.DescriptionPreDrawListener;
import app.epg2.AppController;

public final class DescriptionViewHolder extends Presenter.ViewHolder
{
	public final TextView titleView;
	public final TextView subtitleView;
	public final TextView bodyView;

	public final int titleBaseline;
	public final int underTitleMargin;
	public final int underSubtitleMargin;
	public final int titleLineSpacing;
	public final int bodyLineSpacing;
	public final int bodyMaxLines;
	public final int bodyMinLines;
	public final int titleMaxLines;

	public final Paint.FontMetricsInt titleFontMetrics;
	public final Paint.FontMetricsInt subtitleFontMetrics;
	public final Paint.FontMetricsInt bodyFontMetrics;

	/**
	 * Stays null until the first layout change of the title; DescriptionLayoutListener uses null
	 * to decide whether to attach one.
	 */
	public DescriptionPreDrawListener preDrawListener;

	public DescriptionViewHolder(View view)
	{
		super(view);
		titleView = (TextView) view.findViewById(R.id.lb_details_description_title);
		subtitleView = (TextView) view.findViewById(R.id.lb_details_description_subtitle);
		bodyView = (TextView) view.findViewById(R.id.lb_details_description_body);

		Paint.FontMetricsInt titleFontMetrics = fontMetricsOf(this.titleView);
		// The ascent is negative, so a 40 px baseline with an ascent of -30 stores 10, the offset
		// of the text's top.
		titleBaseline = view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_title_baseline) + titleFontMetrics.ascent;
		underTitleMargin = view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_under_title_baseline_margin);
		underSubtitleMargin = view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_under_subtitle_baseline_margin);

		titleLineSpacing = view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_title_line_spacing);
		// Body line spacing is fixed at 60 px when hasCustomFontScale(null) returns true;
		// otherwise it comes from the leanback dimension.
		bodyLineSpacing = AppController.hasCustomFontScale(null)?60: view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_body_line_spacing);
		bodyMaxLines = view.getResources().getInteger(R.integer.lb_details_description_body_max_lines);
		bodyMinLines = view.getResources().getInteger(R.integer.lb_details_description_body_min_lines);
		titleMaxLines = this.titleView.getMaxLines();

		this.titleFontMetrics = fontMetricsOf(this.titleView);
		this.subtitleFontMetrics = fontMetricsOf(this.subtitleView);
		this.bodyFontMetrics = fontMetricsOf(this.bodyView);

		this.titleView.addOnLayoutChangeListener(new DescriptionLayoutListener(this));
	}

	/**
	 * Metrics are built from the view's current text size and typeface on a new anti-aliased
	 * Paint, so they reflect the view's state at construction time only.
	 */
	public static Paint.FontMetricsInt fontMetricsOf(TextView tv)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(tv.getTextSize());
		paint.setTypeface(tv.getTypeface());
		return paint.getFontMetricsInt();
	}
}
