package jp.tjkapp.adfurikunsdk;

import android.net.Uri;

import com.shared.util.SdkUtils;

/**
 * Stand-in for the ad SDK's config download, which the vendored SDK does not hold: it asks the
 * ad server for the config of the loader's frame and caches the answer.
 */
final class LoadThread extends Thread {
    private final AdLoader3 loader;

    LoadThread(AdLoader3 loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        AdLogger logger = AdLogger.getInstance(loader.context);
        String url = SdkUtils.serverUrl() + "/getinfo?app_id=" + Uri.encode(loader.appId) + "&frame_id="
                + Uri.encode(loader.adId);
        AdErrorInfo answer = SdkUtils.request(url, logger, SdkUtils.getUserAgent(loader.context), false);
        if (answer.errorCode == 200 && AdSettings.parse(loader.context, loader.adId, answer.errorMessage, false) != null) {
            SdkUtils.saveCachedData(loader.context, loader.adId, answer.errorMessage);
        } else {
            logger.warn(AdLogTags.TAG, "no config for " + loader.adId + ": " + answer.errorCode);
        }
    }
}
