/*
 * A plain holder of a portal live stream's fields, with numbers boxed so that an absent value
 * stays null.
 */
package app.model;

/** A live stream of an Xtream portal (get_live_streams). */
public class LiveChannel {
    public Integer num;
    public String name;
    public String streamType;
    public Integer streamId;
    public String icon;
    public String added;
    public String adult;
    public String sid;
    public Integer tvArchive;
    public Integer duration;
    public String epgChannelId;
    public Integer listId;
}
