package launch;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import receiver.ReceiverStandIn;

/**
 * Routes the app's requests to the EPG guide server (a fixed https host that cannot be had here) to
 * the receiver stand-in, which answers them; every other https request goes out unchanged.
 */
public final class GuideRoute {
    public static final String GUIDE_HOST = "guide-server.example";
    private static volatile int port;

    private GuideRoute() {
    }

    /** Points the guide host at this stand-in; the URL handler is installed once per JVM. */
    public static synchronized void to(ReceiverStandIn receiver) throws IOException {
        if (port == 0) {
            // Made before the factory is set, this URL keeps the JVM's own https handler.
            URL plain = new URL("https://" + GUIDE_HOST + "/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (GUIDE_HOST.equals(url.getHost())) {
                        return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                    }
                    return new URL(plain, url.toExternalForm()).openConnection();
                }
            });
        }
        port = receiver.getListeningPort();
    }
}
