/*
 * Wraps a file created in the given directory with the prefix NanoHTTPD-, which is opened for
 * writing as soon as it is constructed. delete closes that stream before removing the file.
 */
package tk.altelio.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DiskTempFile implements TempFile {

    private File tempFile;
    private OutputStream outputStream;

    public DiskTempFile(String path) throws IOException {
        tempFile = File.createTempFile("NanoHTTPD-", "", new File(path));
        outputStream = new FileOutputStream(tempFile);
    }

    @Override
    public void delete() {
        HttpServer.closeQuietly(outputStream);
        tempFile.delete();
    }

    @Override
    public String getPath() {
        return tempFile.getAbsolutePath();
    }

}
