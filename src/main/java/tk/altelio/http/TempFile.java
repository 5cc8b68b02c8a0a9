/*
 * A temporary file that reports its path and can delete itself.
 */
package tk.altelio.http;

public interface TempFile {
    void delete();

    String getPath();
}
