/*
 * Forwards WebView browser events to the owning AdWebView. Window closes become onAdClosed
 * callbacks, JavaScript console output goes to the view's logger, and popup windows are served by
 * a fresh JavaScript-enabled WebView that shares the ad's WebViewClient.
 */
package jp.tjkapp.adfurikunsdk;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebChromeClient.
 */
final class AdWebChromeClient extends WebChromeClient {
	/** AdWebView instance */
	private AdWebView adView;

	/**
	 * Constructor.
	 * @param adView AdWebView instance
	 */
	AdWebChromeClient(AdWebView adView) {
		super();
		this.adView = adView;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Override
	// ///////////////////////////////////////////////////////////////////////////
	@Override
	public final void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // The listener is optional; without one, the close is ignored.
        if (adView.listener != null) {
        	adView.listener.onAdClosed(adView);
        }
	}

	@Override
	public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
		adView.logger.log(AdLogTags.CONSOLE, "[ConsoleMessage]");
		adView.logger.log(AdLogTags.CONSOLE, " ---- "+ message);
		adView.logger.log(AdLogTags.CONSOLE, " ---- From line "+ lineNumber +" of "+ sourceID);
	}

	@Override
	public final boolean onConsoleMessage(ConsoleMessage cm) {
		onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
		// Returning true marks the message as handled after it is logged through the
		// three-argument overload.
		return true;
	}

	@Override
	public final boolean onCreateWindow(final WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		WebView newWebView = new WebView(adView.getContext());
		WebSettings webSettings = newWebView.getSettings();
		if (webSettings != null) {
			webSettings.setJavaScriptEnabled(true);
		}
		// Sharing the ad's client sends popup page loads through the same handleUrl checks and
		// load timeout.
		newWebView.setWebViewClient(adView.webViewClient);

		WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
		transport.setWebView(newWebView);
		// The new view must be set on the transport and the message sent, or the requested window
		// never opens.
		resultMsg.sendToTarget();

		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
}
