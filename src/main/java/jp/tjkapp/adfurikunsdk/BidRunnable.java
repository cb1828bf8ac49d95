/*
 * Wraps one bidder and its request so RtbThreadStarter can run loadAd on a separate thread; the
 * starter argument is accepted but not kept.
 */
package jp.tjkapp.adfurikunsdk;

final class BidRunnable implements Runnable {

    private AdLoader bidder;
    private BidRequestParams request;
    private AdResultListener listener;

    /**
     * Constructor.
     */
    BidRunnable(RtbThreadStarter starter, AdLoader bidder, BidRequestParams request, AdResultListener listener) {
        this.bidder = bidder;
        this.request = request;
        this.listener = listener;
    }

    /**
     * RTB-Process.
     */
    @Override
    public final void run() {
        this.bidder.loadAd(this.request, this.listener);
    }

}
