/*
 * Builds its screen in code from FilterAdapterHolder's static fields: one unpersisted check box
 * per entry, titled by fileName and matched by url. The checked set is loaded once from the
 * profile preferences. Every toggle rewrites the whole set under the same key, so the boxes and
 * the stored value stay in step.
 */
package app.prefs;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceScreen;

import java.util.HashSet;
import java.util.Set;

import app.model2.BouquetEntry;
import app.ui.ProfilePreferences;

/**
 * Check list of the entries FilterAdapterHolder hands over (protected bouquets or folders). The
 * checked keys are kept as a string set under FilterAdapterHolder.preferenceKey.
 */
public final class MultiSelectPreferenceFragment extends LeanbackPreferenceFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getPreferenceManager().getContext());
        screen.setTitle(FilterAdapterHolder.title);
        String key = FilterAdapterHolder.preferenceKey;
        // Copied into a new HashSet that this screen owns and the listeners change; it starts
        // empty when the key is missing.
        Set<String> checked = new HashSet<>(ProfilePreferences.getInstanceFor(getActivity()).getStringSet2(key, new HashSet<>()));
        for (BouquetEntry entry : FilterAdapterHolder.items) {
            CheckBoxPreference box = new CheckBoxPreference(getPreferenceManager().getContext());
            // Not persistent, because the state lives in the shared string set rather than under a
            // key of its own per box.
            box.setPersistent(false);
            box.setTitle(entry.fileName);
            // Entries are matched by url: an entry whose url is in the stored set starts checked.
            box.setChecked(checked.contains(entry.url));
            box.setOnPreferenceChangeListener((preference, value) -> {
                if ((Boolean) value) {
                    checked.add(entry.url);
                } else {
                    checked.remove(entry.url);
                }
                // The full set is stored after each toggle. Two entries with the same url share
                // one state, so toggling one also changes what the other reads next time.
                ProfilePreferences.getInstanceFor(getActivity()).putStringSet(key, checked);
                return true;
            });
            screen.addPreference(box);
        }
        setPreferenceScreen(screen);
    }
}
