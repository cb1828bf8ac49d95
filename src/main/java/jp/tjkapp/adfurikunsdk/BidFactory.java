/*
 * Creates bids with a floor of 0, so adjustToFloor on them yields 90% of the price.
 */
package jp.tjkapp.adfurikunsdk;

final class BidFactory {
    public final Bid createBid(double i) {
        return new Bid(this, i, 0.0d);
    }
}
