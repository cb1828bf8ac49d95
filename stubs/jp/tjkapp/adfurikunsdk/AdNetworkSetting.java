package jp.tjkapp.adfurikunsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for one ad network entry of a frame's config, which the vendored SDK does not hold.
 * The config's "settings" is an array of entries:
 * {"adnetwork_key", "setting_id", "delivery_type" (1 HTML tag, 2 adapter, 3 HTML tag),
 * "adapter_type" (the API_ class suffix), "ad_tag", "options" (the adapter's parameters),
 * "weight" (language to weight), "special_flag", "extra_flag"}.
 */
public final class AdNetworkSetting {
    public String adNetworkKey;
    public String settingId;
    public int deliveryType;
    public String adapterType;
    public String adTag;
    public String options;
    public HashMap weights = new HashMap();
    public int specialFlag;
    public int extraFlag;
    /** Resource URLs that the page may not load on its own; none unless a network asks. */
    public String[] urlPrefixes;

    /** Adds the entries of settingsJson to settings and sums their weights per language. */
    public static void parseSettings(Context context, String frameId, AdSettings settings, String settingsJson,
            AdLogger logger, boolean local) {
        try {
            JSONArray entries = new JSONArray(settingsJson);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                AdNetworkSetting setting = new AdNetworkSetting();
                setting.adNetworkKey = entry.optString("adnetwork_key");
                setting.settingId = entry.optString("setting_id");
                setting.deliveryType = entry.optInt("delivery_type");
                setting.adapterType = entry.optString("adapter_type");
                setting.adTag = entry.optString("ad_tag");
                setting.options = entry.optString("options");
                setting.specialFlag = entry.optInt("special_flag");
                setting.extraFlag = entry.optInt("extra_flag");
                JSONObject weight = entry.optJSONObject("weight");
                if (weight != null) {
                    for (Iterator it = weight.keys(); it.hasNext();) {
                        String language = (String) it.next();
                        setting.weights.put(language, Integer.valueOf(weight.getInt(language)));
                    }
                }
                settings.entries.add(setting);
            }
            settings.accumulateWeights();
        } catch (JSONException e) {
            logger.error(AdLogTags.TAG, "settings of " + frameId + (local ? " (cached)" : ""));
            logger.exception(AdLogTags.TAG, e);
        }
    }
}
