package jp.tjkapp.adfurikunsdk;

/**
 * Stand-in for the ad SDK's interstitial, an ad service that is not rebuilt here: there is no ad
 * to show, so showing it closes it at once, through the SDK's close callback, which tells the
 * listener. With no ad there is nothing to open, stop or finish either.
 */
public final class AdfurikunIntersAd {
    public static AdStateListener intersListener;

    public static void show() {
        new IntersAdCallbackAdapter(new AdfurikunIntersAd()).onClose();
    }

    public static void adStopped(boolean stopped) {
    }

    public void handleAdOpen() {
    }

    public void finish() {
    }
}
