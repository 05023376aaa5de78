/*
 * Holds one user-added IPTV list or portal: its name, URLs, login values, update interval and
 * display options, all as public fields that nothing here checks.
 */
package app.model2;

/** An IPTV playlist or Xtream portal the user added. */
public class IptvList {
    public Integer listId;
    public String name;
    public String url;
    public boolean splitGroups;
    public boolean combine;
    public Integer updateInterval;
    public String listType;
    public String user;
    public String password;
    public String serverUrl;
    public String username;
    public boolean overrideEpg;
    public boolean hideDuplicates;
    public boolean separateGroups;
    public String type;
    public String pass;
    public Integer id;
}
