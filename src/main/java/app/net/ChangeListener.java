/*
 * Callbacks for a connection opening and closing; SocketClient casts each listener in a
 * ListenerHolder to this type.
 */
package app.net;

import java.util.EventListener;

public interface ChangeListener extends EventListener {

    void onOpened();

    void onClosed();

}
