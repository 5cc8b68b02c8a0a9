package tk.altelio.thirdeye;

import android.os.AsyncTask;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Compresses one preview frame and writes it to the HTTP client, then returns the buffer to the
 * camera and re-enables frame capture.
 */
class FrameSendTask extends AsyncTask<Integer, Void, Boolean>
{
	final MainActivity activity;

	private byte[] frameData;

	public FrameSendTask(MainActivity activity, byte[] data)
	{
		this.activity = activity;

		// Save frame data.
		frameData = data;

		// Set flag to false.
		activity.serviceActive = false;
	}

	// Compress and send frame.
	protected Boolean sendFrame(Integer... dims)
	{
		// Set thread priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

		// If preview data is available.
		if (frameData!=null && activity.httpSocketRef!=null)
		{
			Socket clientSocket = activity.httpSocketRef.get();
			if (clientSocket!=null)
			{
				// Compress frame data.
				ByteArrayOutputStream compressedData =
						activity.compressFrame(frameData, dims[0].intValue(), dims[1].intValue());

				// Send data to client.
				try
				{
					// Append the frame trailer.
					DataOutputStream dos = new DataOutputStream(compressedData);
					// The "LEI" marker is added after the image bytes, as a trailer, before the
					// array is taken.
					dos.writeBytes("LEI");

					// Save image bytes and close stream.
					byte[] imgData = compressedData.toByteArray();
					dos.close();
					compressedData.close();

					// Handle send socket unavailable errors.
					if (activity.httpSocketRef!=null)
					{
						// Retrieve send socket.
						clientSocket = activity.httpSocketRef.get();

						// Check availability again.
						if (clientSocket!=null)
						{
							// Open output stream on this socket.
							OutputStream output = clientSocket.getOutputStream();

							// Let's write data
							output.write(imgData);
							output.flush();
						}
					}
				}
				catch (Exception ex)
				{
					// No data could be sent to the client,
					// so the service will be restarted.
					return false;
				}
			}
		}

		// At this point we have sent the frame.
		// Sleep for a little bit of time.
		try
		{
			// A zero sleep only gives other threads a chance to run.
			Thread.sleep(0);
		}
		catch (InterruptedException ex)
		{
			// Ignore.
		}

		// Return successfully.
		return true;
	}

	// Handle the send result.
	protected void handleSendResult(Boolean result)
	{
		// If either the video or the audio has failed...
		if (!result || activity.audioCancelled)
		{
			// Get service status.
			if (activity.serviceState==StreamState.Started)
			{
				// Stop audio and video stream.
				activity.stopAudio();
				activity.stopVideo();

				// Have we already provided all the required details?
				if (activity.canStartWiFi())
				{
					// Sleep a bit before reconnecting.
					try
					{
						// This sleep runs on the UI thread.
						Thread.sleep(800);
					}
					catch (InterruptedException ex)
					{
						// Ignore.
					}

					// If yes, restart.
					activity.startAudio();
					activity.startVideo();
				}
				else
				{
					// If not, stop the service.
					// Stop.
					activity.power(null);
				}
			}
		}

		// Return the buffer to the camera.
		if (activity.camera!=null)
			activity.camera.addCallbackBuffer(frameData);

		// Set flag.
		activity.serviceActive = true;
	}

	// Background operation.
	@Override
	protected Boolean doInBackground(Integer... params)
	{
		return sendFrame(params);
	}

	// On return.
	@Override
	protected void onPostExecute(Boolean result)
	{
		handleSendResult(result);
	}
}
