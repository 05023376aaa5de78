/*
 * Holds one menu entry with its name, icon and lookup key, plus either a subtitle or a value. One
 * constructor leaves value null and takes a subtitle. The other sets value to a default and the
 * subtitle to an empty string. Only value can change after construction.
 */
package app.model2;

import android.graphics.drawable.Drawable;

/**
 * MenuItem.
 */
public final class MenuItem2 {

    public final String name;
    public String value;
    public final String subtitle;
    public final Drawable icon;
    public final String key;

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }

    public final String getName() {
        return name;
    }

    public MenuItem2(String nm, String subline, Drawable ico, String keyvalue) {
        name = nm;
        value = null;
        subtitle = subline;
        icon = ico;
        key = keyvalue;
    }

    public MenuItem2(String nm, Drawable ico, String keyvalue, String defaultValue) {
        name = nm;
        value = defaultValue;
        subtitle = "";
        icon = ico;
        key = keyvalue;
    }
}
