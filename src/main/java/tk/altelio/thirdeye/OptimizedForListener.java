/*
 * Saves the "optimized for" spinner position under OPTIMIZED_FOR as a decimal string: 0 for
 * Windows and 1 for Mac, in SettingsActivity's list order.
 */
package tk.altelio.thirdeye;

import android.view.View;
import android.widget.AdapterView;

import tk.altelio.ui.Prefs;

class OptimizedForListener implements AdapterView.OnItemSelectedListener
{
	final SettingsActivity activity;

	OptimizedForListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
	{
		// Save selected position.
		Prefs.savePreference(view.getContext(), "OPTIMIZED_FOR", String.valueOf(pos));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// Do nothing.
	}
}
