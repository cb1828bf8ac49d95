/*
 * Plain holder for one load outcome: the network key, a result code that starts at 0, the
 * settings, the chosen network setting and the built content.
 */
package jp.tjkapp.adfurikunsdk;

import java.util.Date;

public final class AdResult {
    public String key;
    public int resultCode;
    public AdSettings config;
    public AdNetworkSetting setting;
    public AdContent content;

    public AdResult(String adNetworkKey) {
        this.key = adNetworkKey;
        this.resultCode = 0;
        new Date().getTime();
    }
}
