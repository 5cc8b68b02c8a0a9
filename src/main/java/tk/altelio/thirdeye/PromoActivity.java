package tk.altelio.thirdeye;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Locale;

/**
 * Promo screen for one product code taken from the "code" extra; it builds resource names from
 * that code at run time, so matching string and drawable resources must exist.
 */
public class PromoActivity extends Activity implements ViewSwitcher.ViewFactory
{
	/**
	 * One-based index of the promo image in view; the first image resource is "promo_<code>_1".
	 */
	int imageIndex = 1;
	int rotateIntervalMs = 2000;
	/**
	 * Cleared in onStop so the rotator stops posting itself once the activity is no longer
	 * visible.
	 */
	boolean rotating = true;
	Handler handler;

	/** Called when a button is clicked on the page. */
	public void back(View v)
	{
		// Return to main activity.
		finish();
	}

	/** Called when a button is clicked on the page. */
	public void download(View v)
	{
		// Retrieve the code for this promo.
		Bundle b = getIntent().getExtras();
		// getExtras() returns null when the intent carries no extras, so this activity must always
		// be started with at least one extra.
		String code = b.getString("code");

		// If it is null...
		if (code == null)
		{
			// Assume it's ThirdEye.
			code = "ThirdEye".toLowerCase(Locale.US);
		}

		// Look up download link.
		String tag = code;
		// Only the exact default locale "zh_CN" picks the "_cn" link; every other locale gets
		// "_gpfree". For example, code "foo" gives tag "foo_cn_url" or "foo_gpfree_url".
		if (Locale.getDefault().toString().equalsIgnoreCase("zh_CN")) tag += "_cn";
		else tag += "_gpfree";
		tag += "_url";
		// getIdentifier returns 0 when no such string exists, and getString(0) then throws, so
		// each code needs both url strings.
		int urlId = getResources().getIdentifier(tag, "string", getPackageName());
		Uri marketUri = Uri.parse(getResources().getString(urlId));

		// Show download page.
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
		startActivity(intent);
		// The promo is closed once the link is opened, so returning from the link goes back past
		// this screen.
		finish();
	}

	/**
	 * Factory for the ImageSwitcher's child views; the switcher calls it for each view it holds
	 * and fades between them.
	 */
	@Override
	public View makeView()
	{
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return iv;
	}

	/** Called when this activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Create and show activity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promo);

		// Retrieve the code for this promo.
		Bundle b = getIntent().getExtras();
		// Same null-extras rule as in download(): the intent must carry extras.
		String code = b.getString("code");

		// Display promo name.
		String tag = code;
		// A missing code falls back to the lowercase "thirdeye" resource names, matching
		// download().
		if (code == null) tag = "ThirdEye".toLowerCase(Locale.US);
		tag += "_promo_name";
		// The name string "<code>_promo_name" must exist, or setText receives id 0.
		int nameId = getResources().getIdentifier(tag, "string", getPackageName());
		TextView tvPromoName = (TextView) findViewById(R.id.promoTitle);
		tvPromoName.setText(nameId);

		// If the code is null...
		if (code == null)
		{
			// Assume ThirdEye promo.
			ProgressBar pb = (ProgressBar)findViewById(R.id.promoProgress);
			pb.setVisibility(View.VISIBLE);
			// Without a code, the web page "thirdeye.html" under promo_url is shown instead of the
			// image switcher.
			String url = getResources().getString(R.string.promo_url) + "ThirdEye".toLowerCase(Locale.US) + ".html";
			WebView wv = (WebView)findViewById(R.id.promoPage);
			wv.loadUrl(url);
			// The client hides the progress bar when the page finishes loading.
			wv.setWebViewClient(new PromoPageClient(this, pb));
			wv.setVisibility(View.VISIBLE);
		}
		else
		{
			// Get the first promo image for this code.
			String file = "promo_" + code + "_" + String.valueOf(imageIndex);
			// Drawables must be named "promo_<code>_<n>" with n starting at imageIndex.
			int imageId = getResources().getIdentifier(file, "drawable", getPackageName());

			// Setup image switcher.
			ImageSwitcher isPromo = (ImageSwitcher) findViewById(R.id.promoImage);
			isPromo.setOutAnimation(this, R.anim.fadeout);
			isPromo.setInAnimation(this, R.anim.fadein);
			// The factory must be set before setImageResource, because the switcher needs its
			// views to exist first.
			isPromo.setFactory(this);
			isPromo.setImageResource(imageId);
			isPromo.setVisibility(View.VISIBLE);

			// Rotate images.
			handler = new Handler();
			PromoRotator pr = new PromoRotator(this, code, isPromo);
			// The first rotation runs after rotateIntervalMs, which is 2000 ms; after that the
			// rotator posts itself again.
			handler.postDelayed(pr, rotateIntervalMs);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		rotating = false;
	}
}
