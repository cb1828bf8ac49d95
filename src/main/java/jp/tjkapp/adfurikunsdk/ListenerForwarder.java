/*
 * Adapter given to every banner that relays open and close events to the layout's outer listener,
 * checking for null before each call; load and failure events are ignored.
 */
package jp.tjkapp.adfurikunsdk;

final class ListenerForwarder implements AdEventListener2 {
    private BannerLayout owner;

    ListenerForwarder(BannerLayout layout) {
        super();
        this.owner = layout;
    }

    @Override
    public final void onAdOpened(AdWebView adwebview) {
        if(BannerLayout.outerListener(this.owner) != null)
            BannerLayout.outerListener(this.owner).onAdOpened(adwebview);
    }

    @Override
    public final void onAdClosed(AdWebView adwebview) {
        if(BannerLayout.outerListener(this.owner) != null)
            BannerLayout.outerListener(this.owner).onAdClosed(adwebview);
    }

    @Override
    public final void onAdLoaded(AdWebView adwebview) {
    }

    @Override
    public final void onAdFailed(AdWebView adwebview) {
    }
}
