package jp.tjkapp.adfurikunsdk;

/**
 * Stand-in for the states of AdBanner.state, which the vendored SDK does not hold: a banner
 * starts, loads its content, has it fetched, is checked for an empty frame and is then ready; a
 * flipped banner is cleared and loads anew. Loading stops when paused or after its tries, and a
 * failed page stays failed.
 */
public final class AdLoadState {
    public static final int AD_START = 0;
    public static final int AD_LOADING = 1;
    public static final int AD_FETCHED = 2;
    public static final int AD_FLIPPED = 3;
    public static final int AD_FRAME_CHECK = 4;
    public static final int AD_READY = 5;
    public static final int AD_STOPPED = 6;
    public static final int AD_FAILED = 7;

    private AdLoadState() {
    }
}
