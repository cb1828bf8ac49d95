package jp.tjkapp.adfurikunsdk;

/**
 * Stand-in for the content an ad delivers, which the vendored SDK does not hold: its HTML, or the
 * native ad's picture, title and link (info) with its impression URL; resultCode 0 means it was
 * delivered.
 */
public final class AdContent {
    public String html;
    public int resultCode;
    public AdInfo info;
    public String imp_url;
    public String userId;
    public String template;
    public String settingId;
}
