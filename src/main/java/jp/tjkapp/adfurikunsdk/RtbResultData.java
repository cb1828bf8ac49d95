/*
 * Mutable result record that a bidder fills and RtbResult wraps; its defaults describe an empty
 * outcome: blank html, a zero-price Bid, valid true and coefficient 1.0.
 */
package jp.tjkapp.adfurikunsdk;

/**
 * RTBResultdata.
 */
final class RtbResultData {

    /* RTB Auction Result */
    public String impressionUrl = "";
    public String html = "";
    public Bid price = null; // original price
    public String adnKey = "";
    public String auctionPriceMacro = "${AUCTION_PRICE}";
    public boolean valid = true;
    public float coefficient = 1.00F;

    /**
     * Constructor.
     *
     */
    public RtbResultData() {
        this.price = new BidFactory().createBid(0.0);
    }
}
