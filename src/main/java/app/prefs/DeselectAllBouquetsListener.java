/*
 * Clears every bouquet checkbox on the exclusion screen in one click. Nothing is stored until the
 * fragment's onDestroyView.
 */
package app.prefs;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;
import java.util.Set;

public final class DeselectAllBouquetsListener implements Preference.OnPreferenceClickListener
{
    public final BouquetExclusionFragment owner;

    public DeselectAllBouquetsListener(BouquetExclusionFragment bouquetExclusionFragment) 
    {
        this.owner = bouquetExclusionFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) 
    {
        for (Map.Entry entry : (Set<Map.Entry>) this.owner.checkBoxes.entrySet()) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference)entry.getValue();
            checkBoxPreference.setChecked(false);
        }
        // Returning false reports the click as not handled, so default preference handling still
        // runs.
        return false;
    }

}
