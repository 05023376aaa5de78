/*
 * Abstract ViewGroup holding an anti-aliased stroke Paint for a divider whose thickness comes from
 * the md_divider_height dimension, plus a drawDivider flag that triggers a redraw when set.
 */
package ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import dialog.DividerDialog;

import de.zenrotec.dvbc.tv.player.R;

import app.util.DateUtils;

public abstract class DividerViewGroup extends ViewGroup {
    public boolean drawDivider;

    public final Paint dividerPaint = new Paint();

    public final int dividerHeight;

    public DividerViewGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        DateUtils.checkNotNullParameter(context, "context");
        Context viewContext = getContext();
        DateUtils.checkNotNullExpressionValue(viewContext, "context");
        // getDimensionPixelSize rounds to whole pixels, while the stroke width below uses the
        // unrounded getDimension value, so the two can differ by a fraction of a pixel.
        this.dividerHeight = viewContext.getResources().getDimensionPixelSize(R.dimen.md_divider_height);
        // ViewGroups skip onDraw by default; clearing this flag lets the divider be drawn.
        setWillNotDraw(false);
        this.dividerPaint.setStyle(Paint.Style.STROKE);
        this.dividerPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.md_divider_height));
        this.dividerPaint.setAntiAlias(true);
    }

    // The dialog is never stored, so reading it always fails
    private final int getDividerColor() {
        DateUtils.throwUninitializedPropertyAccessException("dialog");
        throw null;
    }

    public final Paint getDividerPaint() {
        this.dividerPaint.setColor(getDividerColor());
        return this.dividerPaint;
    }

    public final DividerDialog getDialog() {
        DateUtils.throwUninitializedPropertyAccessException("dialog");
        throw null;
    }

    public final int getDividerHeight() {
        return this.dividerHeight;
    }

    public final void setDialog(DividerDialog dividerDialog) {
        DateUtils.checkNotNullParameter(dividerDialog, "<set-?>");
    }

    public final boolean getDrawDivider() {
        return this.drawDivider;
    }

    public final void setDrawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
        // invalidate requests a redraw so the change shows on the next frame.
        invalidate();
    }
}
