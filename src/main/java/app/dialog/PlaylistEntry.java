/*
 * setName writes name and title together, so both start equal; title can still change afterwards
 * through its public field. group is private but has a plain getter and setter.
 */
package app.dialog;

/**
 * One entry of an M3U playlist: the stream URL and what its #EXTINF line tells about it.
 */
public class PlaylistEntry {
    public String url;
    public String name;
    public String title;
    public String logo;
    public String epgId;
    public String extra;
    private String group;

    public final void setName(String name) {
        this.name = name;
        this.title = name;
    }

    public final String getGroup() {
        return group;
    }

    public final void setGroup(String group) {
        this.group = group;
    }
}
