/*
 * Any camera error, whatever its code, starts a PowerToggleTask on the thread pool, which stops
 * and restarts streaming only while it is Started.
 */
package tk.altelio.thirdeye;

import android.hardware.Camera;
import android.os.AsyncTask;

class CameraErrorCallback implements Camera.ErrorCallback
{
	final MainActivity activity;

	CameraErrorCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onError(int error, Camera camera)
	{
		// Attempt power toggle.
		PowerToggleTask task = new PowerToggleTask(activity);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
