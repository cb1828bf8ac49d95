/*
 * Sends tracking beacons on a background thread. run first sends a beacon through SdkUtils,
 * choosing the plain or alternate-format variant by adType. Then, if a beacon URL was given, it
 * requests that URL by POST with the given params or by GET, and logs the returned error code.
 * Nothing is sent when SdkUtils reports no connection. The device id is read once in the
 * constructor on the caller's thread, while the user agent and logger are fetched inside run.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.text.TextUtils;

import com.shared.util.SdkUtils;

import java.util.HashMap;

public final class BeaconThread extends Thread {
    private String format;
    private String requestUrl;
    private String adNetworkKey;
    private int adType;
    private Context context;
    private String altFormat;
    private String beaconUrl;
    private String deviceId;
    private HashMap postParams;
    private boolean usePost;

    public BeaconThread(Context context, String requestUrl, String adNetworkKey, int adType, String altFormat, String format, String beaconUrl, HashMap params, boolean post) {
        this.context = context;
        this.requestUrl = requestUrl;
        this.adNetworkKey = adNetworkKey;
        this.adType = adType;
        this.altFormat = altFormat;
        this.format = format;
        this.beaconUrl = beaconUrl;
        this.postParams = params;
        this.usePost = post;
        this.deviceId = SdkUtils.getDeviceId(context);
    }

    @Override
    public final void run() {
        if (SdkUtils.isConnected(this.context)) {
            String userAgent = SdkUtils.getUserAgent(this.context);
            AdLogger _logger = AdLogger.getInstance(this.context);

            // adType 0 uses the plain format, and every other value also passes altFormat.
            if (adType == 0) {
                SdkUtils.sendBeacon(this.requestUrl, this.adNetworkKey, _logger, userAgent, this.deviceId, this.format);
            } else {
                SdkUtils.sendBeaconWithAltFormat(this.requestUrl, this.adNetworkKey, _logger, userAgent, this.deviceId, this.altFormat, this.format);
            }

            if (!TextUtils.isEmpty(beaconUrl)) {
                AdErrorInfo result = null;
                if (usePost) {
                    result = SdkUtils.httpPost(this.beaconUrl, _logger, userAgent, null, postParams, "", false);
                } else {
                    result = SdkUtils.request(this.beaconUrl, _logger, userAgent, false);
                }
                _logger.debug(AdLogTags.TAG, new StringBuilder("beacon return_code=").append(result.errorCode).append(", type=").append(this.usePost ? "POST" : "GET").toString());
            }
        }
    }
}
