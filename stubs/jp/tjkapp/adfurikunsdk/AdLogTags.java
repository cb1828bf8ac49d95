package jp.tjkapp.adfurikunsdk;

/**
 * Stand-in for the ad SDK's log tags, which the vendored SDK does not hold, and the weight key
 * that applies to every language the config does not name.
 */
public final class AdLogTags {
    public static final String TAG = "adfurikun";
    public static final String API = "adfurikun/api";
    public static final String CONSOLE = "adfurikun/console";
    public static final String MEDIATOR = "adfurikun/mediator";
    public static final String DEFAULT_LANGUAGE = "default";

    private AdLogTags() {
    }
}
