package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.util.EventReporter;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EventTrackerTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void reportedEventIsPostedToTheLogServer() throws Exception {
        final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";

        EventTracker.start(RuntimeEnvironment.getApplication(), url, "00user", "color", false);
        EventReporter.reportEvent("download_config_status", new JSONObject().put("config_status", 304));

        JSONObject message = null;
        String body;
        while (message == null && (body = bodies.poll(10, TimeUnit.SECONDS)) != null) {
            JSONObject json = new JSONObject(body);
            if ("download_config_status".equals(json.getJSONObject("app_data").optString("event_type"))) {
                message = json;
            }
        }
        assertNotNull(message);
        assertEquals("info", message.getString("level"));
        assertEquals("color", message.getString("app_type"));
        assertEquals(304, message.getJSONObject("app_data").getJSONObject("info").getInt("config_status"));
    }
}
