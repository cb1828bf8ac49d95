package jp.tjkapp.adfurikunsdk;

final class AdLifecycleListener implements AdEventListener2 {

    private AdBanner ad;

    AdLifecycleListener(AdBanner ad) {
        this.ad = ad;
    }

    @Override
    public final void onAdFailed(AdWebView adView) {
        this.ad.state = AdStatus.FAILED;
        AdBanner.logStateChange();

        if (ad.listener != null) {
            ad.listener.onAdFailed(ad.adView);
        }
    }

    @Override
    public final void onAdLoaded(AdWebView adView) {
        if (ad.state == AdStatus.PENDING) {
            // Still pending: reset and move on to the next state
            ad.reset();
            ad.advanceState();
            return;
        }

        ad.state = AdStatus.LOADED;
        AdBanner.logStateChange();
        if (ad.listener != null) {
            ad.listener.onAdLoaded(ad.adView);
        }

        if (!ad.ready) {
            AdBanner.logStateChange();
            ad.handler.postDelayed(ad.retryTask, 750L);
        } else {
            AdBanner.logStateChange();
            ad.state = AdStatus.READY;
        }
    }

    @Override
    public final void onAdOpened(AdWebView adView) {

        if (ad.isVisible()) {
            new BeaconThread(ad.context, ad.currentAd.requestUrl,
                    ad.currentAd.setting.adNetworkKey, 0, null, ad.adView.getFormat(),
                    ad.adView.getAltFormat(), null, false).start();
            AdBanner.logOpened();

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
