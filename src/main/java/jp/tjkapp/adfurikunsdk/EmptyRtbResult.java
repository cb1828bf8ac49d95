/*
 * Placeholder AdItem for a result with no bid. Every setter discards its input, isValid is false,
 * getAdData and getAdInfoRef return null, getRatio returns a neutral 1.0, and the string getters
 * return fixed literals.
 */
package jp.tjkapp.adfurikunsdk;

final class EmptyRtbResult implements AdItem {

    /**
     * Constructor.
     */
    /* package */EmptyRtbResult() {
    }

    @Override
    public final String getTitle() {
        return "";
    }

    @Override
    public final void setLoadCallback(RtbResultData data) {
    }

    @Override
    public final void setAdInfo(RtbStatusCode error) {
    }

    @Override
    public final void setClickCallback(RtbWarning warning) {
    }

    @Override
    public final String getImageUrl() {
        return "";
    }

    @Override
    public final String getClickUrl() {
        return "0000";
    }

    @Override
    public final String getTrackingUrl() {
        return "{SSP_WINNING_PRICE}";
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    /**
     * Because the Bid is null, RtbMediator.onResult never queues this item.
     */
    @Override
    public final Bid getAdData() {
        return null;
    }

    @Override
    public final RtbStatusCode getAdInfoRef() {
        return null;
    }

    @Override
    public final float getRatio() {
        return 1.00F;
    }

    @Override
    public final void release() {
    }
}
