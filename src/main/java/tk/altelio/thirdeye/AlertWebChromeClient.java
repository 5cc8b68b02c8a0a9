/*
 * Hides the web view that raised a JavaScript alert and asks the activity to show its ad, so the
 * alert acts as a signal rather than a dialog.
 */
package tk.altelio.thirdeye;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AlertWebChromeClient extends WebChromeClient
{
	final MainActivity activity;

	AlertWebChromeClient(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result)
	{
		// Hide help view.
		view.setVisibility(View.GONE);

		// Show ad view.
		activity.showAd();

		// Handle response.
		result.cancel();
		// The result is cancelled and true is returned, so WebView treats the alert as handled and
		// draws no dialog.
		return true;
	}
}
