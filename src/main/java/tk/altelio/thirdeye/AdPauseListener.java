package tk.altelio.thirdeye;

import com.google.android.gms.ads.AdListener;

/**
 * Listener that shows the interstitial only while streaming is stopped.
 */
class AdPauseListener extends AdListener
{
	final MainActivity activity;

	AdPauseListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAdLoaded()
	{
		// If the app is in stopped state...
		if (activity.serviceState==StreamState.Stopped)
		{
			activity.interstitialAd.show();
		}
	}

	@Override
	public void onAdFailedToLoad(int errno)
	{
		// Do nothing.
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
