/*
 * Holds a ServerSession; loading the class creates a TaskHandler with 17 and discards it.
 */
package server;

import app.background.TaskHandler;

public final class ConfigHolder {
    public final ServerSession settings;
    public static final int defaultCode = 0;

    static {
        new TaskHandler(17);
    }

    public ConfigHolder(ServerSession serverSession) {
        this.settings = serverSession;
    }
}
