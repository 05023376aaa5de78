package com.google.android.material.transition.platform;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import de.zenrotec.dvbc.tv.player.R;

/**
 * The icons of the row actions in the timer and movie lists: details, delete and edit.
 */
public final class a_2 {

    public static Drawable e(Resources resources, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, R.drawable.ic_info_large, theme);
    }

    public static Drawable t(Resources resources, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, R.drawable.content_cancel, theme);
    }

    public static Drawable v(Resources resources, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, R.drawable.ic_edit_white_24dp, theme);
    }
}
