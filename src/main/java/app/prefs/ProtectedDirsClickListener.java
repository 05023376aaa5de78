/*
 * Fills the shared multi-select holder with the known locations for choosing protected
 * directories, then opens SettingsMultiActivity in "multi_select" mode.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import app.epg2.AppController;
import app.model2.BouquetEntry;
import app.model2.LocationList;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;

public final class ProtectedDirsClickListener implements Preference.OnPreferenceClickListener {

    public final PasswordProtectionFragment fragment;

    public ProtectedDirsClickListener(PasswordProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        LocationList dirs = AppController.getInstanceWithContext(fragment.getActivity()).getLocations(null, true, false);
        // All four holder fields are replaced before the start, as the bouquet listener does with
        // its own key "protected_bqs".
        FilterAdapterHolder.items = new ArrayList<>();
        FilterAdapterHolder.title = fragment.getActivity().getString(R.string.check_password_protect_dirs);
        FilterAdapterHolder.preferenceKey = "protected_dirs";
        FilterAdapterHolder.fragment = fragment;

        // Each directory string serves as both the id and the title of its entry, so two equal
        // paths yield two identical entries.
        for (String dir : dirs.locations) {
            FilterAdapterHolder.items.add(new BouquetEntry(dir, dir));
        }

        final Intent intent = new Intent(fragment.getActivity(), SettingsMultiActivity.class);
        intent.putExtra("multi", "multi_select");
        fragment.getActivity().startActivity(intent);

        return false;
    }
}
