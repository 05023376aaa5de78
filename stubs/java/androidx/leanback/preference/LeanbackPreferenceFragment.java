package androidx.leanback.preference;

import androidx.preference.PreferenceFragment;

/*
 * Stand-in for androidx.leanback:leanback-preference, which no registry here serves: a settings
 * screen is a plain preference list shown inside LeanbackSettingsFragment.
 */
public abstract class LeanbackPreferenceFragment extends PreferenceFragment {
}
