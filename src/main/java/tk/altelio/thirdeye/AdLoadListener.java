package tk.altelio.thirdeye;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Shows the ad once it loads, unless the help view or the overlay button is on screen.
 */
class AdLoadListener extends AdListener
{
	final MainActivity activity;

	AdLoadListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAdLoaded()
	{
		// Update flag.
		activity.adVisible = true;

		// If neither the help nor the on button is visible...
		if (activity.helpView.getVisibility()==View.GONE &&
				activity.overlayButton.getVisibility()==View.GONE)
		{
			// Show the ad.
			activity.adView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAdFailedToLoad(int errno)
	{
		// Increment load fail count.
		activity.adLoadFailures++;

		// If the retry limit has not been exceeded...
		if (activity.adLoadFailures<=5)
		{
			// Try another request.
			activity.adView.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	public void onAdClosed()
	{
		// Do nothing.
	}

	@Override
	public void onAdLeftApplication()
	{
		// Do nothing.
	}

	@Override
	public void onAdOpened()
	{
		// Do nothing.
	}
}
