/*
 * Applies the camera chosen in the main spinner. While streaming is Started, the choice goes
 * through setCameraIndex; otherwise only cameraId is updated.
 */
package tk.altelio.thirdeye;

import android.view.View;
import android.widget.AdapterView;

class MainSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final MainActivity activity;

	MainSpinnerListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// If service is active...
		if (activity.serviceState==StreamState.Started)
		{
			// Set index.
			activity.setCameraIndex(position);
		}
		else
		{
			// No camera call is made here, but later readers of cameraId see this value, as
			// CommandReaderTask does when it cycles cameras.
			activity.cameraId = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// Do nothing.
	}
}
