/*
 * Parses the request's cookie header into name-value pairs, and iterating over it yields the
 * parsed names. addCookieHeaders writes each entry of a separate Cookie list onto a Response as a
 * Set-Cookie header.
 */
package tk.altelio.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p> Provides rudimentary support for cookies.
 */
public class CookieHandler implements Iterable<String> {

    final HttpServer server;
    
    private HashMap<String, String> cookies;
    private ArrayList<Cookie> cookieList;

    public CookieHandler(HttpServer server, Map<String, String> httpHeaders) {
        this.server = server;
        this.cookies = new HashMap<String, String>();
        this.cookieList = new ArrayList<Cookie>();
        // Only the lowercase key "cookie" is looked up. With no such header, the map stays empty.
        String raw = httpHeaders.get("cookie");
        if (raw != null) {
            String[] tokens = raw.split(";");
            for (String token : tokens) {
                // Split drops trailing empty parts. So "a=" gives one part, and "a=b=c" gives
                // three; both are skipped because only exactly two parts are kept.
                String[] data = token.trim().split("=");
                if (data.length == 2) {
                    // A repeated name keeps the last value seen.
                    this.cookies.put(data[0], data[1]);
                }
            }
        }
    }

    public void addCookieHeaders(Response response) {
        Iterator<Cookie> cookieIterator = this.cookieList.iterator();
        while (cookieIterator.hasNext()) {
            Cookie cookie = cookieIterator.next();
            response.addHeader("Set-Cookie", cookie.getHeaderValue());
        }
    }

    @Override
    public Iterator<String> iterator() {
        return this.cookies.keySet().iterator();
    }
}
