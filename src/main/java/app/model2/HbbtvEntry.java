/*
 * Holds one HbbTV page entry set through the constructor: its id, title, URL, position, picon and
 * an untyped list of the channels it applies to. It also carries flags for enabled, HTML and
 * experimental display. The boolean enabled argument is boxed, so the field is never null after
 * construction. restrictNav and showExpiryHint are not set by the constructor and start false.
 */
package app.model2;

import java.util.List;

/** An HbbTV page: its address, the channels it belongs to and how it is shown. */
public class HbbtvEntry {
    public Integer id;
    public String title;
    public String url;
    public Integer pos;
    public String picon;
    public List channels;
    public Boolean enabled;
    public boolean html;
    public boolean exp;
    public boolean restrictNav;
    public boolean showExpiryHint;

    public HbbtvEntry(Integer id, String title, String url, Integer pos, String picon, List channels, boolean enabled, boolean html, boolean exp) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.pos = pos;
        this.picon = picon;
        this.channels = channels;
        this.enabled = enabled;
        this.html = html;
        this.exp = exp;
    }

    public boolean isExperimental() {
        return exp;
    }
}
