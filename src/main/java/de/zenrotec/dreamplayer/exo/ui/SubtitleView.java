package de.zenrotec.dreamplayer.exo.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The view ExoPlayer draws its subtitle cues into, styled and sized like the system's captions.
 */
public class SubtitleView extends androidx.media3.ui.SubtitleView {

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void applyStyle() {
        setUserDefaultStyle();
    }

    public final void applyTextSize() {
        setUserDefaultTextSize();
    }
}
