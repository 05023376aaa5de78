/*
 * Holds one film entry of a portal's VOD list as public fields, which whatever parses the list
 * fills in; nothing here checks them.
 */
package app.model;

/** A film of an Xtream portal (get_vod_streams). */
public class VodStream {
    public Integer num;
    public String name;
    public String streamType;
    public Integer streamId;
    public String icon;
    public String added;
    public String adult;
    public String categoryId;
    public String sid;
    public String extension;
    public String rating;
    public String ratingFive;
    public String epgChannelId;
}
