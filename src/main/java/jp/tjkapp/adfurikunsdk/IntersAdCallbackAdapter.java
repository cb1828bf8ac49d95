package jp.tjkapp.adfurikunsdk;

/**
 * Adapter between {@link AdEventListener} and {@link AdfurikunIntersAd}
 */
final class IntersAdCallbackAdapter implements AdEventListener {

    /** container of an interstitial ad **/
    private AdfurikunIntersAd ad;

    /**
     * Constructor.
     * @param ad a container of an interstitial ad
     */
    IntersAdCallbackAdapter(AdfurikunIntersAd ad) {
        super();
        this.ad = ad;
    }

    @Override
    public final void onOpen() {
        ad.handleAdOpen();
    }

    @Override
    public final void onClose() {
        // The static listener may be null. It is told of the close before the ad is stopped and
        // the container finished.
        if (AdfurikunIntersAd.intersListener != null) {
            AdfurikunIntersAd.intersListener.onClosed();
        }
        AdfurikunIntersAd.adStopped(false);
        ad.finish();
    }
}
