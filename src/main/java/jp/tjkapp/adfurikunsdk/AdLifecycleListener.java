/*
 * Relays web-view ad events into the AdBanner given at construction. Each callback updates the
 * banner's state, may schedule a retry or send a beacon, and then forwards the event to the
 * banner's listener when one is set, passing the banner's own adView rather than the view
 * argument.
 */
package jp.tjkapp.adfurikunsdk;

final class AdLifecycleListener implements AdEventListener2 {

    private AdBanner ad;

    AdLifecycleListener(AdBanner ad) {
        this.ad = ad;
    }

    @Override
    public final void onAdFailed(AdWebView adView) {
        this.ad.state = AdLoadState.AD_FAILED;
        AdBanner.noopSecond();

        if (ad.listener != null) {
            ad.listener.onAdFailed(ad.adView);
        }
    }

    @Override
    public final void onAdLoaded(AdWebView adView) {
        // A load reported while the state is AD_FLIPPED never reaches the listener.
        if (ad.state == AdLoadState.AD_FLIPPED) {
            // Still pending: reset and move on to the next state
            ad.reset();
            ad.advanceState();
            return;
        }

        ad.state = AdLoadState.AD_FRAME_CHECK;
        AdBanner.noopSecond();
        if (ad.listener != null) {
            ad.listener.onAdLoaded(ad.adView);
        }

        // When the banner is not ready, retryTask is posted again after 750 ms and the state stays
        // AD_FRAME_CHECK.
        if (!ad.ready) {
            AdBanner.noopSecond();
            ad.handler.postDelayed(ad.retryTask, 750L);
        } else {
            AdBanner.noopSecond();
            ad.state = AdLoadState.AD_FETCHED;
        }
    }

    @Override
    public final void onAdOpened(AdWebView adView) {

        // When the banner is not visible, an opened event sends no beacon and is not forwarded.
        if (ad.isVisible()) {
            new BeaconThread(ad.context, ad.currentAd.key,
                    ad.currentAd.setting.adNetworkKey, 0, null, ad.adView.getBeaconDetail(),
                    ad.adView.getBeaconExtra(), null, false).start();
            AdBanner.noopSecond();

            if (ad.listener != null) {
                ad.listener.onAdOpened(ad.adView);
            }
        }
    }

    @Override
    public final void onAdClosed(AdWebView adView) {
        if (ad.listener != null) {
            ad.listener.onAdClosed(ad.adView);
        }
    }

}
