package jp.tjkapp.adfurikunsdk;

/**
 * onAdLoaded fires on every finished page, and onAdClosed fires when the page closes its window.
 */
public interface AdEventListener2 {
    /**
     * AdWebView was displayed
     * @param adView a {@link AdWebView} which invoked this method
     */
	void onAdOpened(AdWebView adView);
    /**
     * AdWebView was erased
     * @param adView a {@link AdWebView} which invoked this method
     */
    void onAdClosed(AdWebView adView);
	/**
	 * Failed to load ad
	 * @param adView a {@link AdWebView} which invoked this method
	 */
	void onAdFailed(AdWebView adView);
	/**
	 * Ad  loading was succeeded
	 * @param adView a {@link AdWebView} which invoked this method
	 */
	void onAdLoaded(AdWebView adView);
}
