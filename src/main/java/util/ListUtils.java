/*
 * Appends varargs values to a list, in order, through Collections.addAll.
 */
package util;

import java.util.Collections;
import java.util.List;

public final class ListUtils {
    /** Appends the values in order. */
    public static void addAll(List list, Object... values) {
        Collections.addAll(list, values);
    }
}
