/*
 * Watches page loads in an AdWebView. It passes URLs to the view's handleUrl, reports finished
 * loads to its listener and reports failures through setError. Each page start arms a ten-second
 * TimeoutTask that reads the loading flag, which onPageFinished clears.
 */
package jp.tjkapp.adfurikunsdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient.
 */
final class AdWebViewClient extends WebViewClient {
	/** AdWebView instance */
	final AdWebView adView;
	/** Whether a page is currently loading */
	boolean loading = true;
	private Handler handler;
	/**
	 * One task instance is reused, so removeCallbacks can cancel the timeout still pending from
	 * the previous page.
	 */
	private Runnable timeoutTask = new TimeoutTask(this);

	/**
	 * Constructor.
	 * @param adView AdWebView instance
	 */
	AdWebViewClient(AdWebView adView) {
		super();
		this.adView = adView;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Override
	// ///////////////////////////////////////////////////////////////////////////
	@Override
	public final void onLoadResource(final WebView view, final String url) {
		if (adView.config != null && adView.config.urlPrefixes != null) {
			for (int i = 0, l = adView.config.urlPrefixes.length; i < l; ++i) {
				// A resource matching any configured prefix goes to handleUrl; if that handles it,
				// default processing is skipped.
				if (url.startsWith(adView.config.urlPrefixes[i])) {
					if (adView.handleUrl(view, url, true)) {
						return;
					}
				}
			}
		}
		super.onLoadResource(view, url);
	}

    @Override
    public final void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
         // A finished about:blank page raises no onAdLoaded event.
         if (adView.listener != null && !"about:blank".equals(url)) {
        	adView.listener.onAdLoaded(adView);
         }
         loading = false;
    }

    @Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    	loading = true;
    	adView.handleUrl(view, url, true);

    	if (handler != null) handler.removeCallbacks(timeoutTask);
    	handler = new Handler();
    	handler.postDelayed(timeoutTask, 10000);  // 引数は移譲時間（ミリ秒）
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		adView.setError(1, errorCode);
		adView.loadUrlBlank(1);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!adView.handleUrl(view, url, false)) {
			// Returning true stops the WebView from loading the URL itself, so URLs that handleUrl
			// does not handle are loaded explicitly here.
			view.loadUrl(url);
		}
		return true;
	}
}
