/*
 * Hides the given progress bar when the web view finishes loading a page; PromoActivity uses it
 * for the promo web page it loads.
 */
package tk.altelio.thirdeye;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

class PromoPageClient extends WebViewClient
{
	final PromoActivity activity;
	private final ProgressBar progressBar;

	PromoPageClient(PromoActivity activity, ProgressBar progressBar)
	{
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		progressBar.setVisibility(View.GONE);
	}
}
