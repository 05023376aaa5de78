/*
 * Holds one IPTV channel: its names, tvg ids, stream and picon URLs, position, and the numeric ids
 * that link it to its group and favourite.
 */
package app.model2;

/** A channel of an IPTV list. */
public class IptvChannel {
    public String name;
    public String tvgName;
    public String tvgId;
    public String url;
    public String piconUrl;
    public boolean enabled;
    public int pos;
    public int groupId;
    public int channelId;
    public int favLink;
    public String description;
}
