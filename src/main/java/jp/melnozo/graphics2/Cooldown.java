/*
 * Tracks expiry times per integer key in one static map shared by the whole process. setCooldown
 * stores now plus the duration, and isExpired turns true once that moment has passed.
 */
package jp.melnozo.graphics2;

import android.util.SparseArray;

public final class Cooldown {
    private static SparseArray expiries = new SparseArray();

    public static void setCooldown(int key, long duration) {
        long now = System.currentTimeMillis();
        expiries.put(key, now + duration);
    }

    public static boolean isExpired(int key) {
        // A key that was never set reports false, not expired.
        if(expiries.indexOfKey(key) >= 0) {
            long expiry = (long) expiries.get(key);
            if(System.currentTimeMillis() >= expiry) return true;
        }
        return false;
    }
}
