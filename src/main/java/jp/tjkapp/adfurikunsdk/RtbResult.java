/*
 * Concrete AdItem that wraps one bidder's RtbResultData together with a status code and a list of
 * warnings. Bidders fill it through the setters, and the mediator and waiter read it through the
 * getters.
 */
package jp.tjkapp.adfurikunsdk;

import java.lang.reflect.Field;
import java.util.ArrayList;

final class RtbResult implements AdItem {

    /**
     * Every data getter dereferences this, so setLoadCallback must run first, and after release
     * the getters throw.
     */
    private RtbResultData mRtbBasicResultData;
    private RtbStatusCode error;
    /**
     * Raw list to which setClickCallback appends RtbWarning objects; duplicates and nulls are
     * kept.
     */
    private ArrayList errorInfos;

    /**
     * Constructor.
     */
    public RtbResult() {
        // The status is 0 until a bidder sets an error code.
        this.error = new RtbStatusCode(0);
        this.errorInfos = new ArrayList();
    }

    /**
     * Getter names do not match the data: getTitle returns html, getImageUrl the impressionUrl,
     * getClickUrl the adnKey, getTrackingUrl the auctionPriceMacro, and getAdData the price.
     */
    @Override
    public final String getTitle() {
        return this.mRtbBasicResultData.html;
    }

    /**
     * set data rtb winning src.
     */
    @Override
    public final void setLoadCallback(RtbResultData data) {
        this.mRtbBasicResultData = data;
    }

    /*
    * set data errorcode
    */
    @Override
    public final void setAdInfo(RtbStatusCode error) {
        this.error = error;
    }

    @Override
    public final void setClickCallback(RtbWarning warning) {
        this.errorInfos.add(warning);
    }

    @Override
    public final String getImageUrl() {
        return this.mRtbBasicResultData.impressionUrl;
    }

    @Override
    public final String getClickUrl() {
        return this.mRtbBasicResultData.adnKey;
    }

    @Override
    public final String getTrackingUrl() {
        return this.mRtbBasicResultData.auctionPriceMacro;
    }

    @Override
    public final boolean isValid() {
        return this.mRtbBasicResultData.valid;
    }

    @Override
    public final Bid getAdData() {
        return this.mRtbBasicResultData.price;
    }

    @Override
    public final RtbStatusCode getAdInfoRef() {
        return this.error;
    }

    @Override
    public final float getRatio() { // adnetworkprice coefficient
        return this.mRtbBasicResultData.coefficient;
    }

    @Override
    public final void release() {
        // Clears the warnings and drops both references, so the item cannot be used afterwards.
        this.errorInfos.clear();
        this.error = null;
        this.mRtbBasicResultData = null;
    }

    /**
     * output class fields.
     */
    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Class: " + getClass().getCanonicalName() + "\n");
        buf.append("mRTBBasicResultData:\n");
        // Dumps only the fields of the wrapped RtbResultData, not error or errorInfos, and expands
        // string arrays element by element.
        for (final Field f : this.mRtbBasicResultData.getClass().getDeclaredFields()) {
            try {
                f.setAccessible(true);
                buf.append(f.getName() + " = " + f.get(this.mRtbBasicResultData) + "\n");
                if (f.get(this.mRtbBasicResultData).getClass().getName().equals("[Ljava.lang.String;")) {
                    buf.append("data:[");
                    for (String i : (String[]) f.get(this.mRtbBasicResultData)) {
                        buf.append(i + ",");
                    }
                    buf.append("]\n");
                }
            } catch (IllegalAccessException e) {
                buf.append(f.getName() + " = access denied\n");
            }
        }
        return buf.toString();
    }

}
