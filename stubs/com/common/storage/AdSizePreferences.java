package com.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import jp.tjkapp.adfurikunsdk.AdSize;

/**
 * Stand-in for the ad SDK's store of a slot's layout size, which the vendored SDK does not hold:
 * width and height per slot key in the SDK's preferences.
 */
public final class AdSizePreferences {
    private AdSizePreferences() {
    }

    public static AdSize load(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("adfurikun_adpref.dat", Context.MODE_PRIVATE);
        AdSize size = new AdSize();
        size.width = pref.getInt(key + "_width", 0);
        size.height = pref.getInt(key + "_height", 0);
        return size;
    }

    public static void save(Context context, String key, AdSize size) {
        context.getSharedPreferences("adfurikun_adpref.dat", Context.MODE_PRIVATE).edit()
                .putInt(key + "_width", size.width).putInt(key + "_height", size.height).apply();
    }
}
