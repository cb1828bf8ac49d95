/*
 * Requests an ad for bid parameters, reporting the outcome to an AdResultListener.
 */
package jp.tjkapp.adfurikunsdk;

interface AdLoader {
    void loadAd(BidRequestParams bidRequestParams, AdResultListener adResultListener);
}
