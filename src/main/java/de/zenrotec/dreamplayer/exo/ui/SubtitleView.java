/*
 * Wraps media3's own SubtitleView, which fills this frame. Callers pass each set of cues through
 * setCues and apply the system caption style and text size with separate calls.
 */
package de.zenrotec.dreamplayer.exo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.media3.common.text.Cue;

import java.util.List;

/**
 * The view ExoPlayer draws its subtitle cues into, styled and sized like the system's captions
 * (media3's SubtitleView inside it).
 */
public class SubtitleView extends FrameLayout {

    private final androidx.media3.ui.SubtitleView cues;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same XML attributes go to the inner view, which is then added to fill the whole
        // frame.
        cues = new androidx.media3.ui.SubtitleView(context, attrs);
        addView(cues, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void setCues(List<Cue> list) {
        cues.setCues(list);
    }

    public final void applyStyle() {
        // Takes the caption style from the system's accessibility caption settings.
        cues.setUserDefaultStyle();
    }

    public final void applyTextSize() {
        // Scales the text by the system's caption font scale.
        cues.setUserDefaultTextSize();
    }
}
