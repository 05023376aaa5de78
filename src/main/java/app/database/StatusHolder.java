/*
 * Ranks each name by the first enabled quality flag, checked in the fixed order raw, 4K, HEVC,
 * FHD, HD, SD, and sorts lower ranks first. With no flag set, every name ranks 0.
 */
package app.database;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the names of one channel's copies so that the copy in the preferred quality comes first
 * (RAW means the name without a quality tag).
 */
public final class StatusHolder implements Comparator<String> {
    public final boolean raw;
    public final boolean hevc;
    public final boolean is4k;
    public final boolean fhd;
    public final boolean hd;
    public final boolean sd;

    public StatusHolder(boolean raw, boolean hevc, boolean is4k, boolean fhd, boolean hd, boolean sd) {
        this.raw = raw;
        this.hevc = hevc;
        this.is4k = is4k;
        this.fhd = fhd;
        this.hd = hd;
        this.sd = sd;
    }

    private int rank(String name) {
        // Tags are matched on the ROOT-locale upper case, so "fhd" and "Fhd" count as well.
        String upper = name.toUpperCase(Locale.ROOT);
        // "UHD" and "FHD" also contain "HD", so anyHd is true for them too.
        boolean anyHd = upper.contains("HD");
        // Only the first true flag counts, so with hevc and fhd both set only HEVC matters.
        // Example with fhd alone: "Sport FHD" ranks 0, "Sport HD" 1 and "Sport" 2.
        if (raw)
            return name.equals(DatabaseHelper.stripQualityTags(name)) ? 0 : 1;
        if (is4k)
            return upper.contains("UHD") || upper.contains("4K") ? 0 : 1;
        if (hevc)
            return upper.contains("HEVC") ? 0 : 1;
        if (fhd)
            return upper.contains("FHD") ? 0 : anyHd ? 1 : 2;
        if (hd)
            return anyHd && !upper.contains("FHD") && !upper.contains("UHD") ? 0 : 1;
        if (sd)
            return anyHd ? 1 : 0;
        return 0;
    }

    @Override
    public int compare(String first, String second) {
        // Ranks lie between 0 and 2, so the difference cannot overflow. Equal ranks give 0, and a
        // stable sort then keeps their input order.
        return rank(first) - rank(second);
    }
}
