// Stand-in for the ad service's banner view (the real ad SDK is not available here): a plain
// strip reading "Ad" that reports every load as loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdSize adSize = AdSize.BANNER;
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(255, 224, 130));
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(20 * context.getResources().getDisplayMetrics().density);
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/** Reports a load to the listener once this call has returned, on the main thread. */
	public void loadAd(AdRequest request)
	{
		// Every load succeeds here; the SDK fetches over the network and may report a failure.
		AdListener.postLoaded(adListener);
	}

	public void destroy() {}

	public void pause() {}

	public void resume() {}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.widthDp * density), (int) (adSize.heightDp * density));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawText("Ad", getWidth() / 2f, (getHeight() + paint.getTextSize()) / 2f, paint);
	}
}
