/*
 * Starts the app with its web server on a free local port and checks two endpoints over HTTP.
 * /available must answer 200 with the body OK. With password protection on, /unlock must answer
 * 403 and leave the protection flag set.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.ui.ProfilePreferences;
import launch.Device;

public class WebServerTest extends JobTest {

    @Test
    public void webServerStartedWithTheAppAnswersOnItsPort() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port, and the socket is closed before the
        // app binds to it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        device = new Device(true);
        // Stored before launch so the server started with the app listens on this port.
        ProfilePreferences.getInstanceFor(RuntimeEnvironment.getApplication()).putString("webservice_port", String.valueOf(port));
        device.launch();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/available").openConnection();
        try (InputStream in = connection.getInputStream()) {
            // getInputStream throws IOException for a 4xx or 5xx status, so reaching this line
            // already means the call succeeded.
            assertEquals(200, connection.getResponseCode());
            assertEquals("OK", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // The PIN protection stays on for a call from the network while no settings transfer is open.
        ProfilePreferences.getInstance().putBoolean("check_password_protection", true);
        HttpURLConnection unlock = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/unlock").openConnection();
        // getResponseCode is read directly because getInputStream would throw for 403.
        assertEquals(403, unlock.getResponseCode());
        // The default is false, so a missing key also fails this check.
        assertTrue(ProfilePreferences.getInstance().getBoolean2("check_password_protection", false));
    }
}
