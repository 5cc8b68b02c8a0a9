/*
 * Handles each camera preview frame. While serviceActive is false, the buffer goes straight back
 * to the camera and the frame is dropped. Otherwise the preview size is read, and the frame is
 * handed with its width and height to a FrameSendTask on the thread pool.
 */
package tk.altelio.thirdeye;

import android.hardware.Camera;
import android.os.AsyncTask;

class PreviewFrameCallback implements Camera.PreviewCallback
{
	final MainActivity activity;

	PreviewFrameCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// FrameSendTask clears this flag in its constructor and sets it again after sending, so
		// frames that arrive during a send are dropped here.
		if (!activity.serviceActive)
		{
			try
			{
				// Return buffer.
				camera.addCallbackBuffer(data);
			}
			catch (Exception ex)
			{
				// Ignore.
			}

			// Return now.
			return;
		}

		// Get camera preview sizes.
		Camera.Size size;
		try
		{
			size = camera.getParameters().getPreviewSize();
		}
		catch (Exception ex)
		{
			// No camera.
			return;
		}

		// Compress and send frame.
		Integer[] dims = new Integer[] {size.width, size.height};
		FrameSendTask fst = new FrameSendTask(activity, data);
		fst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dims);
	}
}
