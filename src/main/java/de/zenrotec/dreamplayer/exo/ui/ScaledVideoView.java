/*
 * Zooms the ExoPlayer surface by measuring it larger than its parent allows. setScaleFactor stores
 * one factor for both axes and asks for a new layout, and onMeasure multiplies the normal measured
 * size by the per-axis factors. The per-axis fields are public, so they can also be set separately
 * before a layout.
 */
package de.zenrotec.dreamplayer.exo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The ExoPlayer video surface. It measures itself at its laid-out size times the horizontal and
 * vertical zoom factors, so a zoomed picture overflows its frame evenly.
 */
public class ScaledVideoView extends SurfaceView {
    public double scale = 1.0d;
    public double horizontalScale = 1.0d;
    public double verticalScale = 1.0d;

    public ScaledVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setScaleFactor(double factor) {
        this.scale = factor;
        this.horizontalScale = factor;
        this.verticalScale = factor;
        // Without a new layout pass, onMeasure would not run and the new factor would not take
        // effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 1920x1080 measure with factor 1.5 becomes 2880x1620; the int cast drops any fractional
        // pixel.
        setMeasuredDimension((int) (getMeasuredWidth() * horizontalScale), (int) (getMeasuredHeight() * verticalScale));
    }
}
