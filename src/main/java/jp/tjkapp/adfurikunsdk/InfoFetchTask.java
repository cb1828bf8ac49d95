/*
 * Loads ad settings for the layout's key on the worker thread, retrying while they are missing or
 * expired, and pushes whatever settings the layout holds to every banner.
 */
package jp.tjkapp.adfurikunsdk;

import android.util.Log;

import java.util.Iterator;

final class InfoFetchTask implements Runnable {
    private BannerLayout owner;

    InfoFetchTask(BannerLayout layout) {
        super();
        this.owner = layout;
    }

    @Override
    public final void run() {
        int i = 1000;
        AdSettings adsettings = this.owner.store.loadAd(this.owner.key);
        if (adsettings == null || adsettings.isExpired()) {
            this.owner.retryCount++;
            // Retries wait 1 second, rising to 30 seconds from the tenth consecutive failure on.
            if (this.owner.retryCount >= 10) {
                i = 30000;
            }
            Log.e(AdLogTags.TAG, "GetInfo\u304c\u7121\u3044\u304b\u671f\u9650\u5207\u308c");
            this.owner.workHandler.postDelayed(this.owner.fetchTask, i);
        } else {
            this.owner.retryCount = 0;
            this.owner.adInfo = adsettings;
        }
        // Runs even after a failed load, so banners still resume with the last good settings if
        // any exist.
        if (this.owner.adInfo != null && this.owner.slots.size() > 0) {
            for (Iterator iterator = this.owner.slots.iterator(); iterator.hasNext();) {
                AdBanner adbanner = (AdBanner) iterator.next();
                adbanner.adConfig = this.owner.adInfo;
                adbanner.setSize(this.owner.getWidth(), this.owner.getHeight());
                adbanner.resume();
            }
        }
    }
}
