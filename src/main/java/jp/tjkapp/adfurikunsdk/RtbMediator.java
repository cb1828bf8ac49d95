/*
 * Coordinates one auction. start2 creates a fresh RtbAuction queue, starts one bidder thread per
 * recognised key with this object as their listener, and then starts an RtbResultWaiter thread.
 * Bidders call onResult concurrently; it is synchronized on this mediator, the same monitor that
 * waitForResult waits on. After the waiter's wait ends it calls stop, which makes later results be
 * ignored, and then reads the winner from resultQueue.
 */
package jp.tjkapp.adfurikunsdk;

import java.util.Arrays;

/**
 * @hide
 * Function: A relation module controlling an RTB execution.
 *
 */
final class RtbMediator implements AdResultListener {

    // Time to wait for the ad network results (ms)
    public static int timeoutMs = 2000;
    /**
     * start2 does not reset this flag, so a mediator that has been stopped ignores the results of
     * any later start2.
     */
    private boolean stopped; // RTBbasicMediator stop flag
    private AdLogger logger;
    /**
     * Replaced on every start2 call and read by RtbResultWaiter after its wait.
     */
    AdItemHolder resultQueue; // Ad Queue

    /**
     * Constructor.
     */
    public RtbMediator() {
    }

    /**
     * waitForResult
     *
     * @param waitTime waitingTime(ms)
     */
    synchronized void waitForResult(long waitTime) {
        try {
            wait(waitTime);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * The error item still carries the zero-price Bid from RtbResultData, with status -5.
     */
    static AdItem createErrorResult() {
        RtbResultData data = new RtbResultData();
        AdItem item = new RtbResult();
        item.setAdInfo(new RtbStatusCode(-5));
        item.setLoadCallback(data);
        return item;
    }

    // Stop RTBmediate.
    public final void stop() {
        stopped = true;
    }

    // manip between each adNetwork thread.
    @Override
    public final synchronized void onResult(AdItem item) {
        // Ignore late Responses after stop()
        if (!stopped) {
            // Items whose getAdData is null, such as EmptyRtbResult, are never queued.
            if (item.getAdData() != null) {
                // Entry effective DATA
                resultQueue.setAd(item);
            }
        }
    }

    /*
    * Generate and execute each adNetwork advertisement processing.
    * @return nothing
    */
    public final void start2(BidRequestParams requestParams, RtbResultListener callback) {
        this.logger = requestParams.getLogger();
        requestParams.toString();

        resultQueue = RtbAuction.create(this.logger);

        try {
            final String[] keys = requestParams.getRtbKeys();

            // Keys 7000 to 7003 each start their own bidder thread; other numbers are skipped, and
            // duplicate keys start duplicate bidders. A non-numeric key throws
            // NumberFormatException and stops the loop, while bidders already started keep
            // running.
            for (final String key : keys) {
                int n = Integer.parseInt(key);
                switch (n) {
                    case 7000:
                        new RtbThreadStarter().startBidding(new SocdmRtbBidder(), requestParams, this);
                        break;

                    case 7001:
                        new RtbThreadStarter().startBidding(new FoutRtbBidder(), requestParams, this);
                        break;

                    case 7002:
                        new RtbThreadStarter().startBidding(new DynalystBidRequester(), requestParams, this);
                        break;

                    case 7003:
                        new RtbThreadStarter().startBidding(new BypassBidRequester(), requestParams, this);
                        break;
                }
            }
        } catch (Exception e) {
            logger.exception(AdLogTags.MEDIATOR, e);
            AdItem item = RtbMediator.createErrorResult();
            callback.recieveRTBResult(item);
        }

        // The waiter is started even when the loop above failed.
        try {
            new Thread(new RtbResultWaiter(this, callback)).start();
        } catch (Exception e) {
            logger.exception(AdLogTags.MEDIATOR, e);
            AdItem item = RtbMediator.createErrorResult();
            callback.recieveRTBResult(item);
        }
    }
}
