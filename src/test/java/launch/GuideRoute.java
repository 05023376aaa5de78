/*
 * Sends matching requests to the receiver through one JVM-wide http/https handler, installed on
 * the first call only; the handler reads the shared port on every request, so later calls just
 * retarget it.
 */
package launch;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import receiver.ReceiverStandIn;

/**
 * Routes the app's requests to the EPG guide server and the HbbTV server (fixed https hosts that cannot be had here) and
 * to a cable tuner's default HTTP port on 127.0.0.1 (port 80, which a test may not bind) to the
 * receiver stand-in, which answers them; every other request goes out unchanged.
 */
public final class GuideRoute {
    public static final String GUIDE_HOST = "guide-server.example";
    /** The HbbTV server's host (its list of pages and their logos). */
    public static final String HBBTV_HOST = "app.example";
    /**
     * Zero means no handler is installed yet; connection threads read it while to() writes it.
     */
    private static volatile int port;

    private GuideRoute() {
    }

    /** Points the guide host at this stand-in; the URL handler is installed once per JVM. */
    public static synchronized void to(ReceiverStandIn receiver) throws IOException {
        if (port == 0) {
            // Made before the factory is set, this URL keeps the JVM's own https handler.
            URL plain = new URL("https://" + GUIDE_HOST + "/");
            URL plainHttp = new URL("http://127.0.0.1/");
            // The JVM accepts only one factory, so a second install would throw. Returning null
            // for other protocols keeps their built-in handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) && !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (GUIDE_HOST.equals(url.getHost()) || HBBTV_HOST.equals(url.getHost()) || "http".equals(protocol) && "127.0.0.1".equals(url.getHost()) && url.getPort() == -1) {
                        return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                    }
                    // Resolving against a URL made before the factory was set makes the new URL
                    // reuse that URL's built-in handler instead of this one.
                    return new URL("http".equals(protocol) ? plainHttp : plain, url.toExternalForm()).openConnection();
                }
            });
        }
        port = receiver.getListeningPort();
    }
}
