/*
 * Runs on its own thread: it waits up to timeoutMs on the mediator, stops it so late results are
 * dropped, and then hands exactly one item to the callback.
 */
package jp.tjkapp.adfurikunsdk;

final class RtbResultWaiter implements Runnable {

    private RtbMediator mediator;
    private RtbResultListener callback;

    /**
     * Constructor.
     */
    RtbResultWaiter(RtbMediator mediator, RtbResultListener callback) {
        this.mediator = mediator;
        this.callback = callback;
    }

    /**
     * run() RTBbasic result waiting.
     */
    @Override
    public final void run() {
        // WAITING FOR THE ADNETWORK RESULTS (TIME OUT)
        mediator.waitForResult(RtbMediator.timeoutMs);
        mediator.stop();

        // A missing winner, or one without a price, is replaced by a status -5 error item whose
        // warning names the check that failed.
        AdItem item = mediator.resultQueue.getAd();
        if (item == null) {
            item = RtbMediator.createErrorResult();
            item.setClickCallback(new RtbWarning("Inf_RTBResult is null"));
        } else if (item.getAdData() == null) {
            item = RtbMediator.createErrorResult();
            item.setClickCallback(new RtbWarning("Inf_RTBSecondPrice is null"));
        }
        callback.recieveRTBResult(item);
    }
}
