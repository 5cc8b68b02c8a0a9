/*
 * Tests the HTTP server end to end through AssetRequestHandler, started on a port found free
 * before each test. Raw request text goes over real sockets; exchange() parses the status line,
 * Content-Type and a body of Content-Length bytes, and bodies are compared with the app's assets.
 * The tests cover reusing one kept-alive connection, 400 and 500 answers, binding a taken port,
 * stop() closing clients and freeing the port, restarting, and parsing a cookie header.
 */
package tk.altelio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tk.altelio.thirdeye.AssetRequestHandler;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    private AssetRequestHandler server;
    private int port;

    @Before
    public void startServer() throws IOException {
        // Binding port 0 gets a free port from the system; closing it at once leaves that port for
        // the server to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new AssetRequestHandler(RuntimeEnvironment.getApplication(), port);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sends raw request text and reads one response: status line, Content-Type and body. */
    public static String[] exchange(Socket socket, String request) throws IOException {
        socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String status = readLine(in);
        String type = null;
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            String lower = line.toLowerCase();
            // Header names match without regard to case; 13 and 15 are the lengths of
            // "content-type:" and "content-length:".
            if (lower.startsWith("content-type:")) type = line.substring(13).trim();
            if (lower.startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return new String[] {status, type, new String(body, StandardCharsets.UTF_8)};
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // End of stream before a newline throws, so a closed connection fails the test instead of
        // looping. Every CR is dropped.
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("closed");
            if (b != '\r') line.write(b);
        }
        return line.toString("ISO-8859-1");
    }

    private static String asset(String name) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void keepAliveConnectionServesPageXapAndRejectsUnsafePaths() throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            // The query is ignored, so this serves the index page; the same socket carries all
            // three requests.
            String[] page = exchange(socket, "GET /?x=1 HTTP/1.1\r\nHost: phone\r\n\r\n");
            assertEquals("HTTP/1.1 200 OK", page[0]);
            assertEquals("text/html", page[1]);
            assertEquals(asset("index.html"), page[2]);

            String[] xap = exchange(socket, "GET /thirdeye.xap HTTP/1.1\r\n\r\n");
            assertEquals("application/x-silverlight-app", xap[1]);
            assertEquals(asset("thirdeye.xap"), xap[2]);

            // A path with .. is expected to get the index page, not a file.
            String[] unsafe = exchange(socket, "GET /../x.xap HTTP/1.1\r\n\r\n");
            assertEquals("text/html", unsafe[1]);
            assertEquals(asset("index.html"), unsafe[2]);
        }
    }

    @Test
    public void errorsAnswer400And500() throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            // A one-word request line is a 400, after which the server closes the connection, so
            // the next read returns -1.
            assertEquals("HTTP/1.1 400 Bad Request", exchange(socket, "NONSENSE\r\n\r\n")[0]);
            assertEquals(-1, socket.getInputStream().read());
        }
        try (Socket socket = new Socket("localhost", port)) {
            assertEquals("HTTP/1.1 500 Internal Server Error", exchange(socket, "GET /missing.xap HTTP/1.1\r\n\r\n")[0]);
        }
    }

    @Test
    public void takenPortThrowsAndStopFreesPortAndClosesClients() throws IOException {
        try {
            // A second server on the port already held must fail to bind.
            new AssetRequestHandler(RuntimeEnvironment.getApplication(), port).start();
            fail("start on a taken port");
        } catch (IOException expected) {
        }
        try (Socket client = new Socket("localhost", port)) {
            exchange(client, "GET / HTTP/1.1\r\n\r\n");
            server.stop();
            // stop() closes the client's connection from the server side.
            assertEquals(-1, client.getInputStream().read());
        }
        assertTrue(!server.isRunning());
        // Binding and closing proves the port is free before the same server object restarts.
        new ServerSocket(port).close();
        server.start();
        assertTrue(server.isRunning());
    }

    @Test
    public void cookieHeaderGivesWellFormedNames() {
        Map<String, String> headers = new HashMap<String, String>();
        // Only a and b are expected: a cookie with an empty value and one whose value holds = are
        // left out. Sorting makes the check independent of iteration order.
        headers.put("cookie", "a=1; b=2; empty=; c=x=y");
        List<Object> names = new ArrayList<Object>();
        for (Object name : new CookieHandler(server, headers)) names.add(name);
        names.sort(null);
        assertEquals(List.of("a", "b"), names);
    }
}
