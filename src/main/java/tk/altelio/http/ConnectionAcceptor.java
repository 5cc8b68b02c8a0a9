/*
 * Accepts connections on the server's socket in a loop. Each socket is registered with the server,
 * given a five-second read timeout and handed to the server's AsyncRunner as a ClientHandler.
 */
package tk.altelio.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class ConnectionAcceptor implements Runnable {

    final HttpServer server;
    
    ConnectionAcceptor(HttpServer server) {
        this.server = server;
    }
    
    @Override
    public void run() {
        // An IOException from accept or setup is swallowed. The loop keeps going until the server
        // socket is closed.
        do {
            try {
                Socket finalAccept = this.server.serverSocket.accept();
                this.server.registerSocket(finalAccept);
                finalAccept.setSoTimeout(5000);
                InputStream inputStream = finalAccept.getInputStream();
                this.server.asyncRunner.exec(new ClientHandler(this,inputStream, finalAccept));
            } catch (IOException e) {                         
            } 
        }
        while (!server.serverSocket.isClosed());
    }

}
