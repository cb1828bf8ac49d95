/*
 * Loads an ad for a banner with retries. Each attempt picks a weighted setting from the banner's
 * config, loads it through the banner's image loader and passes the result key to the ad view. On
 * success the banner either moves to AD_FETCHED and runs postLoad, or is marked ready directly. A
 * pause seen at the start of an attempt, or ten failed attempts, sets AD_STOPPED.
 */
package jp.tjkapp.adfurikunsdk;

final class RetryLoadRunnable implements Runnable {
    private AdBanner owner;

    RetryLoadRunnable(AdBanner bannerActivity) {
        this.owner = bannerActivity;
    }

    @Override
    public final void run() {
        int count = 0;

        // Up to ten attempts; a failed result or an exception leads to another attempt.
        while (count < 10) {
            try {
                if (this.owner.paused) {
                    this.owner.state = AdLoadState.AD_STOPPED;
                    return;
                }

                // A null setting makes load report a non-zero code, so that attempt counts as
                // failed.
                final AdNetworkSetting setting = this.owner.adConfig.pickSetting(true);

                this.owner.currentAd = this.owner.imageLoader.load(this.owner.adId, this.owner.adConfig, setting);
                AdBanner.noopFirst();

                final AdSettings config = this.owner.currentAd.config;
                this.owner.adView.setAdKey(this.owner.currentAd.key);
                if (config != null && this.owner.currentAd.resultCode == 0) {
                    // Group 2 kinds, delivery type 2, or either flag equal to 1 skip postLoad and
                    // go straight to ready.
                    if (AdSettings.groupIndexOf(config.bannerKind) != 2 && setting.deliveryType != 2 && setting.specialFlag != 1 && setting.extraFlag != 1) {
                        this.owner.state = AdLoadState.AD_FETCHED;
                        AdBanner.noopFirst();
                        this.owner.postLoad();
                    } else {
                        AdBanner.noopFirst();
                        this.owner.ready = true;
                        this.owner.state = AdLoadState.AD_READY;
                    }
                    return;
                }
            } catch (Exception e) {
            }
            count++;
        }

        this.owner.state = AdLoadState.AD_STOPPED;
    }
}
