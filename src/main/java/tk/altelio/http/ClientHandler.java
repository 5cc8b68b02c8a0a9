/*
 * Serves one accepted connection as a runnable task. It builds an HttpSession over the socket's
 * streams and the client address, with a new temp-file manager from the server's factory. It then
 * runs requests until the socket is closed or an exception ends the loop. It then closes both
 * streams and the socket and unregisters the socket from the server.
 */
package tk.altelio.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

class ClientHandler implements Runnable {
    
    final ConnectionAcceptor acceptor;
    private final InputStream input;
    private final Socket socket;
    
    ClientHandler(ConnectionAcceptor acceptor, InputStream inputStream, Socket acceptSocket) {
        this.acceptor = acceptor;
        this.input = inputStream;
        this.socket = acceptSocket;
    }

    @Override
    public void run() {
        OutputStream outputStream = null;
        try {
            outputStream = this.socket.getOutputStream();
            TempFileManager tempFileManager = acceptor.server.tempFileManagerFactory.createTempFileManager();
            HttpSession session = new HttpSession(this.acceptor.server,tempFileManager, this.input, outputStream, this.socket.getInetAddress());
            // Each execute call handles one exchange on the same session, so the session and its
            // temp-file manager last as long as the connection does.
            while (!this.socket.isClosed()) {
                session.execute();
            }
        } catch (Exception e) {
            // A shutdown SocketException ends the session without logging.
            if (!(e instanceof SocketException && "NanoHttpd Shutdown".equals(e.getMessage()))) {
                e.printStackTrace();
            }
        } finally {
            // This cleanup runs on every exit path, including after an exception.
            HttpServer.closeQuietly(outputStream);
            HttpServer.closeQuietly(this.input);
            HttpServer.closeSocket(this.socket);
            this.acceptor.server.unregisterSocket(socket);
        }
    }

}
