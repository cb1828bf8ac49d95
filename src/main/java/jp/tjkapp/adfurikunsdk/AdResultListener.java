/*
 * Callback that receives the AdItem produced by a load request.
 */
package jp.tjkapp.adfurikunsdk;

interface AdResultListener {
    void onResult(AdItem adItem);
}
