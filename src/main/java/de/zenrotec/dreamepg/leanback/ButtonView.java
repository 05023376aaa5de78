package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Base button view that inflates the button_view layout into itself and keeps its title TextView;
 * it is focusable both by D-pad and by touch.
 */
public abstract class ButtonView extends FrameLayout {

    public TextView titleView;

    /**
     * Returning false lets the framework draw alpha changes without an offscreen layer.
     */
    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }


    public ButtonView(Context context) {
        super(context, null, 0);
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.button_view, this);


        titleView = findViewById(androidx.media.R.id.title);
    }

    /**
     * Returns null when the inflated layout had no title view.
     */
    public CharSequence getTitleText() {
        return titleView == null ? null : titleView.getText();
    }
}
