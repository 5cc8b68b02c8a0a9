/*
 * On every global layout pass, sets the camera spinner's height to the power button's current
 * height so both controls match. The cast assumes the spinner's parent is a LinearLayout.
 */
package tk.altelio.thirdeye;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class LayoutHeightSyncListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final MainActivity activity;

	LayoutHeightSyncListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout()
	{
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)activity.cameraSpinner.getLayoutParams();
		layoutParams.height = activity.powerButton.getHeight();
		activity.cameraSpinner.setLayoutParams(layoutParams);
	}
}
