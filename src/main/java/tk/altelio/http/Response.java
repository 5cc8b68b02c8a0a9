/*
 * Sends one HTTP/1.1 response: send() reads the whole body stream into memory so Content-Length is
 * exact. It writes the status line, Content-Type, Content-Length, Connection and then the added
 * headers, then a blank line and the body, and flushes.
 */
package tk.altelio.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A status, a mime type and a body stream; the body is read whole when sent, for its length.
 */
public class Response {

    private final Status status;
    private final String mimeType;
    private final InputStream data;
    /**
     * Preformatted "Name: value" lines in insertion order; a name added twice is sent twice.
     */
    private final List<String> headers = new ArrayList<String>();

    public Response(Status status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public void addHeader(String name, String value) {
        headers.add(name + ": " + value);
    }

    void send(OutputStream output, boolean keepAlive) throws IOException {
        byte[] body;
        try {
            body = data.readAllBytes();
        } finally {
            // The body stream is closed even if reading it throws.
            HttpServer.closeQuietly(data);
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status.code + " " + status.reason + "\r\n");
        head.append("Content-Type: ").append(mimeType).append("\r\n");
        // Counted in bytes; for example the 400 body "Bad Request" gives 11.
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
        for (String header : headers) {
            head.append(header).append("\r\n");
        }
        head.append("\r\n");
        output.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        output.write(body);
        output.flush();
    }
}
