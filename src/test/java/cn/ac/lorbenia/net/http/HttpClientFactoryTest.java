/*
 * Checks the default HttpClient against an in-process JDK HttpServer on loopback that echoes what
 * it receives, and checks the shape of a failed call by targeting a port with no listener. The
 * server starts once before all tests and stops after them, and uri is shared by every test.
 */
package cn.ac.lorbenia.net.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.ac.lorbenia.util.DateUtils;
import cn.ac.lorbenia.util.StreamTransfer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpClientFactoryTest {

    private static HttpServer server;

    private static String uri;

    /**
     * Answers 202 with the method, the X-Trace header and the request body it received.
     */
    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system choose a free port, read back from getAddress when building uri.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Trace") + " "
                    + StreamTransfer.decode(exchange.getRequestBody(), bytes -> new String(bytes, UTF_8))).getBytes(UTF_8);
            // The echo length is sent up front, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(202, echo.length);
            exchange.getResponseBody().write(echo);
            exchange.close();
        });
        server.start();
        uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void getPostAndPostFormReachTheServer() {
        HttpClient client = HttpClientFactory.createDefault();
        Map<String, String> headers = Collections.singletonMap("X-Trace", "t1");

        HttpResponseEntity get = client.get(uri, headers, UTF_8, 1000, 2000);
        assertEquals(202, get.getStatus());
        // The trailing space is where the empty GET body is appended.
        assertEquals("GET t1 ", get.getEntity());
        // rrMillis agrees with the difference between the recorded request and response time
        // strings.
        assertEquals(DateUtils.betweenMillis(get.getRequestTime(), get.getResponseTime()), get.getRrMillis());

        assertEquals("POST t1 hello", client.post(uri, "hello", headers, UTF_8, 1000, 2000).getEntity());
        Map<String, String> form = new LinkedHashMap<>();
        form.put("a", "1");
        form.put("name", "caf\u00e9");
        // Without headers X-Trace is absent and echoes as null; the LinkedHashMap keeps field
        // order and UTF-8 URL encoding turns é into %C3%A9.
        assertEquals("POST null a=1&name=caf%C3%A9", client.postForm(uri, form, null, UTF_8, 1000, 2000).getEntity());
    }

    @Test
    void refusedConnectionGivesAnEmptyEntityAndAnUnknownTypeNoClient() throws IOException {
        int port;
        // Binding and at once closing a socket yields a loopback port that is very likely free, so
        // connecting is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        HttpResponseEntity refused = HttpClientFactory.createDefault(HttpClientFactory.HttpClient5)
                .get("http://127.0.0.1:" + port + "/", null, UTF_8, 1000, 1000);
        assertNull(refused.getStatus());
        assertNull(refused.getEntity());
        assertNotNull(refused.getRequestTime());
        assertNotNull(refused.getResponseTime());

        // An unknown client type number gives null rather than an exception.
        assertNull(HttpClientFactory.createDefault(2));
    }
}
