/*
 * Callback that receives the AdItem produced from an RTB result.
 */
package jp.tjkapp.adfurikunsdk;

interface RtbResultListener {
    void recieveRTBResult(AdItem adItem);
}
