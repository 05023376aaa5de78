/*
 * Event whose only state is its source; the second constructor takes a code but stores nothing
 * beyond the source.
 */
package app.net;

import java.util.EventObject;

public final class StateEvent extends EventObject {

    public StateEvent(Object source) {
        super( source );
    }

    public StateEvent(Object source, int code) {
        super( source );
    }

}
