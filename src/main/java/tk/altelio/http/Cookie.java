package tk.altelio.http;

/**
 * A cookie to be sent back in a Set-Cookie header.
 */
public class Cookie {

    private final String name;
    private final String value;

    public Cookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Gives only name=value, with no attributes such as Path or Expires.
     */
    public String getHeaderValue() {
        return name + "=" + value;
    }
}
