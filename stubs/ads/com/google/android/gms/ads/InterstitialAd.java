// Stand-in for the ad service's interstitial (the real ad SDK is not available here): a plain
// full-screen panel reading "Ad" that a tap closes; every load is reported as loaded.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd
{
	private final Context context;
	private AdListener adListener;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/** Reports a load to the listener once this call has returned, on the main thread. */
	public void loadAd(AdRequest request)
	{
		AdListener.postLoaded(adListener);
	}

	/** Shows the ad full screen until it is tapped. */
	public void show()
	{
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView panel = new TextView(context);
		panel.setText("Ad");
		panel.setTextSize(48);
		panel.setGravity(Gravity.CENTER);
		panel.setTextColor(Color.BLACK);
		panel.setBackgroundColor(Color.rgb(255, 224, 130));
		panel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Closing here never calls onAdClosed, which the SDK calls when an interstitial
				// closes.
				dialog.dismiss();
			}
		});
		dialog.setContentView(panel);
		dialog.show();
	}
}
