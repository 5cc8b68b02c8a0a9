/*
 * Settings screen with three spinners: video quality, audio on or off, and target platform.
 * onCreate builds each spinner's labels as "<setting> : <value>" from string resources. It selects
 * the entry matching the stored preference, then attaches a listener that writes later choices
 * back through Prefs. VIDEO_QUALITY and OPTIMIZED_FOR hold list positions as strings, and
 * AUDIO_STATUS holds "true" or "false".
 */
package tk.altelio.thirdeye;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tk.altelio.ui.Prefs;

public class SettingsActivity extends Activity
{
	/** Called when a button is clicked on the page. */
	public void back(View v)
	{
		// Return to main activity.
		finish();
	}

	/** Called when this activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Create, set layout, and show activity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Video quality.
		Spinner qualitySpinner = (Spinner)findViewById(R.id.videoQualitySpinner);
		// List order defines the stored value: positions 0 to 3 follow the hd, normal, smooth and
		// fast resources.
		List<String> videoQuality = new ArrayList<String>();
		videoQuality.add(String.format(Locale.US, "%s : %s",
				getResources().getString(R.string.video_quality),
				getResources().getString(R.string.hd)));
		videoQuality.add(String.format(Locale.US, "%s : %s",
				getResources().getString(R.string.video_quality),
				getResources().getString(R.string.normal)));
		videoQuality.add(String.format(Locale.US, "%s : %s",
				getResources().getString(R.string.video_quality),
				getResources().getString(R.string.smooth)));
		videoQuality.add(String.format(Locale.US, "%s : %s",
				getResources().getString(R.string.video_quality),
				getResources().getString(R.string.fast)));
		ArrayAdapter<String> qualityDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, videoQuality);
		qualityDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		qualitySpinner.setAdapter(qualityDataAdapter);
		// Integer.valueOf throws NumberFormatException if the stored string is not a decimal
		// number, and the result must be a valid position from 0 to 3.
		qualitySpinner.setSelection(Integer.valueOf(Prefs.getPreference(this, "VIDEO_QUALITY")));
		qualitySpinner.setOnItemSelectedListener(new VideoQualityListener(this));

		// Audio status.
		Spinner audioSpinner = (Spinner)findViewById(R.id.audioStatusSpinner);
		// Disabled is index 0 and enabled is index 1, matching AudioStatusListener, which stores
		// "false" for position 0 and "true" otherwise.
		List<String> audioStatus = new ArrayList<String>();
		audioStatus.add(String.format(Locale.US, "%s : %s",
				getResources().getString(R.string.audio),
				getResources().getString(R.string.disabled)));
		audioStatus.add(String.format(Locale.US, "%s : %s",
				getResources().getString(R.string.audio),
				getResources().getString(R.string.enabled)));
		ArrayAdapter<String> audioDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, audioStatus);
		audioDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		audioSpinner.setAdapter(audioDataAdapter);
		// Boolean.valueOf returns true only for "true", ignoring case, so a missing or unexpected
		// value selects Disabled.
		audioSpinner.setSelection(Boolean.valueOf(Prefs.getPreference(this, "AUDIO_STATUS")).booleanValue() ? 1 : 0);
		audioSpinner.setOnItemSelectedListener(new AudioStatusListener(this));

		// Optimized for.
		Spinner optSpinner = (Spinner)findViewById(R.id.optimizedSpinner);
		// The platform names are literals, not resources; index 0 is Windows and 1 is Mac, the
		// same order as the OptimizeTarget constants.
		List<String> optimizedFor = new ArrayList<String>();
		optimizedFor.add(String.format(Locale.US, "%s : %s",
				getResources().getString(R.string.optimized_for),
				"Windows"));
		optimizedFor.add(String.format(Locale.US, "%s : %s",
				getResources().getString(R.string.optimized_for),
				"Mac"));
		ArrayAdapter<String> optDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, optimizedFor);
		optDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		optSpinner.setAdapter(optDataAdapter);
		// Same parsing rule as VIDEO_QUALITY, except that the valid positions here are 0 and 1.
		optSpinner.setSelection(Integer.valueOf(Prefs.getPreference(this, "OPTIMIZED_FOR")));
		optSpinner.setOnItemSelectedListener(new OptimizedForListener(this));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
