/*
 * Static hand-off between screens. The opener fills these fields, and
 * MultiSelectPreferenceFragment reads them when it builds its list, so they must be set before
 * that screen is created.
 */
package app.prefs;

import android.app.Fragment;

import java.util.ArrayList;

import app.model2.BouquetEntry;

/**
 * What the multi-select settings screen lists, handed over by the screen that opens it: the
 * entries (key and title), the title, and the preference that keeps the checked keys.
 */
public final class FilterAdapterHolder {
    /**
     * Never null: it starts empty, so the list shows no entries until it is filled.
     */
    public static ArrayList<BouquetEntry> items = new ArrayList<>();
    public static String title;
    public static String preferenceKey;
    public static Fragment fragment;
}
