/*
 * A leanback preference fragment that loads its screen from the "preferenceResource" and "root"
 * arguments. The variant given to the constructor picks a switch case, but every case, including
 * default, runs the same loading steps.
 */
package app.prefs;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;

public final class RootPreferenceFragment extends LeanbackPreferenceFragment {
    public final int variant;

    public RootPreferenceFragment(int i) {
        this.variant = i;
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String str) {
        // With a null root the whole resource is added; otherwise setPreferencesFromResource shows
        // only the sub-screen rooted at that key. The arguments must be set before this runs, or
        // getArguments() returns null.
        switch (this.variant) {
            case 0:
                String string = getArguments().getString("root", null);
                int i = getArguments().getInt("preferenceResource");
                if (string == null) {
                    addPreferencesFromResource(i);
                    return;
                } else {
                    setPreferencesFromResource(i, string);
                    return;
                }
            case 1:
                String string2 = getArguments().getString("root", null);
                int i2 = getArguments().getInt("preferenceResource");
                if (string2 == null) {
                    addPreferencesFromResource(i2);
                    return;
                } else {
                    setPreferencesFromResource(i2, string2);
                    return;
                }
            default:
                String string3 = getArguments().getString("root", null);
                int i3 = getArguments().getInt("preferenceResource");
                if (string3 == null) {
                    addPreferencesFromResource(i3);
                    return;
                } else {
                    setPreferencesFromResource(i3, string3);
                    return;
                }
        }
    }
}
