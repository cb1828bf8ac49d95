/*
 * When the banner is not paused, checks a banner that is not yet ready with isEmptyAd. An empty ad
 * resets the banner and advances its state; otherwise the banner is marked AD_READY and ready. A
 * banner that is already ready skips the check and is marked ready again.
 */
package jp.tjkapp.adfurikunsdk;

final class FrameCheckRunnable implements Runnable {
    private AdBanner owner;

    FrameCheckRunnable(AdBanner bannerActivity) {
        this.owner = bannerActivity;
    }

    @Override
    public final void run() {
        boolean emptyFrame = false;

        if (!this.owner.paused) {
            if (!this.owner.ready) {
                AdBanner.noopFirst();

                emptyFrame = this.owner.isEmptyAd();
                AdBanner.noopFirst();
            }

            if (emptyFrame) {
                this.owner.reset();
                this.owner.advanceState();
            } else {
                this.owner.state = AdLoadState.AD_READY;
                this.owner.ready = true;
            }
        }
    }
}
