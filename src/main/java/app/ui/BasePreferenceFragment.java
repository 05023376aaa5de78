/*
 * Empty abstract base that preference screens extend from PreferenceFragment.
 */
package app.ui;

import android.preference.PreferenceFragment;

public abstract class BasePreferenceFragment extends PreferenceFragment {
}
