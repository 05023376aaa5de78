/*
 * Raw ArrayList that copies the given list's items at construction; the raw types cause the
 * unchecked warning.
 */
package app.result;

import java.util.ArrayList;
import java.util.List;

/** The entries a JSON list reply was read into. */
public final class ListResult extends ArrayList {

    @SuppressWarnings("unchecked")
    public ListResult(List items) {
        super(items);
    }
}
