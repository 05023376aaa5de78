/*
 * Ticks every bouquet checkbox on the exclusion screen. The new set is stored when the fragment's
 * view is destroyed.
 */
package app.prefs;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;
import java.util.Set;

public final class SelectAllBouquetsListener implements Preference.OnPreferenceClickListener
{
    public final BouquetExclusionFragment owner;

    public SelectAllBouquetsListener(BouquetExclusionFragment bouquetExclusionFragment) 
    {
        this.owner = bouquetExclusionFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) 
    {
        for (Map.Entry entry : (Set<Map.Entry>) this.owner.checkBoxes.entrySet()) {
            ((CheckBoxPreference)entry.getValue()).setChecked(true);
        }
        // Returning false leaves the click to default handling.
        return false;
    }

}
