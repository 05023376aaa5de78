/*
 * Pairs an event source with its listener list; SocketClient.notifyListeners reads both to build a
 * StateEvent and call onClosed on each listener.
 */
package app.net;

import java.io.Serializable;

import app.event.ListenerList;

public final class ListenerHolder implements Serializable {
    public final Object source;
    public final ListenerList listeners = new ListenerList();

    public ListenerHolder(final Object source) {
        this.source = source;
    }

}
