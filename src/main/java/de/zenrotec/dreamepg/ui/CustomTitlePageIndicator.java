/*
 * A TextView used as the title strip above a pager, with its settings stored in plain public
 * fields. A click reports the position field as it stands at click time.
 */
package de.zenrotec.dreamepg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Title strip above a pager. A click on it is handed to the centre item listener with the shown
 * position.
 */
public class CustomTitlePageIndicator extends TextView {

	public interface OnCenterItemClickListener {
		void onCenterItemClick(int position);
	}

	public boolean firstDraw = true;
	public boolean tablet, detailMode;
	/**
	 * The position field is public and has no setter here; callers must keep it up to date so that
	 * clicks report the shown page.
	 */
	public int additionalHeight, position;

	public CustomTitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTablet(boolean tablet) {
		this.tablet = tablet;
	}

	public void setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
	}

	public void setAdditionalHeight(int additionalHeight) {
		this.additionalHeight = additionalHeight;
		// The extra height is added to the current minimum height on every call, so two calls with
		// 10 raise the minimum by 20.
		setMinHeight(getMinHeight() + additionalHeight);
	}

	/**
	 * This recolours all of the view's text, since the view is a single TextView.
	 */
	public void setCustomSelectedColor(int color) {
		setTextColor(color);
	}

	public void setOnCenterItemClickListener(final OnCenterItemClickListener listener) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the click happens, not when the listener is
				// registered, so later updates to it are reported.
				listener.onCenterItemClick(position);
			}
		});
	}
}
