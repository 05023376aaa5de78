/*
 * Lets the user pick bouquets to exclude, with one checkbox per bouquet loaded by AppController,
 * ticked when its id is in excluded_bouquets. Two extra entries tick or clear every box. Nothing
 * is saved while the screen is open: onDestroyView collects the ticked ids, stores them and resets
 * AppController's bouquets. When the selection changed, it also queues an activity restart.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BouquetExclusionFragment extends BasePreferenceFragment
{
    /**
     * Maps a bouquet id to its checkbox. It is filled in onCreatePreferences and read by the
     * select-all and deselect-all listeners and by onDestroyView.
     */
    public final HashMap checkBoxes = new HashMap<>();
    public CopyOnWriteArrayList channels;
    /**
     * The excluded ids at opening, joined with no separator (ids a and b give "ab"), so the same
     * join on exit can reveal a change.
     */
    public String originalSelection = "";

    @Override
    public final void resetDefaults() {
        // Clears the stored exclusions, then relaunches the multi-settings activity on its bouquet
        // page and finishes this one.
        ProfilePreferences.getInstanceFor(getActivity()).remove("excluded_bouquets");
        Intent intent = new Intent(getActivity(), SettingsMultiActivity.class);
        intent.putExtra("multi", "bouquet");
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        // An existing screen is reused after being cleared, so a rebuild does not stack duplicate
        // checkboxes.
        if (preferenceScreen == null) {
            preferenceScreen = this.getPreferenceManager().createPreferenceScreen(context);
            this.setPreferenceScreen(preferenceScreen);
        } else {
            preferenceScreen.removeAll();
        }
        super.onCreatePreferences(savedInstanceState, rootKey);
        Set<String> set = ProfilePreferences.getInstance().getStringSet2("excluded_bouquets", new HashSet<String>());
        for (String excludedId : set) {
            this.originalSelection = this.originalSelection + excludedId;
        }
        preferenceScreen.setTitle(R.string.excluded_bouquets_title);
        AppController appController = AppController.getInstanceWithContext(this.getActivity());
        appController.getLimitedBouquets(ProfilePreferences.getInstanceFor(this.getActivity()).getActiveProfileIfOther(), true, true);
        // The bouquet list is read from loadedBouquets after getLimitedBouquets runs, not from a
        // return value.
        this.channels = appController.loadedBouquets;
        this.checkBoxes.clear();
        Set<String> excludedIds = ProfilePreferences.getInstance().getStringSet2("excluded_bouquets", new HashSet());
        for (Bouquet bouquet : (CopyOnWriteArrayList<Bouquet>) this.channels) {
            CheckBoxPreference checkBoxPreference = new CheckBoxPreference(context);
            checkBoxPreference.setTitle(bouquet.title);
            // A ticked box means excluded, matching the stored set.
            checkBoxPreference.setChecked(excludedIds.contains(bouquet.id));
            this.checkBoxes.put(bouquet.id, checkBoxPreference);
            preferenceScreen.addPreference(checkBoxPreference);
        }
        Preference preference = new Preference(context);
        preference.setTitle(this.getString(R.string.all));
        preference.setOnPreferenceClickListener(new SelectAllBouquetsListener(this));
        preferenceScreen.addPreference(preference);
        Preference preference2 = new Preference(context);
        preference2.setTitle(this.getString(R.string.excludenone));
        preference2.setOnPreferenceClickListener(new DeselectAllBouquetsListener(this));
        preferenceScreen.addPreference(preference2);
        this.setPreferenceScreen(preferenceScreen);
    }

    @Override
    public final void onDestroyView() {
        HashSet<String> hashSet = new HashSet<String>();
        String selection = "";
        // Only ticked boxes are collected, so the stored set is replaced rather than merged.
        for (Map.Entry entry : (Set<Map.Entry>) this.checkBoxes.entrySet()) {
            if (!((CheckBoxPreference)entry.getValue()).isChecked()) continue;
            hashSet.add((String)entry.getKey());
            selection = selection + (String)entry.getKey();
        }
        ProfilePreferences.getInstance().putStringSet("excluded_bouquets", hashSet);
        AppController.getInstanceWithContext(this.getActivity()).resetBouquets();
        // Example: opened with a and b excluded ("ab"), the user clears b and the selection
        // becomes "a". That differs, so recommendations_setup_new3 is reset and RESTART_ACTIVITY
        // queued, while an unchanged selection saves without a restart.
        if (!this.originalSelection.equals(selection)) {
            ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("recommendations_setup_new3", false);
            AppController.getInstanceWithContext(this.getActivity()).runDeferred(null, "RESTART_ACTIVITY");
        }
        super.onDestroyView();
    }
}
