/*
 * Creates temp files on disk in the java.io.tmpdir directory and records each one. clear deletes
 * them all in one call.
 */
package tk.altelio.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefaultTempFileManager implements TempFileManager {

    private final String tempDir;

    private final List<TempFile> tempFiles;

    public DefaultTempFileManager() {
        tempDir = System.getProperty("java.io.tmpdir");
        tempFiles = new ArrayList<TempFile>();
    }

    @Override
    public TempFile createTempFile() throws IOException {
        DiskTempFile tempFile = new DiskTempFile(tempDir);
        tempFiles.add(tempFile);
        return tempFile;
    }

    @Override
    public void clear() {
        for (TempFile file : tempFiles) {
            try {
                // A failing delete is ignored so the remaining files are still tried. The list is
                // emptied afterward even if some deletes failed.
                file.delete();
            } catch (Exception ignored) {
            }
        }
        tempFiles.clear();
    }

}
