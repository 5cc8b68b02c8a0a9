package tk.altelio.http;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * A small HTTP/1.1 server: a daemon thread accepts connections and each one gets a thread that
 * answers its requests through serve().
 */
public abstract class HttpServer {

    private final int port;
    ServerSocket serverSocket;
    final AsyncRunner asyncRunner = new ThreadAsyncRunner();
    final TempFileManagerFactory tempFileManagerFactory = new DefaultTempFileManagerFactory(this);
    /**
     * Guarded by this server's lock: registerSocket, unregisterSocket and stop() all hold it.
     */
    private final Set<Socket> openSockets = new HashSet<Socket>();
    private Thread acceptorThread;

    public HttpServer(int port) {
        this.port = port;
    }

    public abstract Response serve(Session session);

    /**
     * Throws when the port is taken.
     */
    public void start() throws IOException {
        // Bound here on the caller's thread, so a taken port throws from start() itself.
        serverSocket = new ServerSocket(port);
        acceptorThread = new Thread(new ConnectionAcceptor(this));
        // A daemon thread, so a running acceptor does not keep the JVM alive.
        acceptorThread.setDaemon(true);
        acceptorThread.setName("NanoHttpd Main Listener");
        acceptorThread.start();
    }

    /**
     * Frees the port, closes every open connection and waits for the acceptor to end.
     */
    public void stop() {
        // Closing the server socket first makes any blocked accept() throw, and frees the port.
        closeQuietly(serverSocket);
        synchronized (this) {
            for (Socket socket : openSockets) {
                closeSocket(socket);
            }
            openSockets.clear();
        }
        try {
            // Waits with no timeout; an interrupt ends the wait early and is swallowed.
            acceptorThread.join();
        } catch (InterruptedException ignored) {
        }
    }

    public boolean isRunning() {
        // The null check comes first: before start() the acceptor thread is null as well.
        return serverSocket != null && !serverSocket.isClosed() && acceptorThread.isAlive();
    }

    synchronized void registerSocket(Socket socket) {
        openSockets.add(socket);
    }

    synchronized void unregisterSocket(Socket socket) {
        openSockets.remove(socket);
    }

    static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    static void closeSocket(Socket socket) {
        // Closes quietly; any IOException from close is dropped.
        closeQuietly(socket);
    }
}
