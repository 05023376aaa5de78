/*
 * Leanback card that shows a main image with title, content and channel text and a progress bar.
 * The constructor inflates the app's image_card_view layout into the card and reads the leanback
 * ImageCardView style. It looks up each child view once into public fields, and most setters
 * null-check those fields before use. Setting title, content or channel text re-runs
 * updateSearchHighlight, which tints the main image background when title or content holds the
 * active profile name. The attached flag, kept by the window callbacks, decides whether fadeIn
 * animates, and each selection change re-applies the sizes stored by setWidthSelected and
 * setHeight.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.leanback.preference.R;
import androidx.leanback.widget.BaseCardView;

import app.epg2.AppController;
import de.zenrotec.dreamepg.MainFragmentTV;

public abstract class ChannelCardView extends BaseCardView
{
    public TextView channelView;
    /**
     * Container of the channel line; setSettingCardBottomStyle(true) hides it together with the
     * progress bar.
     */
    public View channelFieldLayout;
    /**
     * Only the one-argument constructor assigns this; updateSearchHighlight hands it to
     * AppController to resolve the highlight colour.
     */
    public Context context;

    /**
     * Returning false lets the framework apply alpha, as during the fade, without drawing the card
     * into an offscreen layer first.
     */
    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }

    public void setWidth(int mInfoAreaHeight) {

    }

    /**
     * Only stores the height; the main image is resized at the next setSelected call.
     */
    public void setHeight(int mInfoAreaHeight) {
        cardHeight = mInfoAreaHeight;
    }

    public ProgressBar progressBar;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow; fadeIn starts its animation only
     * while this holds.
     */
    public boolean attached;

    public ImageView badgeView;

    public ImageView mainImageView;

    public ViewGroup infoArea;

    public TextView titleView;

    public TextView contentView;

    /**
     * cardHeight and selectedWidth are applied to the main image on every setSelected call, and
     * both stay 0 until setHeight and setWidthSelected assign them.
     */
    public int cardHeight;

    public int selectedWidth;

    public ChannelCardView(Context context, int styleResId) {
        // The same imageCardViewStyle attribute is passed to super and to obtainStyledAttributes
        // below, so a theme override of that style reaches both.
        super(context, null, R.attr.imageCardViewStyle);

        // Focusable, also in touch mode, so D-pad or keyboard focus can land on the card.
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(de.zenrotec.dvbc.tv.player.R.layout.image_card_view, this);

        TypedArray typedArray = getContext().obtainStyledAttributes(null,
                androidx.leanback.R.styleable.lbImageCardView, R.attr.imageCardViewStyle, R.style.Widget_Leanback_ImageCardView);
        // Attribute index 1 is read as a bit mask of info-area parts; the default 0 removes the
        // info area entirely.
        int infoVisibility = typedArray.getInt(1, 0);
        titleView = (TextView) findViewById(R.id.title_text);
        contentView = (TextView) findViewById(androidx.leanback.R.id.content_text);
        channelView = (TextView) findViewById(de.zenrotec.dvbc.tv.player.R.id.title_channel);
        progressBar = (ProgressBar) findViewById(de.zenrotec.dvbc.tv.player.R.id.progressBar);
        channelFieldLayout = findViewById(de.zenrotec.dvbc.tv.player.R.id.channelfieldlayout);
        badgeView = (ImageView) findViewById(androidx.leanback.R.id.extra_badge);

        boolean infoAreaRemoved = infoVisibility == 0;
        boolean hasTitle = (infoVisibility & 1) == 1;
        boolean hasContent = (infoVisibility & 2) == 2;
        // Title goes after the badge only when bit 8 is set and bit 4 is clear: a mask of 9 gives
        // true, a mask of 13 gives false.
        boolean titleAfterBadge = (infoVisibility & 4) != 4 && (infoVisibility & 8) == 8;

        mainImageView = (ImageView) findViewById(R.id.main_image);
        // A card without a drawable keeps its image space but shows nothing until setMainImage
        // supplies one.
        if (mainImageView.getDrawable() == null) {
            mainImageView.setVisibility(View.INVISIBLE);
        }
        infoArea = (ViewGroup) findViewById(R.id.info_field);


        if (infoAreaRemoved) {
            // infoArea still refers to the detached view, so the info-area background setters keep
            // working on a view that is not shown.
            removeView(infoArea);
            // Recycled on both branches because the typed array must go back to the pool once
            // read.
            typedArray.recycle();
        } else {
            // The title is anchored beside the badge only on a title-only card: mask 1 places it
            // START_OF the badge, mask 9 END_OF it.
            if (hasTitle && !hasContent && badgeView != null) {
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                if (titleAfterBadge) {
                    lp.addRule(RelativeLayout.END_OF, badgeView.getId());
                } else {
                    lp.addRule(RelativeLayout.START_OF, badgeView.getId());
                }
                titleView.setLayoutParams(lp);
            }

            // Index 0 supplies the info area background; a missing value leaves the layout's own
            // background in place.
            Drawable background = typedArray.getDrawable(0);
            if (background != null) {
                setInfoAreaBackground(background);
            }

            // Default hides the extra badge.
            if (badgeView != null && badgeView.getDrawable() == null) {
                badgeView.setVisibility(View.GONE);
            }
            typedArray.recycle();
        }
    }


    /**
     * Set the progress of the progress bar that is displayed in the Card
     */
    public void setProgress(int p1)
    {
        if (this.progressBar == null)
        {
            return;
        }

        // ProgressBar clamps the value into its 0..max range.
        this.progressBar.setProgress(p1);
    }

    public final void setProgressVisible(boolean channelEyeCatcher)
    {
        if (this.progressBar == null)
        {
            return;
        }
        // INVISIBLE rather than GONE keeps the bar's space, so the surrounding views do not shift
        // when it toggles.
        if (channelEyeCatcher)
            this.progressBar.setVisibility(VISIBLE);
        else
            this.progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Set the max value of the progress bar that is displayed in the Card
     */
    public void setProgressMax(int p1)
    {
        if (this.progressBar == null)
        {
            return;
        }

        this.progressBar.setMax(p1);
    }

    public void setSettingCardBottomStyle(boolean p1)
    {
        if (this.progressBar == null)
        {
            return;
        }

        // Only true has an effect, and false restores neither view; because of the early return,
        // the channel field is hidden only when the progress bar exists.
        if ((this.channelFieldLayout != null) && (p1 == true))
        {
            this.channelFieldLayout.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the badge image. To hide it, set the drawable to null.
     *
     * @param drawable The {@link Drawable} for the badge image.
     */
    public void setBadgeImage(Drawable drawable) {
        if (badgeView == null) {
            return;
        }
        badgeView.setImageDrawable(drawable);
        // Null hides the badge with GONE, and any drawable makes it visible again.
        if (drawable != null) {
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }
    }

    @Override
    public void setSelected(boolean p1)
    {
        super.setSelected(p1);
        // Runs on every selection change, whether the card gains or loses selection, and
        // re-applies selectedWidth by cardHeight.
        setMainImageDimensions(selectedWidth, cardHeight);

    }

    /**
     * Fades in the main image; the animation only runs while the card is attached.
     */
    public final void fadeIn() {
        // Alpha drops to 0 even while detached; onAttachedToWindow later sees that 0 and restarts
        // the fade.
        mainImageView.setAlpha(0f);
        if (attached) {
            mainImageView.animate().alpha(1f)
                    .setDuration(mainImageView.getResources()
                            .getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    /**
     * Returns the badge image.
     */
    public Drawable getBadgeImage() {
        return badgeView == null ? null : badgeView.getDrawable();
    }

    /**
     * Set the main image
     */
    public void setMainImage(Drawable drawable) {
        if (mainImageView != null) {
            mainImageView.setImageDrawable(drawable);
            // Clearing the image cancels any running fade and restores full alpha, so a later
            // drawable starts a fresh fade from 0.
            if (drawable == null) {
                mainImageView.animate().cancel();
                mainImageView.setAlpha(1f);
                mainImageView.setVisibility(INVISIBLE);
            } else {
                mainImageView.setVisibility(View.VISIBLE);
                fadeIn();
            }
        }
    }

    /**
     * Returns the main image ImageView.
     */
    public final ImageView getMainImageView() {
        return mainImageView;
    }

    /**
     * Returns the main image drawable.
     */
    public Drawable getMainImage() {
        return mainImageView == null ? null : mainImageView.getDrawable();
    }

    public final void setMainImageDimensions(int width, int height) {
        // Unlike the null-checked setters, this needs mainImageView to exist; the params are
        // mutated and set back so a new layout is requested.
        ViewGroup.LayoutParams lp = mainImageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mainImageView.setLayoutParams(lp);
    }

    public void setMainImageAdjustViewBounds(boolean adjustViewBounds) {
        if (mainImageView != null) {
            mainImageView.setAdjustViewBounds(adjustViewBounds);
        }
    }

    public void setContentText(CharSequence text) {
        if (contentView == null) {
            return;
        }
        contentView.setText(text);
        // Non-empty content limits the title to one line: content "News" gives one line, while
        // null or "" allows two.
        if (text != null && text.length() != 0) {
            titleView.setMaxLines(1);
        } else {
            titleView.setMaxLines(2);
        }

        updateSearchHighlight();
    }

    public void setChannelText(CharSequence text) {
        if (channelView == null) {
            return;
        }
        channelView.setText(text);

        // The highlight reads only title and content, but re-running it here keeps the tint
        // current after any text change.
        updateSearchHighlight();
    }

    public final void updateSearchHighlight() {

        // Views are looked up by id again, so both must exist in the inflated layout before
        // getText is called on them.
        final String titleField = ((TextView) findViewById(R.id.title_text)).getText().toString();
        final String contentField = ((TextView) findViewById(androidx.leanback.R.id.content_text)).getText().toString();

        if (titleField != null && contentField != null && MainFragmentTV.activeProfileName != null)
            if (titleField.contains(MainFragmentTV.activeProfileName) || contentField.contains(MainFragmentTV.activeProfileName)) {
                findViewById(R.id.main_image).setBackgroundColor(AppController.getInstanceWithContext(context).getColor2(de.zenrotec.dvbc.tv.player.R.attr.searchIconColor));
                return;
            }

        // No match clears the background, removing any earlier tint.
        findViewById(R.id.main_image).setBackground(null);

    }

    /**
     * Sets the background color for the info area.
     */
    public void setInfoAreaBackgroundColor(@ColorInt int color) {
        if (infoArea != null) {
            infoArea.setBackgroundColor(color);
        }
    }

    /**
     * Sets the background for the info area.
     */
    public void setInfoAreaBackground(Drawable drawable) {
        if (infoArea != null) {
            infoArea.setBackground(drawable);
        }
    }

    /**
     * Returns the background for the info area.
     */
    public Drawable getInfoAreaBackground() {
        return infoArea == null ? null : infoArea.getBackground();
    }

    public void setWidthSelected(int width)
    {
        // Only stored; it takes effect at the next setSelected call.
        selectedWidth = width;
    }

    /**
     * Sets the title view value.
     */
    public void setTitleText(CharSequence text) {
        if (titleView == null) {
            return;
        }
        titleView.setText(text);

        updateSearchHighlight();
    }

    /**
     * Get the title view value.
     */
    public CharSequence getTitleText() {
        return titleView == null ? null : titleView.getText();
    }

    /**
     * Gets the content view value.
     */
    public CharSequence getContentText() {
        return contentView == null ? null : contentView.getText();
    }


    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Alpha 0 means fadeIn ran while detached, so the fade runs now that animation is allowed.
        if (mainImageView.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancel the fade-in effect when the card is detached
        attached = false;
        // Cancelling and forcing alpha 1 leaves a fully shown image, so the next attach does not
        // fade it again.
        mainImageView.animate().cancel();
        mainImageView.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    public ChannelCardView(Context context) {
        // Uses style 0 through the two-argument constructor, then records the context that
        // updateSearchHighlight needs.
        this(context, 0);
        this.context = context;
    }
}
