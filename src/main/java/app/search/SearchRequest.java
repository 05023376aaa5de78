/*
 * Mutable search definition whose fields are set directly. The helper methods turn these fields
 * into the values a search needs: parsed dates with fallbacks, and pipe-joined strings of
 * channels, bouquets and filters. Dates go through DatabaseHelper.parseDate, and a parse failure
 * never escapes.
 */
package app.search;

import app.database.DatabaseHelper;
import autotimer.FilterEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A saved search of the EPG: the text to match (type 3: any of its comma-separated words), an optional time
 * of day window (dateFrom to dateTo, "HH:mm"), an optional date range (lastBegin to endTime), the channels
 * and bouquets it is limited to and its include and exclude filters.
 */
public class SearchRequest {
    public String title;
    public String match;
    public String dateFrom;
    public String dateTo;
    public boolean fullText;
    public int type;
    public boolean enabled = true;
    public String lastBegin;
    public String endTime;
    public final List<String> serviceRefs = new ArrayList<>();
    public final List<String> bouquetIds = new ArrayList<>();
    public final List<FilterEntry> includeFilters = new ArrayList<>();
    public final List<FilterEntry> excludeFilters = new ArrayList<>();

    /**
     * Both ends must be non-empty; one end alone counts as no window.
     */
    public boolean hasTimeRange() {
        return dateFrom != null && dateFrom.length() > 0 && dateTo != null && dateTo.length() > 0;
    }

    /** The start of the date range, or now. */
    public Date getStartDate() {
        try {
            // An empty or unparsable start falls back to the current time.
            return lastBegin == null || lastBegin.length() == 0 ? new Date() : DatabaseHelper.parseDate(lastBegin);
        } catch (java.text.ParseException e) {
            return new Date();
        }
    }

    /** The end of the date range, or null for none. */
    public Date getEndDate() {
        try {
            // An empty or unparsable end yields null, which means no upper bound.
            return endTime == null || endTime.length() == 0 ? null : DatabaseHelper.parseDate(endTime);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    public String getBouquetNames() {
        // Joined with pipes: [a, b] gives a|b, and an empty list gives an empty string.
        return String.join("|", bouquetIds);
    }

    public String getServiceRefsString() {
        return String.join("|", serviceRefs);
    }

    public String getIncludeString() {
        return join(includeFilters);
    }

    public String getExcludeString() {
        return join(excludeFilters);
    }

    /**
     * Each filter becomes its getType() and value joined by a colon, with pipes between filters;
     * two filters give T1:V1|T2:V2.
     */
    private static String join(List<FilterEntry> filters) {
        StringBuilder sb = new StringBuilder();
        for (FilterEntry f : filters) {
            // The separator goes only before items after the first, so there is no leading or
            // trailing pipe.
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(f.getType()).append(':').append(f.value);
        }
        return sb.toString();
    }
}
