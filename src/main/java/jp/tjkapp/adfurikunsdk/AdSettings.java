/*
 * Holds one network key's ad configuration parsed from JSON and picks a network setting by
 * weighted random draw. parse fills the scalar fields and hands the nested settings string,
 * together with this object, to AdNetworkSetting.parseSettings. accumulateWeights sums every
 * entry's per-language weights into weightByLanguage, and pickSetting returns null until that map
 * holds a positive total. groupIndexOf maps a banner kind to the group index that the loader and
 * retry logic compare against.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdSettings {
    public long cycleTime = 30;
    public ArrayList entries = new ArrayList();
    public int bannerKind = -1;
    public String htmlFormat = "";
    public String bgColor = "ffffff";
    public boolean taOff = false;
    /**
     * Absolute time in epoch milliseconds; at the default of 0, isExpired always returns true.
     */
    private long expireTime = 0;
    private Random random = new Random();
    private int state = 0;
    /**
     * Total weight per language code over all entries; pickSetting draws a number below this
     * total.
     */
    private HashMap weightByLanguage = new HashMap();

    /**
     * Banner kinds grouped for groupIndexOf; a kind in none of these lists, such as 2 or 12, maps
     * to -1.
     */
    private static int[] defaultTypes = new int[]{0, 1, 3, 4, 5, 6, 7, 8};
    private static int[] rewardTypes = new int[]{9};
    private static int[] videoTypes = new int[]{10};
    private static int[] nativeTypes = new int[]{11};
    private static int[] sdkTypes = new int[]{13};

    /**
     * Each kind appears in only one list, so at most one loop sets res: 9 gives 1, 13 gives 4 and
     * -1 gives -1.
     */
    public static int groupIndexOf(final int kind) {
        int res = -1;
        for (int idx = 0; idx < defaultTypes.length; idx++) {
            if (kind == defaultTypes[idx]) {
                res = 0;
                break;
            }
        }

        for (int idx = 0; idx < rewardTypes.length; idx++) {
            if (kind == rewardTypes[idx]) {
                res = 1;
                break;
            }
        }

        for (int idx = 0; idx < videoTypes.length; idx++) {
            if (kind == videoTypes[idx]) {
                res = 2;
                break;
            }
        }

        for (int idx = 0; idx < nativeTypes.length; idx++) {
            if (kind == nativeTypes[idx]) {
                res = 3;
                break;
            }
        }

        for (int idx = 0; idx < sdkTypes.length; idx++) {
            if (kind == sdkTypes[idx]) {
                res = 4;
                break;
            }
        }

        return res;
    }

    /**
     * Returns null for an empty string or on any JSONException; otherwise fields missing from the
     * JSON keep their defaults and unknown keys are ignored, and local is only passed on to
     * parseSettings.
     */
    public static AdSettings parse(Context context, String adNetworkKey, String jsonStr, boolean local) {
        AdSettings settings = null;
        AdLogger logger = AdLogger.getInstance(context);

        if (!TextUtils.isEmpty(jsonStr)) {
            settings = new AdSettings();

            try {
                JSONObject json = new JSONObject(jsonStr);
                Iterator it = json.keys();

                while (it.hasNext()) {
                    String key = (String) it.next();

                    if ("cycle_time".equals(key)) {
                        settings.cycleTime = json.getLong(key);
                    } else if ("html_format".equals(key)) {
                        // html_format arrives Base64-encoded and is decoded into a string using
                        // the platform default charset.
                        settings.htmlFormat = new String(Base64.decode(json.getString(key), 0));
                    } else if ("banner_kind".equals(key)) {
                        settings.bannerKind = json.getInt(key);
                    } else if ("bg_color".equals(key)) {
                        settings.bgColor = json.getString(key);
                    } else if ("ta_off".equals(key)) {
                        // Only the integer 1 turns ta_off on, and any other number turns it off; a
                        // value that is not an integer throws, and the whole object is discarded.
                        boolean tmp = true;
                        if (json.getInt(key) != 1) {
                            tmp = false;
                        }
                        settings.taOff = tmp;
                    } else if ("settings".equals(key)) {
                        AdNetworkSetting.parseSettings(context, adNetworkKey, settings, json.getString(key), logger, local);
                    }
                }
            } catch (JSONException e) {
                settings = null;
                logger.error(AdLogTags.TAG, "JSONException");
                logger.exception(AdLogTags.TAG, e);
            }
        }

        return settings;
    }

    // Picks a setting at random, weighted by the weights for the current language.
    public final AdNetworkSetting pickSetting(boolean enableOutlet) {
        AdNetworkSetting res = null;
        // Falls back to the default language when the device language has no total weight.
        String language = Locale.getDefault().getLanguage();
        if (!this.weightByLanguage.containsKey(language)) {
            language = AdLogTags.DEFAULT_LANGUAGE;
        }

        int originWeight = 0;
        if (this.weightByLanguage.containsKey(language)) {
            originWeight = ((Integer) this.weightByLanguage.get(language)).intValue();
        }
        // Draws a target in [0, total) and walks the entries, adding each one's weight for the
        // language; the first entry whose running sum exceeds the target wins. With weights 3 and
        // 5 (total 8), a draw of 0 to 2 picks the first entry and 3 to 7 the second. Entries
        // without a weight for the language add nothing and are never chosen.
        if (originWeight > 0 && this.entries != null) {
            int targetWeight = this.random.nextInt(originWeight);
            Iterator iterator = this.entries.iterator();
            int acculatedWeight = 0;
            boolean bingo = false;

            while (!bingo && iterator.hasNext()) {
                AdNetworkSetting setting = (AdNetworkSetting) iterator.next();

                if (setting.weights.containsKey(language)) {
                    acculatedWeight = ((Integer) setting.weights.get(language)).intValue() + acculatedWeight;
                }
                if (acculatedWeight - 1 >= targetWeight) {
                    res = setting;
                    bingo = true;
                }
            }
        }
        return res;
    }

    /**
     * Adds into any totals already in weightByLanguage instead of starting from zero.
     */
    protected final void accumulateWeights() {
        Iterator it = this.entries.iterator();

        while (it.hasNext()) {
            AdNetworkSetting setting = (AdNetworkSetting) it.next();
            Iterator iterator2 = setting.weights.keySet().iterator();

            while (iterator2.hasNext()) {
                String language = (String) iterator2.next();
                try {
                    int nativeWeight = ((Integer) setting.weights.get(language)).intValue();
                    if (this.weightByLanguage.containsKey(language)) {
                        nativeWeight += ((Integer) this.weightByLanguage.get(language)).intValue();
                    }
                    this.weightByLanguage.put(language, Integer.valueOf(nativeWeight));
                } catch (Exception e) {
                    // A missing or non-Integer weight is printed and skipped, and the other
                    // languages are still summed.
                    e.printStackTrace();
                }
            }
        }
    }

    public final void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public final boolean isExpired() {
        // Compares wall-clock milliseconds with expireTime; equality already counts as expired.
        return new Date().getTime() >= this.expireTime;
    }
}
