/*
 * Draws a circle centred in its bounds, filled with the given colour, with an optional stroke
 * border in a contrasting colour. The radius is recomputed whenever the bounds change, and
 * setBorderWidth chooses between the plain and bordered drawing paths.
 */
package ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.util.DateUtils;

public final class CircleDrawable extends Drawable {
	public int radius = 0;
	public int borderWidth = 0;
	public final Paint fillPaint;
	public final Paint borderPaint;

	public CircleDrawable(int fillColor) {
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(fillColor);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Border is white on a dark fill and black otherwise.
		borderPaint.setColor(DateUtils.isDark(fillColor) ? Color.WHITE : Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public final void setBorderWidth(int width) {
		// Negative widths clamp to 0, which also selects the borderless drawing path.
		if (width < 0) {
			width = 0;
		}
		borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidateSelf();
	}

	@Override
	public final void draw(Canvas canvas) {
		final Rect bounds = getBounds();
		// Both circles use radius minus borderWidth, and the stroke is centred on that line. E.g.
		// radius 30 and width 4 draw at 26, with the border spanning 24 to 28.
		if (borderWidth != 0) {
			canvas.drawCircle(bounds.centerX(), bounds.centerY(),
					radius - borderWidth, fillPaint);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(),
					radius - borderWidth, borderPaint);
		} else {
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius,
					fillPaint);
		}
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public final void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		final int width = bounds.width();
		final int height = bounds.height();
		// Integer half of the shorter side, e.g. 101x80 bounds give radius 40.
		radius = Math.min(width, height) / 2;
	}

	@Override
	public final void setAlpha(int alpha) {
		// Alpha and colour filter reach only the fill; the border paint is unaffected.
		fillPaint.setAlpha(alpha);
	}

	@Override
	public final void setColorFilter(ColorFilter filter) {
		fillPaint.setColorFilter(filter);
	}
}
