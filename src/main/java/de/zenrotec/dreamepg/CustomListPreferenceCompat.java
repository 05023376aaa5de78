/*
 * A list preference from the framework android.preference package that only forwards its
 * constructor.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.util.AttributeSet;

import android.preference.ListPreference;

/**
 * A list setting of the classic settings screens (SettingsActivity).
 */
public class CustomListPreferenceCompat extends ListPreference {

    public CustomListPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
