/*
 * Holds an autotimer's settings as plain public fields on top of the inherited event data (title,
 * enabled, location, tags). Its list fields are mutated in place, and the get...Refs and filter
 * getters flatten them into "|"-joined strings for storage.
 */
package autotimer;

import app.model2.EpgEvent2;

import java.util.ArrayList;
import java.util.List;

/** An autotimer of the receiver's AutoTimer plugin (/autotimer), as the app stores it. */
public class AutoTimer extends EpgEvent2 {
    public String match;
    public String after;
    public String before;
    public int counter;
    public String counterFormat;
    public String encoding;
    public String from;
    public String to;
    public String lastActivation;
    public String lastBegin;
    public String left;
    public String maxDuration;
    public String offset;
    public int overrideAlternatives;
    public String searchCase;
    public String searchType;
    public boolean seriesLabeling;
    public boolean vpsEnabled;
    public int searchForDuplicateDescription;
    public int avoidDuplicateDescription;
    public boolean justPlay;
    public int setEndTime;
    /**
     * These lists are final and are never replaced, so callers add to and remove from them
     * directly.
     */
    public final List<String> services = new ArrayList<>();
    public final List<String> bouquets = new ArrayList<>();
    public final List<FilterEntry> includes = new ArrayList<>();
    public final List<FilterEntry> excludes = new ArrayList<>();
    public final List<FilterEntry> afterEvents = new ArrayList<>();

    /**
     * getIncludeFilters and getIncludes both return the same live list, and so do the two exclude
     * getters, so a change made through one is seen through the other.
     */
    public List<FilterEntry> getIncludeFilters() { return includes; }
    public List<FilterEntry> getExcludeFilters() { return excludes; }
    public String getTitle() { return title; }
    public void setTitle(String value) { title = value; }
    public String getMatch() { return match; }
    public void setMatch(String value) { match = value; }
    /**
     * The enabled flag is inherited; setEnabled below also accepts "1", and any other value, null
     * included, turns it off.
     */
    public boolean isEnabled() { return enabled; }
    /** The plugin writes "yes" or "no". */
    public void setEnabled(String value) { enabled = "yes".equals(value) || "1".equals(value); }
    public String getAfter() { return after; }
    public void setAfter(String value) { after = value; }
    public String getBefore() { return before; }
    public void setBefore(String value) { before = value; }
    public String getEncoding() { return encoding; }
    public String getFrom() { return from; }
    public void setFrom(String value) { from = value; }
    public String getTo() { return to; }
    public void setTo(String value) { to = value; }
    public String getLastBegin() { return lastBegin; }
    public void setLastBegin(String value) { lastBegin = value; }
    public String getLocation() { return location; }
    public void setMaxDuration(String value) { maxDuration = value; }
    public void setOffset(String value) { offset = value; }
    public String getSearchCase() { return searchCase; }
    public String getSearchType() { return searchType; }
    public String getTags() { return tags; }
    public List<String> getServices() { return services; }
    public List<String> getBouquets() { return bouquets; }
    public List<FilterEntry> getIncludes() { return includes; }
    public List<FilterEntry> getExcludes() { return excludes; }

    /** The channel references, "|"-separated, as the database keeps them. */
    public String getServiceRefs() { return String.join("|", services); }
    /**
     * An empty list joins to "", and a single reference is returned without any separator.
     */
    public String getBouquetRefs() { return String.join("|", bouquets); }
    public String getInclude() { return joinFilters(includes); }
    public String getExclude() { return joinFilters(excludes); }
    public String getAfterEvent() { return joinFilters(afterEvents); }

    /** "where:value" pairs, "|"-separated. */
    private static String joinFilters(List<FilterEntry> filters) {
        // For entries (title, "News") and (dayofweek, "0"), this loop gives
        // "title:News|dayofweek:0"; a null where or value is written as empty, as in ":News".
        StringBuilder sb = new StringBuilder();
        for (FilterEntry f : filters) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(f.where == null ? "" : f.where).append(':').append(f.value == null ? "" : f.value);
        }
        return sb.toString();
    }
}
