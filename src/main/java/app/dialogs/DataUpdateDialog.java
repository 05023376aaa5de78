/*
 * Lets the user choose which kinds of data an update covers and, for EPG, which bouquets, then
 * stores those choices in profile preferences. resetToDefaults picks between two modes. When
 * false, the dialog reads and writes the "_LAST" keys. When true, it reads and writes the plain
 * keys and hides the bouquet option. onCreateDialog must run before saveSettings, because it fills
 * the checkbox fields and the bouquet-to-checkbox map that saveSettings reads. OK, Cancel and the
 * defaults button hand the fragment to UpdateDialogButtonListener with codes 2, 1 and 0.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * FragmentDialog for Data Update Options
 */
public final class DataUpdateDialog extends BaseDialogFragment
{
    /**
     * These checkbox fields are filled from the inflated layout in onCreateDialog and are null
     * until then, so calling saveSettings earlier throws NullPointerException.
     */
    public CheckBox epgCheckBox;
    public CheckBox moviesCheckBox;
    public CheckBox movieLocationsCheckBox;
    public CheckBox tagsCheckBox;
    public CheckBox timerCheckBox;
    public CheckBox coverCheckBox;
    public CheckBox providerCheckBox;
    public CheckBox bouquetsCheckBox;

    /**
     * Must be set before onCreateDialog runs to change which keys are read and whether the bouquet
     * checkbox and its title row are shown; saveSettings reads it again to pick which keys to
     * write.
     */
    public boolean resetToDefaults = false;
    /**
     * Holds one checkbox per bouquet, keyed by Bouquet and filled in onCreateDialog. Because it is
     * a HashMap, saveSettings walks it in no fixed order, so the stored title list has no
     * guaranteed order.
     */
    public final HashMap<Bouquet, CheckBox> channelCheckBoxes = new HashMap<Bouquet, CheckBox>();

    /**
     * Writes the current checkbox states for the mode in resetToDefaults. In default mode the
     * bouquets flag is always stored as true, because its checkbox is hidden there, and the
     * per-bouquet EPG selection is written as well. In last-used mode only the eight flags are
     * written, and DATAUPDATE_CONTENT_EPG_DETAILS is left as it was.
     */
    public final void saveSettings()
    {
        if (resetToDefaults)
        {
            // Save
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_TIMER",
                    timerCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_BOUQUETS",
                    true);
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_MOVIES",
                    moviesCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean(
                    "DATAUPDATE_CONTENT_MOVIELOCATIONS",
                    movieLocationsCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_TAGS",
                    tagsCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_PROVIDER",
                    providerCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_COVER",
                    coverCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_EPG",
                    epgCheckBox.isChecked());

            // Find selected bouquets
            if (epgCheckBox.isChecked())
            {
                // The bouquet list is stored only while EPG is checked; with EPG unchecked, the
                // else branch writes an empty string instead.
                StringBuilder newString = new StringBuilder();
                Set<Bouquet> m = channelCheckBoxes.keySet();

                for (Bouquet c : m)
                {
                    CheckBox ci = channelCheckBoxes.get(c);
                    if (ci.isChecked())
                    {
                        // Titles are joined with commas, and any comma inside a title becomes
                        // "#31#" so the split in onCreateDialog keeps the title whole. Example:
                        // checked titles "News, Local" and "Sports" are stored as "News#31#
                        // Local,Sports", or in the reverse order, depending on map order. With no
                        // box checked, the stored string is empty.
                        if (newString.length() == 0)
                        {
                            newString = new StringBuilder(c.title.replace(",", "#31#"));
                        } else
                        {
                            newString.append(",").append(c.title.replace(",", "#31#"));
                        }
                    }
                }
                ProfilePreferences.getInstanceFor(getHostActivity()).putString("DATAUPDATE_CONTENT_EPG_DETAILS", newString.toString());
            } else
            {
                ProfilePreferences.getInstanceFor(getHostActivity()).putString("DATAUPDATE_CONTENT_EPG_DETAILS", "");
            }
        } else
        {
            // Unlike default mode, last-used mode stores the real state of the bouquets checkbox.
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_TIMER_LAST",
                    timerCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_BOUQUETS_LAST",
                    bouquetsCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_MOVIES_LAST",
                    moviesCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST",
                    movieLocationsCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_TAGS_LAST",
                    tagsCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_PROVIDER_LAST",
                    providerCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_COVER_LAST",
                    coverCheckBox.isChecked());
            ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("DATAUPDATE_CONTENT_EPG_LAST",
                    epgCheckBox.isChecked());
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // The null parent means the layout's root params are ignored; the view is attached to the
        // dialog through setView below.
        final View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_dataupdate, null);

        epgCheckBox = contentView.findViewById(R.id.checkBoxEPG);

        moviesCheckBox = contentView.findViewById(R.id.checkBoxMovies);
        movieLocationsCheckBox = contentView.findViewById(R.id.checkBoxMovieLocations);
        tagsCheckBox = contentView.findViewById(R.id.checkBoxTags);
        timerCheckBox = contentView.findViewById(R.id.checkBoxTimer);

        coverCheckBox = contentView.findViewById(R.id.checkBoxCover);
        providerCheckBox = contentView.findViewById(R.id.checkBoxProvider);
        bouquetsCheckBox = contentView.findViewById(R.id.checkBoxBouquets);

        final TableRow bqrow = contentView.findViewById(R.id.tableRowTitleBqs);
        final LinearLayout ll = contentView.findViewById(R.id.linearLayoutServices);
        // Collects the titles of bouquets that should start checked. It stays empty when EPG
        // starts unchecked, so every bouquet checkbox then starts unchecked.
        final List<String> selectedBouquets = new ArrayList<String>();

        // Each checkbox is handed over with the key for the current mode and a default value. The
        // defaults are true for timer, movies, tags, EPG and bouquets, and false for movie
        // locations, provider and cover.
        if (resetToDefaults)
        {
            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_TIMER", true, timerCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_MOVIES", true, moviesCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_MOVIELOCATIONS", false, movieLocationsCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_TAGS", true, tagsCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_PROVIDER", false, providerCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_COVER", false, coverCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_EPG", true, epgCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_BOUQUETS", true, bouquetsCheckBox);
        } else
        {
            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_TIMER_LAST", true, timerCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_MOVIES_LAST", true, moviesCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST", false, movieLocationsCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_TAGS_LAST", true, tagsCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_PROVIDER_LAST", false, providerCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_COVER_LAST", false, coverCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_EPG_LAST", true, epgCheckBox);

            android.support.v4.media.g_2.w(this, "DATAUPDATE_CONTENT_BOUQUETS_LAST", true, bouquetsCheckBox);
        }

        // Hiding this option in default mode matches saveSettings, which always writes the
        // bouquets flag as true in that mode.
        if (resetToDefaults)
        {
            bouquetsCheckBox.setVisibility(View.GONE);
            bqrow.setVisibility(View.GONE);
        }

        // Runs after the mode-specific calls above, so it reads whatever EPG state those calls
        // left.
        if (epgCheckBox.isChecked())
        {
            // The details key is the same in both modes. "ALL" is the default passed for this read
            // and selects every current bouquet. Any other value is split on commas, and "#31#" is
            // turned back into a comma, reversing what saveSettings does.
            String selBqs = ProfilePreferences.getInstanceFor(getHostActivity()).getString2("DATAUPDATE_CONTENT_EPG_DETAILS", "ALL");

            if (selBqs.equals("ALL"))
            {
                for (Bouquet c : AppController.getInstanceWithContext(getHostActivity()).getBouquets())
                {
                    selectedBouquets.add(c.title);
                }
            } else
            {
                for (String c : selBqs.split(","))
                {
                    selectedBouquets.add(c.replace("#31#", ","));
                }

            }
        }

        // Builds one themed checkbox per bouquet. A box starts checked when its title is in
        // selectedBouquets, so bouquets with equal titles start in the same state. Each box is
        // stored in channelCheckBoxes so saveSettings can read it.
        for (Bouquet c : AppController.getInstanceWithContext(getHostActivity()).getBouquets())
        {
            CheckBox ci = new CheckBox(new ContextThemeWrapper(getHostActivity(), R.style.WizardFormLabelCheckbox));
            ci.setText(c.title);
            ci.setTextColor(AppController.getInstanceWithContext(getHostActivity()).getColor2(R.attr.color_text_title));
            // setChecked runs before SwitchCheckListener is attached, so setting the initial state
            // does not trigger that listener.
            ci.setChecked(selectedBouquets.contains(c.title));
            AppController.getInstanceWithContext(getHostActivity()).applyCheckBoxStyle(ci);
            ci.setOnCheckedChangeListener(new SwitchCheckListener(this, ci, 0));

            ll.addView(ci);
            channelCheckBoxes.put(c, ci);
        }

        // Attached only after all checkbox setup is finished, so no state change made during setup
        // reaches SelectAllOrFtpListener.
        epgCheckBox.setOnCheckedChangeListener(new SelectAllOrFtpListener(this, 0));

        final int dialogTheme = AppController.getInstanceWithContext(getHostActivity()).getDialogTheme();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), dialogTheme);

        AlertDialog dialog = builder
                .setTitle(R.string.update_data_title)
                .setView(contentView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new UpdateDialogButtonListener(this, 2))
                .setNegativeButton(R.string.cancel, new UpdateDialogButtonListener(this, 1))
                .setNeutralButton(R.string.default_dataupdate, new UpdateDialogButtonListener(this, 0))
                .create();
        return dialog;
    }


}
