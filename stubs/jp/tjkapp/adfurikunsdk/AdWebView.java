package jp.tjkapp.adfurikunsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.shared.util.SdkUtils;

/**
 * Stand-in for the ad SDK's banner WebView, which the vendored SDK does not hold. It shows an ad's
 * HTML; a link the user follows opens in the browser and counts as the ad being opened, and a
 * page error counts as a failed ad.
 */
public class AdWebView extends WebView {
    final AdEventListener2 listener;
    final AdLogger logger;
    final AdWebViewClient webViewClient;
    /** The network entry of the ad shown. */
    AdNetworkSetting config;
    private AdResult ad;
    private String adKey;
    private int errorKind;
    private int errorCode;

    public AdWebView(Context context, AdEventListener2 listener) {
        super(context);
        this.listener = listener;
        logger = AdLogger.getInstance(context);
        webViewClient = new AdWebViewClient(this);
        setWebViewClient(webViewClient);
        setWebChromeClient(new AdWebChromeClient(this));
        getSettings().setJavaScriptEnabled(true);
    }

    /** True when the URL was taken over: a followed http link opens in the browser. */
    final boolean handleUrl(WebView view, String url, boolean resource) {
        if (resource || ad == null || !(url.startsWith("http:") || url.startsWith("https:"))) {
            return false;
        }
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            logger.exception(AdLogTags.TAG, e);
        }
        if (listener != null) {
            listener.onAdOpened(this);
        }
        return true;
    }

    /** kind 1 is a page error with the WebView's code, or -6 when the page timed out. */
    final void setError(int kind, int code) {
        errorKind = kind;
        errorCode = code;
        logger.warn(AdLogTags.TAG, "ad page error " + kind + "/" + code);
        if (listener != null) {
            listener.onAdFailed(this);
        }
    }

    final void loadUrlBlank(int reason) {
        loadUrl("about:blank");
    }

    final void showResult(AdResult result) {
        setAd(result);
        loadDataWithBaseURL(SdkUtils.serverUrl(), result.content.html, "text/html", "UTF-8", null);
    }

    final void setAdKey(String key) {
        adKey = key;
    }

    final AdResult getAd() {
        return ad;
    }

    final void setAd(AdResult result) {
        ad = result;
        config = result == null ? null : result.setting;
    }

    /** The shown ad's setting id, sent with its impression beacon. */
    final String getBeaconInfo() {
        return ad == null || ad.content == null ? null : ad.content.settingId;
    }

    /** The shown ad's format: its banner kind. */
    final String getBeaconDetail() {
        return ad == null || ad.config == null ? null : String.valueOf(ad.config.bannerKind);
    }

    /** The network's own impression URL, when the content has one. */
    final String getBeaconExtra() {
        return ad == null || ad.content == null ? null : ad.content.imp_url;
    }

    final AdNetworkSetting getNetworkSetting() {
        return config;
    }

    /** The debug label stands out while the SDK uses its test endpoints. */
    final boolean isHighlighted() {
        return SdkUtils.isTestMode();
    }

    final void clear() {
        setAd(null);
        errorKind = 0;
        errorCode = 0;
        loadUrlBlank(0);
    }

    final void cleanUp() {
        clear();
        setWebChromeClient(null);
        adKey = null;
    }
}
