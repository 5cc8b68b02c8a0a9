/*
 * Saves the audio spinner choice under AUDIO_STATUS: position 0 stores "false" and any other
 * position stores "true", which SettingsActivity maps back to a selection.
 */
package tk.altelio.thirdeye;

import android.view.View;
import android.widget.AdapterView;

import tk.altelio.ui.Prefs;

class AudioStatusListener implements AdapterView.OnItemSelectedListener
{
	final SettingsActivity activity;

	AudioStatusListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
	{
		// Save selected position.
		Prefs.savePreference(view.getContext(), "AUDIO_STATUS", pos==0? "false" : "true");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// Do nothing.
	}
}
