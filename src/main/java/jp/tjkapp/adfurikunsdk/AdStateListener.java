/*
 * Callback set for an ad's load, show, close, failure and click events.
 */
package jp.tjkapp.adfurikunsdk;

public interface AdStateListener {

    void onLoaded();

    void onShown();

    void onClosed();

    void onFailed();

    void onClicked();
}
