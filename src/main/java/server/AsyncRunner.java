/*
 * Starts each HTTP request handler on its own daemon thread and, when built with 1, keeps the
 * active handlers in a synchronized list so they can be removed when they finish.
 */
package server;

import httpd.RequestHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AsyncRunner {
    public long requestCounter;
    public Object activeRequests;

    public AsyncRunner(int i) {
        if (i != 1) {
            this.requestCounter = 0L;
            this.activeRequests = CloseReason.REASON_UNKNOWN;
        } else {
            this.activeRequests = Collections.synchronizedList(new ArrayList());
        }
    }

    public final void removeRequest(RequestHandler requestHandler) {
        ((List) this.activeRequests).remove(requestHandler);
    }

    public final void startRequest(RequestHandler requestHandler) {
        this.requestCounter++;
        Thread thread = new Thread(requestHandler);
        // Daemon threads do not keep the process alive after the server's other threads end.
        thread.setDaemon(true);
        thread.setName("NanoHttpd Request Processor (#" + this.requestCounter + ")");
        ((List) this.activeRequests).add(requestHandler);
        thread.start();
    }
}
