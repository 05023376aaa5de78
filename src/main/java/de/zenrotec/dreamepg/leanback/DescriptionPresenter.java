/*
 * Binds an EpgEvent2 into leanback's details-description layout of title, subtitle and body.
 * onBindViewHolder picks the text by the presenter kind. Kind 0 builds a subtitle from dates,
 * minutes, remaining time and size, with the event description as body. Every other kind shows
 * dates and duration, and either a timeshift notice or the next event. The bind then hides empty
 * views and sets line spacing and top margins from the holder's font metrics, while attach and
 * detach add and remove a per-holder pre-draw listener.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.ui.TimeshiftManager;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;
import format.DateFormatter;
import details.DescriptionPreDrawListener;

import java.lang.ref.Reference;
import java.text.DecimalFormat;

/**
 * Subclasses must be PlaybackActionPresenter: onBindViewHolder casts this to read activityRef and
 * kind, and any other subclass throws ClassCastException there.
 */
public abstract class DescriptionPresenter extends Presenter {

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The layout is inflated without attaching it to the parent and wrapped in a
        // DescriptionViewHolder, whose text views and metrics the bind step relies on.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(androidx.leanback.preference.R.layout.lb_details_description, parent, false);
        return new DescriptionViewHolder(v);
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public final void onViewAttachedToWindow(Presenter.ViewHolder holder) {
        DescriptionViewHolder vh = (DescriptionViewHolder) holder;
        // The listener is created once per attach; detach removes it and nulls the field so the
        // next attach registers a fresh one.
        if (vh.preDrawListener == null) {
            vh.preDrawListener =
                    new DescriptionPreDrawListener(vh);
            vh.view.getViewTreeObserver().addOnPreDrawListener(vh.preDrawListener);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
        DescriptionViewHolder vh = (DescriptionViewHolder) holder;
        if (vh.preDrawListener != null) {
            vh.view.getViewTreeObserver().removeOnPreDrawListener(vh.preDrawListener);
            vh.preDrawListener = null;
        }
        super.onViewDetachedFromWindow(holder);
    }

    public static void setTopMargin(TextView textView, int topMargin) {
        // The view's layout params must be MarginLayoutParams or the cast throws; setting them
        // back requests a new layout.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        lp.topMargin = topMargin;
        textView.setLayoutParams(lp);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        DescriptionViewHolder vh = (DescriptionViewHolder) viewHolder;
        // The activity is held through a Reference; when it is cleared, get() returns null and the
        // getString calls inside the try blocks below throw, which those blocks catch.
        Reference ref2 = ((PlaybackActionPresenter)this).activityRef;
        switch (((PlaybackActionPresenter)this).kind) {
            case 0:
                EpgEvent2 s2 = (EpgEvent2) item;
                if (s2 != null) {
                    String str;

                    vh.titleView.setText(s2.getTitle());
                    str = s2.getSubtitle();

                    // Dates are added only when start and end format to different strings under
                    // the app date format.
                    if (s2.startTime != null && s2.endTime != null) {
                        if (str.trim().length() > 0)
                            str = str + " / ";

                        if (!DatabaseHelper.getDateFormat().format(s2.startTime).equals(DatabaseHelper.getDateFormat().format(s2.endTime))) {
                            // The full time format is built once, then cached in the shared static
                            // field for later binds.
                            if (DatabaseHelper.zonedTimeFullFormat == null) {
                                DatabaseHelper.zonedTimeFullFormat = DateFormatter.getInstance(DatabaseHelper.getTimePattern(9), DatabaseHelper.getLocale());
                            }
                            str = str + DatabaseHelper.zonedTimeFullFormat.format(s2.startTime) + " " + DatabaseHelper.getDateFormat().format(s2.startTime) + " - " + DatabaseHelper.getDateFormat().format(s2.endTime);
                        }
                    }

                    try {
                        if (str.trim().length() > 0)
                            str = str + " / ";
                        // duration is divided by 60 and labelled in minutes: 5400 gives "90
                        // minutes", and anything under 60 adds nothing.
                        if (s2.duration / 60 > 0)
                            str = str + s2.duration / 60 + " " + ((Activity) ref2.get()).getString(R.string.minutes);

                        // progress is treated as a percentage: duration 6000 and progress 25 give
                        // 6000 - 60*25 = 4500, shown as "(75 minutes remaining)"; Math.max stops
                        // the count below 0.
                        if (s2.progress > 0)
                            str = str + " (" + Math.max(0, (int) ((float) (s2.duration - (s2.duration / 100) * s2.progress) / 60.0f)) + " " + ((Activity) ref2.get()).getString(R.string.minutes) + " " + ((Activity) ref2.get()).getString(R.string.remaining) + ")";

                        if (s2.size != null && s2.size.intValue() > 0) {
                            // Sizes from 1000 up are shown as size/1024 with two decimals, and a
                            // locale comma becomes a dot: 2048 gives "2.00 GB", 500 gives "500
                            // MB".
                            if (s2.size.intValue() >= 1000) {
                                final DecimalFormat df = new DecimalFormat("0.00");

                                str = str + (str.length() > 0 ? " / " : "") + df.format(s2.size / 1024.0).replace(",", ".") + " GB";

                            } else {
                                str = str + (str.length() > 0 ? " / " : "") + s2.size + " MB";

                            }
                        }
                    } catch (Exception _ex) {
                        // Swallowed: str keeps what was appended before the failure, and binding
                        // carries on.
                        ;
                    }


                    vh.subtitleView.setText(str);

                    final String text = s2.getDescription(true);
                    // The extended description is appended after a newline only on small screens.
                    if (s2.hasExtraDescription() && AppController.isSmallScreen()) {
                        vh.bodyView.setText(text + " \n" + s2.descriptionExtended);
                    } else
                        vh.bodyView.setText(text);
                }
                break;

            default:
                EpgEvent2 s = (EpgEvent2) item;
                if (s != null) {
                    String str2;

                    vh.titleView.setText(s.getTitle());
                    str2 = s.getSubtitle();

                    if (s.startTime != null && s.endTime != null) {
                        if (!DatabaseHelper.getDateFormat().format(s.startTime).equals(DatabaseHelper.getDateFormat().format(s.endTime))) {
                            str2 = str2 + " " + DatabaseHelper.getDateFormat().format(s.startTime) + " - " + DatabaseHelper.getDateFormat().format(s.endTime);
                        }
                        try {
                            // Reached only when both times are set, with no under-a-minute check
                            // as in kind 0: a duration of 30 appends " / 0 minutes".
                            str2 = str2 + " / " + s.duration / 60 + " " + ((TVVideoActivity) ref2.get()).getString(R.string.minutes);
                        } catch (Exception _ex) {
                            ;
                        }
                    }


                    vh.subtitleView.setText(str2);

                    // While timeshift is active the body shows a notice instead of the next event.
                    if (TimeshiftManager.getInstance((Context) ref2.get()).recording) {
                        final String text = ((TVVideoActivity) ref2.get()).getString(R.string.timeshift_active);
                        vh.bodyView.setMaxLines(20);
                        vh.bodyView.setText(text);
                    } else {
                        // Without a next event the body text is cleared.
                        if (s.nextEvent != null) {
                            String text = s.nextEvent.getTitle();

                            if (s.nextEvent.startTime != null) {
                                // The next event's start, in the app date format, is put before
                                // its title.
                                text = DatabaseHelper.getDateFormat().format(s.nextEvent.startTime) + " " + text;
                            }

                            vh.bodyView.setMaxLines(20);
                            vh.bodyView.setText(text);
                        } else {
                            vh.bodyView.setText("");
                        }
                    }
                }
        }

        boolean hasTitle, hasSubtitle;

        // From here on each view is hidden when empty and spaced relative to whichever views above
        // it remain visible.
        if (TextUtils.isEmpty(vh.titleView.getText())) {
            vh.titleView.setVisibility(View.GONE);
            hasTitle = false;
        } else {
            vh.titleView.setVisibility(View.VISIBLE);
            // The extra spacing makes each line titleLineSpacing tall: with titleLineSpacing 40
            // and line height 32, 8 is added to the current extra.
            float extraSpace = vh.titleLineSpacing - vh.titleView.getLineHeight();
            vh.titleView.setLineSpacing(
                    extraSpace  + vh.titleView.getLineSpacingExtra(),
                    vh.titleView.getLineSpacingMultiplier());
            vh.titleView.setMaxLines(vh.titleMaxLines);
            hasTitle = true;
        }

        // The title's top margin is set even when the title is hidden.
        setTopMargin(vh.titleView, vh.titleBaseline);

        if (TextUtils.isEmpty(vh.subtitleView.getText())) {
            vh.subtitleView.setVisibility(View.GONE);
            hasSubtitle = false;
        } else {
            vh.subtitleView.setVisibility(View.VISIBLE);
            if (hasTitle) {
                // The subtitle sits underTitleMargin below the title, corrected by both fonts'
                // metrics: underTitleMargin 30, subtitle ascent -20 and title descent 6 give 4.
                setTopMargin(vh.subtitleView, vh.underTitleMargin + vh.subtitleFontMetrics.ascent
                        - vh.titleFontMetrics.descent);
            } else {
                setTopMargin(vh.subtitleView, 0);
            }
            hasSubtitle = true;
        }
        if (TextUtils.isEmpty(vh.bodyView.getText())) {
            vh.bodyView.setVisibility(View.GONE);
        } else {
            vh.bodyView.setVisibility(View.VISIBLE);
            float extraSpace = vh.bodyLineSpacing - vh.bodyView.getLineHeight();
            vh.bodyView.setLineSpacing(
                    extraSpace + vh.bodyView.getLineSpacingExtra(),
                    vh.bodyView.getLineSpacingMultiplier());
            // The body is spaced from the nearest visible view above it, the subtitle first, then
            // the title, else 0.
            if (hasSubtitle) {
                setTopMargin(vh.bodyView, vh.bodyFontMetrics.ascent - vh.subtitleFontMetrics.descent
                        + vh.underSubtitleMargin);
            } else if (hasTitle) {
                setTopMargin(vh.bodyView, vh.bodyFontMetrics.ascent - vh.titleFontMetrics.descent
                        + vh.underTitleMargin);
            } else {
                setTopMargin(vh.bodyView, 0);
            }
        }
    }
}
