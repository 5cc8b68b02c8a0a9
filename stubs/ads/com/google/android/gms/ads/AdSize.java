// Stand-in for the ad service's ad sizes (the real ad SDK is not available here).
package com.google.android.gms.ads;

public final class AdSize
{
	/** The standard banner, 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp)
	{
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
