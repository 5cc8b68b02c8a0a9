package tk.altelio.http;

/**
 * One HTTP request as the server's serve() sees it.
 */
public interface Session {
    /**
     * In HttpSession this is the decoded path without the query, e.g. "/" for "/?x=1".
     */
    String getUri();
}
