package tk.altelio.thirdeye;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Process;

import java.io.OutputStream;
import java.net.Socket;

// Handles audio streaming on a separate thread.
class AudioStreamTask extends AsyncTask<Void, Void, Void>
{
	final MainActivity activity;

	AudioStreamTask(MainActivity activity)
	{
		this.activity = activity;
	}

	protected Void streamAudio(Void... params)
	{
		// Set thread priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Attempt audio streaming!
		boolean success = true;
		// Polls every 200 ms until recording starts; after that reads run back to back, since
		// read() blocks.
		int sleepTime = 200;
		boolean failed = false;
		byte[] buffer = null;
		while (success && !isCancelled())
		{
			// If stream socket is set...
			if (activity.streamSocketRef!=null)
			{
				// Is the socket available?
				Socket streamSocket = activity.streamSocketRef.get();
				if (streamSocket!=null)
				{
					// Is audiorecord initialized?
					if (activity.audioRecord==null)
					{
						// First time setup.
						int minBufferSize = AudioRecord.getMinBufferSize(activity.sampleRate,
								activity.channelConfig, activity.audioFormat);

						// Enforce a minimum buffer size.
						if (minBufferSize<8192) minBufferSize = 8192;

						// Audio buffer size is doubled for Windows.
						activity.audioBufferSize = minBufferSize *
								(activity.optimizeTarget==OptimizeTarget.Windows? 2 : 1);

						// Setup AudioRecord.
						activity.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
								activity.sampleRate, activity.channelConfig, activity.audioFormat,
								activity.audioBufferSize);

						// AudioRecord initialization failed?
						if (activity.audioRecord.getState()==AudioRecord.STATE_UNINITIALIZED)
						{
							// Yes.
							success = false;

							// Break loop.
							break;
						}

						// Start recording.
						activity.audioRecord.startRecording();

						// Reset sleep time and initialize buffer.
						sleepTime = 0;
						buffer = new byte[activity.audioBufferSize];
					}

					// Could we read new data?
					int newDataSize = activity.audioRecord.read(buffer, 0, buffer.length);
					if (newDataSize > 0)
					{
						// Yes. Let's send it!
						try
						{
							OutputStream os = streamSocket.getOutputStream();
							os.write(buffer, 0, newDataSize);
							os.flush();
						}
						catch (Exception ex)
						{
							// Socket gone, give up.
							success = false;
							// Only a write failure sets audioCancelled; FrameSendTask reacts to it
							// by restarting the stream.
							failed = true;
						}
					}
				}
			}
			else
			{
				// Socket not ready.
				success = false;
			}

			// If despite everything we are continuing...
			if (success && sleepTime>0)
			{
				// Sleep a little bit.
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException ex)
				{
					// Ignore.
				}
			}
		}

		// If audio record is instantiated...
		if (activity.audioRecord!=null)
		{
			// Stop and release AudioRecord.
			if (activity.audioRecord.getRecordingState()!=AudioRecord.RECORDSTATE_STOPPED)
				activity.audioRecord.stop();
			// The recorder is always released and cleared on exit, so the next run sets it up
			// again.
			activity.audioRecord.release();
			activity.audioRecord = null;
		}

		// If failed...
		if (failed)
		{
			// Set flag.
			activity.audioCancelled = true;
		}

		// Done, return nothing.
		return null;
	}

	// Background operation.
	@Override
	protected Void doInBackground(Void... params)
	{
		return streamAudio(params);
	}
}
