/*
 * Returns a new, separate DefaultTempFileManager on every call, so each connection handled by
 * ClientHandler tracks its own temp files.
 */
package tk.altelio.http;

class DefaultTempFileManagerFactory implements TempFileManagerFactory {
    
    final HttpServer server;
    
    DefaultTempFileManagerFactory(HttpServer server) {
        this.server = server;
    }

    @Override
    public TempFileManager createTempFileManager() {
        return new DefaultTempFileManager();
    }

}
