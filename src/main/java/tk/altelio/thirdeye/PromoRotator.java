/*
 * Runnable that shows the current promo image and reposts itself every rotateIntervalMs while the
 * activity's rotating flag is set. onStop clears that flag, which ends the chain of reposts.
 */
package tk.altelio.thirdeye;

import android.widget.ImageSwitcher;

class PromoRotator implements Runnable
{
	final PromoActivity activity;
	private final String promoName;
	private final ImageSwitcher imageSwitcher;

	PromoRotator(PromoActivity activity, String code, ImageSwitcher isPromo)
	{
		this.activity = activity;
		promoName = code;
		imageSwitcher = isPromo;
	}

	@Override
	public void run()
	{
		if (activity.rotating)
		{
			activity.imageIndex++;
			if (activity.imageIndex>1) activity.imageIndex = 1;
			String file = "promo_" + promoName + "_" + String.valueOf(activity.imageIndex);
			// getIdentifier returns 0 when no drawable with the built name exists.
			int imageId = activity.getResources().getIdentifier(file, "drawable", activity.getPackageName());
			imageSwitcher.setImageResource(imageId);
			activity.handler.postDelayed(this, activity.rotateIntervalMs);
		}
	}
}
