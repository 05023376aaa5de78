/*
 * Holds one channel group of an IPTV list with its ids, names and flags, plus an untyped channel
 * list that starts empty. setChannels either appends to that list or, with replace, puts in a
 * fresh list first.
 */
package app.model2;

import java.util.ArrayList;

/** A channel group of an IPTV list (M3U group-title or Xtream category). */
public class IptvGroup {
    public Integer groupId;
    public String name;
    public String original;
    public Integer pos;
    public Integer listId;
    public boolean enabled;
    public String catId;
    public String groupType;
    public boolean loaded;
    public String type;
    public String fullGroupId;
    public String key;
    public Integer id;
    public ArrayList channels = new ArrayList();

    /** Takes the channels; with replace the old ones go. */
    public void setChannels(ArrayList list, boolean replace) {
        if (replace) {
            // A new list rather than clear(), so any list handed out earlier keeps its entries.
            channels = new ArrayList();
        }
        // A null list adds nothing; combined with replace, it leaves the group empty.
        if (list != null) {
            channels.addAll(list);
        }
    }
}
