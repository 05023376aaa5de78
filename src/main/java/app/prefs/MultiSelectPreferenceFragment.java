package app.prefs;

import androidx.leanback.preference.LeanbackPreferenceFragment;

import android.os.Bundle;

/** Settings screen without a resource; its entries are added in code. */
public final class MultiSelectPreferenceFragment extends LeanbackPreferenceFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getPreferenceManager().getContext()));
    }
}
