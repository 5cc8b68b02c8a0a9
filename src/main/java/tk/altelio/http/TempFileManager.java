package tk.altelio.http;

import java.io.IOException;

/**
 * Temp files of one connection; clear() deletes them after each request.
 */
public interface TempFileManager {
    /**
     * HttpSession calls clear() after each response, so a file made here lasts one request.
     */
    TempFile createTempFile() throws IOException;

    void clear();
}
