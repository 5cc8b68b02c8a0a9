/*
 * Parses and answers one HTTP request per execute() call on a connection's streams: the request
 * line, header lines gathered into a map keyed by lowercase name, and a body skipped by its
 * Content-Length. The parsed path is kept in uri for serve() to read through getUri(). Cookies
 * taken from the request headers are added to whatever response serve() returns, and a keep-alive
 * flag chosen from the version and Connection header goes to Response.send(). Each way of ending
 * the connection is a thrown SocketException; a kept-alive request returns normally.
 */
package tk.altelio.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and answers the requests of one connection, one per execute() call.
 */
class HttpSession implements Session {

    private final HttpServer server;
    private final TempFileManager tempFileManager;
    private final InputStream input;
    private final OutputStream output;
    private String uri;

    HttpSession(HttpServer server, TempFileManager tempFileManager, InputStream input, OutputStream output, InetAddress remoteAddress) {
        this.server = server;
        this.tempFileManager = tempFileManager;
        // Buffered once for the whole connection, so bytes read ahead past one request stay
        // available to the next execute() call, and readLine's single-byte reads stay cheap.
        this.input = new BufferedInputStream(input);
        this.output = output;
    }

    @Override
    public String getUri() {
        return uri;
    }

    /**
     * Answers one request. Throws the shutdown SocketException when the client has gone, when it
     * asked to close, or after a 400, so that ClientHandler ends the connection quietly.
     */
    void execute() throws IOException {
        String requestLine;
        try {
            requestLine = readLine();
        } catch (IOException e) {
            // The idle timeout or a reset: the client is gone.
            requestLine = null;
        }
        if (requestLine == null) {
            throw new SocketException("NanoHttpd Shutdown");
        }
        Map<String, String> headers = new HashMap<String, String>();
        // Stops at the blank line or at end of stream. A line with no colon, or one that starts
        // with it, is dropped, and a repeated header keeps its last value.
        for (String line = readLine(); line != null && !line.isEmpty(); line = readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        // "GET /?x=1 HTTP/1.1" gives three parts; "NONSENSE" gives one and takes the 400 path.
        String[] parts = requestLine.split(" ");
        try {
            if (parts.length != 3 || !parts[1].startsWith("/") || !parts[2].startsWith("HTTP/")) {
                throw new URISyntaxException(requestLine, "malformed request line");
            }
            String length = headers.get("content-length");
            // Discarding the declared body leaves the stream at the next request line; a
            // non-numeric length is a 400.
            input.skipNBytes(length == null ? 0 : Long.parseLong(length));
            // getPath drops the query, so "/?x=1" becomes "/".
            uri = new URI(parts[1]).getPath();
        } catch (URISyntaxException | NumberFormatException e) {
            error(Status.BAD_REQUEST).send(output, false);
            throw new SocketException("NanoHttpd Shutdown");
        }
        String connection = headers.get("connection");
        // HTTP/1.1 stays open unless it gets Connection: close; HTTP/1.0 stays open only with
        // Connection: keep-alive.
        boolean keepAlive = parts[2].equals("HTTP/1.1") ? !"close".equalsIgnoreCase(connection) : "keep-alive".equalsIgnoreCase(connection);
        CookieHandler cookies = new CookieHandler(server, headers);
        Response response = server.serve(this);
        if (response == null) {
            response = error(Status.INTERNAL_ERROR);
        }
        cookies.addCookieHeaders(response);
        response.send(output, keepAlive);
        tempFileManager.clear();
        if (!keepAlive) {
            throw new SocketException("NanoHttpd Shutdown");
        }
    }

    private static Response error(Status status) {
        return new Response(status, "text/plain", new ByteArrayInputStream(status.reason.getBytes(StandardCharsets.US_ASCII)));
    }

    /** One line without its CR LF, or null at the end of the stream. */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        // ISO-8859-1 maps each byte to one char. A trailing CR is removed, and a bare LF also ends
        // a line.
        String text = line.toString("ISO-8859-1");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
