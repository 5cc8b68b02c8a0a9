/*
 * Saves the video quality spinner position under VIDEO_QUALITY as a decimal string from 0 to 3,
 * which SettingsActivity parses back with Integer.valueOf.
 */
package tk.altelio.thirdeye;

import android.view.View;
import android.widget.AdapterView;

import tk.altelio.ui.Prefs;

class VideoQualityListener implements AdapterView.OnItemSelectedListener
{
	final SettingsActivity activity;

	VideoQualityListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
	{
		// Save selected position.
		Prefs.savePreference(view.getContext(), "VIDEO_QUALITY", String.valueOf(pos));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// Do nothing.
	}
}
