/*
 * Contract for one loaded ad, giving its title, image, click and tracking URLs, bid data and
 * ratio, and a release call.
 */
package jp.tjkapp.adfurikunsdk;

interface AdItem {
    String getTitle();

    void setLoadCallback(RtbResultData rtbResultData);

    void setAdInfo(RtbStatusCode rtbStatusCode);

    void setClickCallback(RtbWarning rtbWarning);

    String getImageUrl();

    String getClickUrl();

    String getTrackingUrl();
    boolean isValid();
    Bid getAdData();
    RtbStatusCode getAdInfoRef();
    float getRatio();
    void release();
}
