/*
 * A list preference that can also read a value stored as an int.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A list setting of the TV settings screens; its summary shows the chosen entry's label. The app
 * also stores some of these settings as ints (ProfilePreferences.putInt); such a value is read as
 * its text.
 */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        try {
            return super.getPersistedString(defaultReturnValue);
        } catch (ClassCastException storedAsInt) {
            // Reading an int as a string throws a ClassCastException in SharedPreferences, so this
            // branch returns the stored int as text, for example 3 becomes "3", which matches an
            // entry value of "3".
            return String.valueOf(getPersistedInt(0));
        }
    }
}
