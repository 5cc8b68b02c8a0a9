package tk.altelio.thirdeye;

import android.os.AsyncTask;

/**
 * Stops and restarts the stream on the UI thread with an 800 ms pause between; does nothing unless
 * the state is Started.
 */
class PowerToggleTask extends AsyncTask<Void, Void, Void>
{
	final MainActivity activity;

	PowerToggleTask(MainActivity activity)
	{
		this.activity = activity;
	}

	// Power toggle background operation.
	protected Void backgroundWork(Void... params)
	{
		// No background work needed.
		return null;
	}

	// Power toggle on UI thread.
	protected void cyclePower(Void result)
	{
		// Only if service active.
		if (activity.serviceState==StreamState.Started)
		{
			// Stop.
			activity.power(null);

			// Sleep a little bit of time.
			try
			{
				// This sleep runs on the UI thread, which stays blocked for 800 ms.
				Thread.sleep(800);
			}
			catch (InterruptedException ex)
			{
				// Ignore.
			}

			// Start.
			activity.power(null);
		}
	}

	// Background operation.
	@Override
	protected Void doInBackground(Void... params)
	{
		return backgroundWork(params);
	}

	// On return.
	@Override
	protected void onPostExecute(Void result)
	{
		cyclePower(result);
	}
}
