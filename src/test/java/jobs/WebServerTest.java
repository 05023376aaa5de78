package jobs;

import static org.junit.Assert.assertEquals;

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
        // Port 0 lets the system choose a free port; the socket is closed at once so the app can
        // bind that same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        device = new Device(true);
        // The port is stored before launch, because the server starts with the app.
        ProfilePreferences.getInstanceFor(RuntimeEnvironment.getApplication()).putString("webservice_port", String.valueOf(port));
        device.launch();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/available").openConnection();
        try (InputStream in = connection.getInputStream()) {
            // getInputStream has already sent the request, so getResponseCode returns the answer's
            // status.
            assertEquals(200, connection.getResponseCode());
            assertEquals("OK", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
