/*
 * Makes one pass over the lines. An #EXTINF line starts a pending entry, and the next line that is
 * neither blank nor a comment completes it with its URL and adds it. Any other line starting with
 * # is skipped. Each call resets failed according to whether the result is empty.
 */
package app.dialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an M3U playlist. Each URL line becomes an entry named by the #EXTINF line before it
 * (tvg-id, tvg-logo and group-title included); relative URLs are resolved against the
 * playlist's URL, and what an entry leaves out is taken from the parent entry. A text with no URL
 * line sets failed.
 */
public final class M3uParser {
    /**
     * Matches key="value" pairs whose keys are lowercase letters and hyphens; a value cannot
     * contain a quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-z-]+)=\"([^\"]*)\"");
    public boolean failed;

    public final ArrayList<PlaylistEntry> parse(InputStream stream, String baseUrl, PlaylistEntry parent, String title) throws Exception {
        ArrayList<PlaylistEntry> entries = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        PlaylistEntry entry = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                entry = new PlaylistEntry();
                // The name is the text after the last comma. For example, #EXTINF:-1
                // tvg-id="a",News, Late gives the name "Late". Without any comma, the passed title
                // is used.
                entry.setName(line.contains(",") ? line.substring(line.lastIndexOf(',') + 1).trim() : title);
                Matcher matcher = ATTRIBUTE.matcher(line);
                while (matcher.find()) {
                    if ("tvg-id".equals(matcher.group(1))) {
                        entry.epgId = matcher.group(2);
                    } else if ("tvg-logo".equals(matcher.group(1))) {
                        entry.logo = matcher.group(2);
                    } else if ("group-title".equals(matcher.group(1))) {
                        entry.setGroup(matcher.group(2));
                    }
                }
            } else if (line.length() > 0 && !line.startsWith("#")) {
                // A URL line with no #EXTINF before it still becomes an entry, named after the
                // parent or else after the title.
                if (entry == null) {
                    entry = new PlaylistEntry();
                    entry.setName(parent != null ? parent.name : title);
                }
                // A line without "://" is resolved against baseUrl, so a base ending in
                // /list/a.m3u and the line b.ts give a URL ending in /list/b.ts.
                entry.url = baseUrl != null && !line.contains("://") ? new URL(new URL(baseUrl), line).toString() : line;
                if (parent != null) {
                    entry.logo = entry.logo != null ? entry.logo : parent.logo;
                    entry.epgId = entry.epgId != null ? entry.epgId : parent.epgId;
                    entry.setGroup(entry.getGroup() != null ? entry.getGroup() : parent.getGroup());
                }
                entries.add(entry);
                // Reset so that a second URL line after one #EXTINF starts a fresh entry instead
                // of reusing this one.
                entry = null;
            }
        }
        failed = entries.isEmpty();
        return entries;
    }
}
