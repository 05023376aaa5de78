/*
 * Registered as a pre-draw listener on the details view. Each call makes at most one change and
 * returns false, which cancels that frame so the next pass measures again with the new line
 * limits. The title is trimmed before the body is adjusted.
 */
package details;

import android.view.View;
import android.view.ViewTreeObserver;

import de.zenrotec.dreamepg.leanback.DescriptionViewHolder;

/**
 * Fits the details text before it is drawn: a title pushing the subtitle out of view loses a line,
 * and the body gets fewer lines under a two-line title. Once nothing changes it removes itself.
 */
public final class DescriptionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final DescriptionViewHolder holder;

    public DescriptionPreDrawListener(DescriptionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onPreDraw() {
        if (holder.subtitleView.getVisibility() == View.VISIBLE && holder.subtitleView.getTop() > holder.view.getHeight()
                && holder.titleView.getLineCount() > 1) {
            // Trims one line at a time: a three-line title goes to two, and the next pass checks
            // again whether the subtitle now fits.
            holder.titleView.setMaxLines(holder.titleView.getLineCount() - 1);
            return false;
        }
        // A title of two or more lines leaves the body bodyMinLines; a one-line title gives it
        // bodyMaxLines.
        int maxLines = holder.titleView.getLineCount() > 1 ? holder.bodyMinLines : holder.bodyMaxLines;
        if (holder.bodyView.getMaxLines() != maxLines) {
            holder.bodyView.setMaxLines(maxLines);
            // The frame is skipped here too, so the body is never drawn with a stale line limit.
            return false;
        }
        // Nothing left to change, so the listener removes itself, clears the holder's reference to
        // it, and returns true to let the frame draw.
        holder.view.getViewTreeObserver().removeOnPreDrawListener(this);
        holder.preDrawListener = null;
        return true;
    }
}
