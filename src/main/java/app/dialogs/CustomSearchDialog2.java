/*
 * Builds the custom search dialog: an inflated layout with one query field inside a themed
 * AlertDialog. The field is prefilled from the profile's "customsearch" preference when that value
 * is non-empty. OK hands the fragment and the field to DialogClickHandler with code 16. Cancel
 * hands the fragment to DialogClickListener with code 15.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.DialogClickHandler;
import app.ui.DialogClickListener;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

/**
 * FragmentDialog for Custom Search
 */
public final class CustomSearchDialog2 extends BaseDialogFragment
{
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the XML root's layout params are ignored; setView on the
        // builder attaches the view to the dialog instead.
        final View searchView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_customsearch, null);

        final EditText searchField = searchView.findViewById(R.id.editTextSearchQuery);

        final int dialogTheme = AppController.getInstanceWithContext(getHostActivity()).getDialogTheme();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), dialogTheme);

        AlertDialog dialog = builder
                .setTitle(R.string.custom_search)
                .setView(searchView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogClickHandler(this, searchField, 16))
                .setNegativeButton(R.string.cancel, new DialogClickListener(this, 15))
                .create();

        String defaultValue = ProfilePreferences.getInstanceFor(getHostActivity()).getString2("customsearch", "");
        // A null or empty stored value leaves the field as inflated, so only a real earlier query
        // is filled in.
        if(defaultValue != null && defaultValue.length() > 0)
        {
            searchField.setText(defaultValue);
        }

        return dialog;
    }

}
