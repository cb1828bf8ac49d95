/*
 * Starts a new thread for each startBidding call to run one BidRunnable; mThread keeps only the
 * latest thread and is never joined.
 */
package jp.tjkapp.adfurikunsdk;

import android.util.Log;

final class RtbThreadStarter {

    private Thread mThread = null;

    public final void startBidding(AdLoader bidder, BidRequestParams requestParams, AdResultListener listener) {
        Log.d("ThreadTest", "---startThread---");
        this.mThread = new Thread(new BidRunnable(this, bidder, requestParams, listener));
        this.mThread.start();
    }
}
