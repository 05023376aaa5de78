/*
 * Fills the shared multi-select data with every loaded bouquet for choosing protected bouquets,
 * then opens SettingsMultiActivity to show it. The list, title, preference key and owning fragment
 * travel through FilterAdapterHolder's static fields, since the intent carries only the "multi"
 * mode extra.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.BouquetEntry;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProtectedBouquetsClickListener implements Preference.OnPreferenceClickListener {

    public final PasswordProtectionFragment fragment;

    public ProtectedBouquetsClickListener(PasswordProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppController controller = AppController.getInstanceWithContext(fragment.getActivity());
        // Loads the bouquets into the controller's list
        controller.getLimitedBouquets(ProfilePreferences.getInstanceFor(fragment.getActivity()).getActiveProfileIfOther(), true, true);
        // Iterating a CopyOnWriteArrayList walks a snapshot, so changes made to the controller's
        // list meanwhile do not disturb the loop below.
        CopyOnWriteArrayList<Bouquet> bqList = controller.loadedBouquets;
        // A fresh list on each click, so entries from an earlier bouquet or directory selection do
        // not remain.
        FilterAdapterHolder.items = new ArrayList<>();

        FilterAdapterHolder.title = fragment.getActivity().getString(R.string.check_password_protect_bouquets);
        // Whichever listener ran last decides the key, title and items the activity finds in the
        // holder.
        FilterAdapterHolder.preferenceKey = "protected_bqs";
        FilterAdapterHolder.fragment = fragment;

        for (Bouquet bqListItem : bqList) {
            FilterAdapterHolder.items.add(new BouquetEntry(bqListItem.id, bqListItem.title));
        }

        final Intent intent = new Intent(fragment.getActivity(), SettingsMultiActivity.class);
        intent.putExtra("multi", "multi_select");
        fragment.getActivity().startActivity(intent);

        // Returns false, so the click is reported as not handled.
        return false;
    }
}
