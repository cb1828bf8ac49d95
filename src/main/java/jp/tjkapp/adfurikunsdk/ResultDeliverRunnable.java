/*
 * Hands the banner's current ad result to its ad view, unless the banner is paused when this runs.
 */
package jp.tjkapp.adfurikunsdk;

final class ResultDeliverRunnable implements Runnable {
    private AdBanner owner;

    ResultDeliverRunnable(AdBanner bannerActivity) {
        this.owner = bannerActivity;
    }

    @Override
    public final void run() {
        if (!this.owner.paused) {
            this.owner.adView.showResult(this.owner.currentAd);
        }
    }
}
