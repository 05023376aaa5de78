/*
 * Draws a red circle with white centred text over the button's top right corner. Setting the value
 * triggers a redraw, and onDraw paints the bubble after the button's own content so the bubble
 * sits on top. A single Paint is reused for every draw, and its colour and text settings are
 * changed in place.
 */
package de.zenrotec.dreamplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button with a small count bubble in its top right corner; no bubble while the value
 * is null.
 */
public class ImageButtonWithBubble extends ImageButton {
    private String bubbleValue;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageButtonWithBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setBubbleValue(String value) {
        this.bubbleValue = value;
        // Schedules onDraw, so a new value, or its removal with null, shows without waiting for
        // another redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bubbleValue == null) {
            return;
        }
        // The radius is a sixth of the shorter side. On a 120x96 button it is 16 px, so the circle
        // is centred at x 104, y 16 and touches the right and top edges.
        float radius = Math.min(getWidth(), getHeight()) / 6.0f;
        float x = getWidth() - radius;
        float y = radius;
        paint.setColor(Color.RED);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 1.3f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs are centred on y.
        canvas.drawText(bubbleValue, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
