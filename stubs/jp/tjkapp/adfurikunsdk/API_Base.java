package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.shared.util.SdkUtils;

/**
 * Stand-in for the base of the ad SDK's network adapters, which the vendored SDK does not hold:
 * it tells the adapter about the device and lets it fill the content.
 */
public abstract class API_Base {
    protected abstract void getContent(AdContent content, String country, String adNetworkKey, String settingValue,
            ApiControlParam cp, AdLogger logger, int bannerKind);

    /** The value under key in a JSON object's text, nested values as JSON text; "" when absent. */
    protected static String extractParam(String json, String key) {
        try {
            Object value = new JSONObject(json).opt(key);
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    protected static String encode(String text) {
        return Uri.encode(text == null ? "" : text);
    }

    public void getAdContent(Context context, AdContent content, String adNetworkKey, String adTag, String options,
            AdLogger logger, int bannerKind) {
        ApiControlParam cp = new ApiControlParam();
        cp.userAgent = SdkUtils.getUserAgent(context);
        SharedPreferences pref = context.getSharedPreferences("adfurikun_adpref.dat", Context.MODE_PRIVATE);
        cp.idfa = new String(Base64.decode(pref.getString("idfa", ""), Base64.NO_WRAP));
        content.userId = SdkUtils.getDeviceId(context);
        getContent(content, Locale.getDefault().getCountry(), adTag, options, cp, logger, bannerKind);
    }
}
