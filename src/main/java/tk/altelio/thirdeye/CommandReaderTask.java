package tk.altelio.thirdeye;

import android.os.AsyncTask;
import android.os.Process;

import java.io.InputStream;
import java.net.Socket;

/**
 * Polls the HTTP socket every 200 ms for a command, returns the first one it reads, and ends on a
 * read error, at the end of the stream or when no socket is set.
 */
class CommandReaderTask extends AsyncTask<Void, Void, String>
{
	final MainActivity activity;

	CommandReaderTask(MainActivity activity)
	{
		this.activity = activity;
	}

	// Read commands from app, if available.
	protected String readCommand(Void... params)
	{
		// Set thread priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

		boolean success = true;
		while (success && !isCancelled())
		{
			// If socket is set...
			if (activity.httpSocketRef!=null)
			{
				// Is the socket available?
				Socket clientSocket = activity.httpSocketRef.get();
				if (clientSocket!=null)
				{
					// Reads at most 64 bytes at once; unused zero bytes are removed by trim().
					byte[] data = new byte[64];
					String command = null;

					// Attempt read.
					try
					{
						InputStream is = clientSocket.getInputStream();
						// A single read may hold only part of a command, or more than one.
						if (is.read(data) < 0) success = false;
						command = (new String(data, "UTF-8")).trim();
					}
					catch (Exception ex)
					{
						// Failed.
						success = false;
					}

					// If command is available...
					if (command!=null && !command.equalsIgnoreCase(""))
					{
						// Command received.
						return (command);
					}
				}
			}
			else
			{
				// Socket not ready.
				success = false;
			}

			// If despite everything we are continuing...
			if (success)
			{
				// Sleep a little bit.
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException ex)
				{
					// Ignore.
				}
			}
		}

		// Command not received, give up.
		return (null);
	}

	// Handle command.
	protected void handleCommand(String command)
	{
		// If command is not ready...
		if (command==null) return;

		// Change camera?
		boolean restartVideo = true;
		if (command.equalsIgnoreCase("CHANGE_CAM"))
		{
			// Get next camera index.
			int nextId = activity.cameraId + 1;
			// Wraps around: with cameraCount 2, index 1 moves to 0.
			if (nextId==activity.cameraCount) nextId = 0;
			activity.setCameraIndex(nextId);
		}
		else if (command.equalsIgnoreCase("ROTATE_LEFT"))
		{
			activity.rotateLeft();
		}
		else if (command.equalsIgnoreCase("ROTATE_RIGHT"))
		{
			activity.rotateRight();
		}

		// Restart video if we have to.
		if (restartVideo)
		{
			// Runs on the UI thread from onPostExecute. Each task handles one command.
			activity.startVideo();
		}
	}

	// Background operation.
	@Override
	protected String doInBackground(Void... params)
	{
		return readCommand(params);
	}

	// On return.
	@Override
	protected void onPostExecute(String result)
	{
		handleCommand(result);
	}
}
