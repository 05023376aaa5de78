package androidx.leanback.preference.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * Stand-in for androidx.leanback:leanback-preference, which no registry here serves: the frame
 * that holds the settings screens.
 */
public class OutlineOnlyWithChildrenFrameLayout extends FrameLayout {

    /**
     * The library's frame draws its outline only while it holds a child; this one sets no outline
     * provider.
     */
    public OutlineOnlyWithChildrenFrameLayout(Context context) {
        super(context);
    }

    public OutlineOnlyWithChildrenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
