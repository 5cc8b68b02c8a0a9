// Stand-in for the ad service's listener (the real ad SDK is not available here).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the ad's events: onAdLoaded when an ad has loaded, onAdFailedToLoad when a load failed.
 */
public abstract class AdListener
{
	public void onAdLoaded() {}

	public void onAdClosed() {}

	public void onAdLeftApplication() {}

	public void onAdOpened() {}

	public void onAdFailedToLoad(int errorCode) {}

	/** Tells the listener, if any, that its ad loaded, once the caller has returned. */
	static void postLoaded(final AdListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}
}
