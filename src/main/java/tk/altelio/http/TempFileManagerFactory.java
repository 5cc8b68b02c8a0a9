/*
 * Creates TempFileManager instances, each owning one connection's temporary files.
 */
package tk.altelio.http;

public interface TempFileManagerFactory {
    TempFileManager createTempFileManager();
}
