/*
 * Loads one ad for a network key. load stores the key, settings and chosen network setting in
 * fields, refreshes a cached advertising id in shared preferences, checks connectivity and inputs,
 * then builds the AdContent according to the setting's delivery type. Delivery types 1 and 3 use
 * the ad tag directly as HTML, while type 2 goes through fetchAd, which creates an adapter by
 * reflection and lets it fill the content. fetchAd reads the fields that load assigns, so it can
 * only run after them. The returned AdResult carries the outcome as a result code: 0 when the
 * checks pass, and a negative value on each failure path.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.shared.util.SdkUtils;

import java.util.Date;

public final class AdLoader2 {

    private AdLogger logger;
    private Context context;
    private AdSettings config;
    private AdNetworkSetting setting;
    /**
     * Network key from the latest load call, which fetchAd passes on to the adapter.
     */
    private String key;
    
    public AdLoader2(Context context) {
        this.context = context;
        // The user agent is requested once here and the returned value is discarded.
        SdkUtils.getUserAgent(this.context);
        this.logger = AdLogger.getInstance(this.context);
    }

    /**
     * Attaches a fresh AdContent before the adapter runs, so even on failure adResult.content is
     * non-null, with template and settingId already copied from config and setting.
     */
    private void fetchAd(AdResult adResult) {
        AdContent content = new AdContent();

        adResult.content = content;
        content.template = this.config.htmlFormat;
        content.settingId = this.setting.settingId;

        try {
            // The adapter type is mapped to a class name and instantiated by reflection; a failed
            // lookup, instantiation or cast lands in the catch and sets -2 on both content and
            // result.
            Class adapterClz = Class.forName(ClassNameResolver.resolve(this.setting.adapterType));

            if (adapterClz != null) {
                API_Base api = (API_Base) adapterClz.newInstance();
                api.getAdContent(this.context, content, this.key, this.setting.adTag, this.setting.options, AdLogger.getInstance(this.context), this.config.bannerKind);
            } else {
                content.resultCode = -2;
            }
            // The adapter reports its outcome through content.resultCode, which becomes the
            // result's code.
            adResult.resultCode = content.resultCode;
        } catch (Exception _e) {
            content.resultCode = -2;
            adResult.resultCode = -2;
        }
    }

    /**
     * Each call overwrites the key, config and setting fields that fetchAd reads, so one instance
     * serves one load at a time.
     */
    public final AdResult load(String adNetworkKey, AdSettings config, AdNetworkSetting setting) {
        this.key = adNetworkKey;
        this.config = config;
        this.setting = setting;

        AdResult result = new AdResult(this.key);
        result.config = this.config;
        result.setting = this.setting;

        try {
            Context context = this.context;
            SharedPreferences pref = context.getSharedPreferences("adfurikun_adpref.dat", Context.MODE_PRIVATE);
            // An idfa_time of -1 means no id has been stored yet; for example, a value stored at
            // 100000 ms with now at 130000 ms gives 30000, which is below 60000, so nothing is
            // refreshed.
            long idfaTime = pref.getLong("idfa_time", -1);
            long now = new Date().getTime();
            // Refresh the cached advertising id at most once a minute.
            if (idfaTime == -1 || 60000 <= now - idfaTime) {
                try {
                    if (Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient") != null) {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        if (info != null) {
                            String idfa = info.getId();
                            boolean idfaLimit = info.isLimitAdTrackingEnabled();
                            // Only a non-empty id updates the cache, so an empty id leaves the old
                            // timestamp in place and the next load tries again.
                            if (!TextUtils.isEmpty(idfa)) {
                                SharedPreferences.Editor edit = pref.edit();
                                edit.putString("idfa", new String(Base64.encode(idfa.getBytes(), 2)));
                                edit.putBoolean("idfa_limit", idfaLimit);
                                edit.putLong("idfa_time", now);
                                edit.commit();
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Failures here, including a missing Play services class, are printed and do
                    // not change the result code.
                    e2.printStackTrace();
                }
            }

            // Connectivity is checked first, so with no connection the code is -6 even when config
            // or setting is null.
            if (!SdkUtils.isConnected(this.context)) {
                result.resultCode = -6;
            } else if (result.config == null || result.setting == null) {
                result.resultCode = -5;
            } else {
                result.resultCode = 0;
            }

            // Only a result that passed both checks is built; any other code returns with content
            // left null.
            if (result.resultCode == 0) {
                try {
                    switch (this.setting.deliveryType) {
                    case 1:
                        AdContent adContent = new AdContent();
                        adContent.html = this.setting.adTag;
                        result.content = adContent;
                        break;
                    case 2:
                        fetchAd(result);
                        break;
                    case 3:
                        AdContent content = new AdContent();
                        content.html = this.setting.adTag;
                        result.content = content;
                        break;
                    default:
                        // Unknown delivery types set -1 but still reach the template step below,
                        // which is skipped because content is null.
                        result.resultCode = -1;
                        break;
                    }

                    AdContent resultContent = result.content;
                    // For a bannerKind in group 4 (kind 13), the template's three placeholders are
                    // filled from the content info: info.name supplies the image URL,
                    // info.trackingId the title and info.url the click URL.
                    if (AdSettings.groupIndexOf(result.config.bannerKind) == 4 && resultContent != null && resultContent.info != null) {
                        String _contentHtml = resultContent.template;
                        String _img = resultContent.info.name;
                        String _title = resultContent.info.trackingId;
                        String _clickUrl = resultContent.info.url;
                        _contentHtml = _contentHtml.replace("[ADF_IMG_URL]", _img);
                        _contentHtml = _contentHtml.replace("[ADF_TITLE]", _title);
                        resultContent.html = _contentHtml.replace("[ADF_CLICK_URL]", _clickUrl);
                    }
                } catch (Exception _e) {
                    // Any exception in building, such as a null passed to replace, turns the code
                    // into -5.
                    result.resultCode = -5;
                }
            }
        } catch (Exception e5) {
        }

        return result;
    }
}
