/*
 * Holds one EPG source URL with its name, channel id and enabled flag.
 */
package app.model2;

/** A source of EPG data (an XMLTV URL) for IPTV channels. */
public class EpgSource {
    public String url;
    public String name;
    public boolean enabled;
    public String channelId;
}
