package tk.altelio.http;

/**
 * Response statuses with their code and reason phrase.
 */
public enum Status {
    OK(200, "OK"),
    BAD_REQUEST(400, "Bad Request"),
    INTERNAL_ERROR(500, "Internal Server Error");

    /**
     * The status line is written as "HTTP/1.1 <code> <reason>", e.g. "HTTP/1.1 400 Bad Request".
     */
    final int code;
    final String reason;

    Status(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
