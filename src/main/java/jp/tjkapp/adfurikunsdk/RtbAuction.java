package jp.tjkapp.adfurikunsdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects ad items through setAd and picks a winner from their bids on a second-price basis.
 */
final class RtbAuction implements AdItemHolder {

    private List bids;
    private AdLogger logger;
    private List adapters;

    private RtbAuction(AdLogger logger) {
        this.adapters = new ArrayList();
        this.bids = new ArrayList();
        this.logger = logger;
    }

    public static RtbAuction create(AdLogger logger) {
        RtbAuction rtbResult;
        rtbResult = new RtbAuction(logger);
        return rtbResult;
    }

    @Override
    public final AdItem getAd() {
        AdItem obj = null;
        // With no items attached, an EmptyRtbResult is returned instead of an attached item.
        if (this.adapters.size() <= 0) {
            obj = new EmptyRtbResult();
        } else if (this.adapters.size() == 1) {
            obj = (AdItem) this.adapters.get(0);
            obj.getAdData().adjustToFloor();
        } else {
            List arrayList = new ArrayList();
            List bidders = new ArrayList();
            this.bids.clear();
            List<AdItem> _adapters = this.adapters;

            for (final AdItem _adapter : _adapters) {
                Bid _adInfo = _adapter.getAdData();
                if (_adInfo != null) {
                    bids.add(_adInfo);
                    arrayList.add(_adInfo);
                    bidders.add(_adapter);
                }
            }
            // Bid.compareTo orders by descending price, so index 0 is the best bid and index 1 the
            // runner-up when there are at least two bids.
            Collections.sort(this.bids);
            Bid _bestPrice = (Bid) this.bids.get(0);
            Bid _secondPrice = this.bids.size() > 1 ? (Bid) this.bids.get(1) : null;
            // A runner-up at zero or below gives no second price, so the winner clears against the
            // floor.
            if (_secondPrice == null || _secondPrice.getPrice() <= 0) {
                _bestPrice.adjustToFloor();
            } else {
                _secondPrice.applySecondPriceTo(_bestPrice);
            }
            // The bid's position in arrayList picks the item in bidders; the two line up one to
            // one since only items that returned a bid are added to either.
            int winnerIndex = arrayList.indexOf(_bestPrice);
            obj = (AdItem) bidders.get(winnerIndex);
            arrayList.clear();
        }
        return obj;
    }

    @Override
    public final void setAd(AdItem adapterBase) {
        this.adapters.add(adapterBase);
        Log.d(AdLogTags.TAG, "RTBResult attach ADN:" + adapterBase.getClickUrl() + ", EC:" + adapterBase.getAdInfoRef().getCode());
    }
}
