/*
 * Click listener that sends a view intent for a store details page from the live channels screen.
 */
package app.prefs;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

/** Opens the store page of the TV's live channels app. */
public final class FilterRemoveListener implements Preference.OnPreferenceClickListener {
    public final LiveChannelFragment fragment;

    public FilterRemoveListener(LiveChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A failure to start the intent, such as ActivityNotFoundException when no app handles the
        // scheme, is ignored; the click is still reported as handled.
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tv")));
        } catch (Exception e) {
        }
        return true;
    }
}
