/*
 * Opens a server socket on the given port and publishes it through a shared AtomicReference. It
 * then blocks until a client connects and publishes that socket through a second reference. IO
 * errors end the task silently.
 */
package tk.altelio.thirdeye;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

class ServerSocketTask extends AsyncTask<Integer, Void, Void>
{
	final MainActivity activity;

	/**
	 * Both holders are kept weakly. If either has already been collected, get() returns null below
	 * and nothing is published.
	 */
	private WeakReference<AtomicReference<ServerSocket>> serverSocketRef;
	private WeakReference<AtomicReference<Socket>> clientSocketRef;

	// Constructor.
	public ServerSocketTask(MainActivity activity, AtomicReference<ServerSocket> serverSocket,
			AtomicReference<Socket> clientSocket)
	{
		this.activity = activity;
		serverSocketRef = new WeakReference<AtomicReference<ServerSocket>>(serverSocket);
		clientSocketRef = new WeakReference<AtomicReference<Socket>>(clientSocket);
	}

	// Open server socket on the given port and wait for a client.
	protected Void acceptConnection(Integer... ports)
	{
		// Request new socket.
		ServerSocket serverSocket = null;
		try
		{
			// Only ports[0] is used; a port that is already in use throws IOException, which the
			// catch below absorbs.
			serverSocket = new ServerSocket(ports[0].intValue());

			AtomicReference<ServerSocket> ssRef = null;
			AtomicReference<Socket> csRef = null;
			if (serverSocketRef!=null && clientSocketRef!=null)
			{
				ssRef = serverSocketRef.get();
				csRef = clientSocketRef.get();
				if (ssRef!=null && csRef!=null)
				{
					// The server socket is published before accept blocks, so another thread
					// holding the reference can close it; accept then throws and the task ends.
					ssRef.set(serverSocket);
					csRef.set(serverSocket.accept());
				}
			}
		}
		catch (IOException ex)
		{
			// Ignore.
		}

		// Return nothing.
		return null;
	}

	// Background operation.
	@Override
	protected Void doInBackground(Integer... params)
	{
		return acceptConnection(params);
	}
}
