/*
 * A filter as a where/value pair. The where field is stored as one of the WHERE names and is read
 * back as that name's position in the array.
 */
package autotimer;

/**
 * A filter of an autotimer or a search: where it looks (title, extended description, short description or
 * weekday, as the AutoTimer plugin names them) and the text or day it looks for.
 */
public class FilterEntry {
    /**
     * The array order must match the order of the filter type list, because getType and setType
     * use positions in this array.
     */
    public static final String[] WHERE = {"title", "description", "shortdescription", "dayofweek"};

    public String where;
    public String value;

    /** 0 title, 1 extended description, 2 short description, 3 weekday. */
    public int getType() {
        for (int i = 0; i < WHERE.length; i++) {
            if (WHERE[i].equals(where)) {
                return i;
            }
        }
        // An unknown or null where falls back to 0, which is title.
        return 0;
    }

    /** The type as the position in the filter type list. */
    public void setType(String position) {
        // A string that is not a number throws a NumberFormatException; an out-of-range number
        // maps to title, so "3" gives "dayofweek" and "7" gives "title".
        int i = Integer.parseInt(position);
        where = WHERE[i >= 0 && i < WHERE.length ? i : 0];
    }

    public String getValue() {
        return value;
    }
}
