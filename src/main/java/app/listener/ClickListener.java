/*
 * Dispatches by kind and casts owner to the type that kind expects, so the owner and kind passed
 * in must match or the click throws ClassCastException.
 */
package app.listener;

import android.content.Intent;
import android.view.View;

import app.bouquet.BouquetDetailFragment;
import app.dialogs.BuyCustomDialog;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.SearchActivity;
import de.zenrotec.dreamepg.SettingsActivity;

/**
 * A click on a button, chosen by kind: 3 the home screen's search orb opens the search, 4 the
 * settings toolbar's back arrow, 5 the bouquet editor's refresh button, 6 the buy picture of the
 * premium dialog.
 */
public final class ClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Kinds outside 3 to 6 do nothing.
        switch (kind) {
            case 3: {
                MainFragmentTV fragment = (MainFragmentTV) owner;
                // The search screen is started from the fragment, with the fragment's activity as
                // the intent's context.
                fragment.startActivity(new Intent(fragment.getActivity(), SearchActivity.class));
                break;
            }
            case 4:
                ((SettingsActivity) owner).onBackPressed();
                break;
            case 5:
                ((BouquetDetailFragment) owner).refreshContent();
                break;
            case 6:
                // The billing flow gets the dialog's host activity, not the dialog itself.
                MainActivityTV.launchBillingFlow(((BuyCustomDialog) owner).getHostActivity());
                break;
            default:
                break;
        }
    }
}
