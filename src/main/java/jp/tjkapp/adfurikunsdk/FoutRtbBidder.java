/*
 * Performs one synchronous RTB round trip for bidder key "7001". It turns BidRequestParams into an
 * OpenRTB-style JSON body, posts it with SdkUtils.httpPost, and reads the first bid of the first
 * seat. It then packs a corrected price, the impression URL and wrapped HTML into RtbResultData.
 * Every outcome, errors included, ends in exactly one listener.onResult call with an RtbResult
 * whose status code and warnings describe the result. It runs on the worker thread created by
 * RtbThreadStarter, so it blocks only that thread.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import com.shared.util.SdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** @hide */
class FoutRtbBidder implements AdLoader {

    private static final String TAG = FoutRtbBidder.class.getSimpleName();

    /**
     * Fixed per instance from the test-mode flag at construction time.
     */
    private final String bidUrl;

    public FoutRtbBidder() {
        if (SdkUtils.isTestMode()) {
            this.bidUrl = "http://bid-adfurikun.fout.jp/?xid=adfurikun-test";
        } else {
            this.bidUrl = "http://bid-adfurikun.fout.jp/?xid=adfurikun";
        }
    }

    @Override
    public final void loadAd(final BidRequestParams requestParams, AdResultListener listener) {
        AdItem item = new RtbResult();
        RtbResultData data = new RtbResultData();

        try {
            JSONObject json = new JSONObject();
            json.put("id", requestParams.getRequestId());
            // at and tmax are constants for this bidder, not values taken from requestParams.
            json.put("at", 2);
            json.put("tmax", 200);
            // Only blocked categories of the form IAB followed by digits are kept: IAB12 is sent
            // unchanged, while IAB, IAB7-1, SO3, an empty entry or a null entry each add an
            // RtbWarning and are left out.
            if (requestParams.getBlockedCategories() != null && requestParams.getBlockedCategories().length > 0) {
                JSONArray bcat = new JSONArray();
                for (String category : requestParams.getBlockedCategories()) {
                    boolean checking = false;
                    if (!(TextUtils.isEmpty(category))) {
                        String prefix = null;
                        if (category.startsWith("IAB")) prefix = "IAB";
                        if (prefix != null) {
                            String tmp = category.substring(prefix.length());
                            if (tmp.length() > 0 && TextUtils.isDigitsOnly(tmp)) {
                                checking = true;
                            }
                        }
                    }
                    if (checking) {
                        bcat.put(category);
                    } else {
                        // A rejected category does not fail the request; the warning just travels
                        // with the item.
                        item.setClickCallback(new RtbWarning("IllegalArgument bcat:" + category));
                    }
                }
                json.put("bcat", bcat);
            }
            if (requestParams.getBlockedAdvertisers() != null && requestParams.getBlockedAdvertisers().length > 0) {
                JSONArray badv = new JSONArray();
                for (String url : requestParams.getBlockedAdvertisers()) {
                    // Empty or null domains are dropped without a warning, and badv is sent even
                    // when every entry was dropped.
                    if (!(TextUtils.isEmpty(url))) {
                        JSONObject domain = new JSONObject();
                        domain.put("domain", url);
                        badv.put(domain);
                    }
                }
                json.put("badv", badv);
            }
            // Exactly one impression is sent, and it reuses the request id as its id.
            JSONArray imp = new JSONArray();
            json.put("imp", imp);

            JSONObject impValue = new JSONObject();
            imp.put(impValue);
            impValue.put("id", requestParams.getRequestId());

            JSONObject impBanner = new JSONObject();
            impValue.put("banner", impBanner);
            impBanner.put("w", requestParams.getWidth());
            impBanner.put("h", requestParams.getHeight());
            impBanner.put("pos", 1); // 1:above the fold

            // bidfloor is sent only when it is positive, as a string with JPY currency: 1.5f
            // becomes "1.5".
            if (requestParams.getBidFloor() > 0) {
                impValue.put("bidfloor", String.valueOf(requestParams.getBidFloor()));
                impValue.put("bidfloorcur", "JPY");
            }

            JSONObject appObj = new JSONObject();
            json.put("app", appObj);
            appObj.put("id", requestParams.getAppId());
            appObj.put("name", requestParams.getAppName());
            appObj.put("bundle", requestParams.getBundle());
            // The single publisher category becomes a one-element cat array.
            JSONArray catObj = new JSONArray();
            appObj.put("cat", catObj);
            catObj.put(requestParams.getCategory());

            JSONObject device = new JSONObject();
            json.put("device", device);
            device.put("ip", requestParams.getIp());
            device.put("ua", requestParams.getUserAgent());
            device.put("ifa", requestParams.getAdvertisingId());
            device.put("language", requestParams.getLanguage());
            device.put("os", "Android");

            String jsonData = json.toString();

            // errorCode is read as the HTTP status and errorMessage as the response body.
            AdErrorInfo response = SdkUtils.httpPost(bidUrl, requestParams.getLogger(), requestParams.getUserAgent(), jsonData, null, requestParams.getIp(), false);
            int responseCode = response.errorCode;
            if (responseCode == 200) {
                String res = null;
                // An empty body leaves res null. A whitespace-only body trims to "" and makes the
                // JSONObject constructor throw, which is caught below as status -7.
                if (!(TextUtils.isEmpty(response.errorMessage))) res = response.errorMessage.trim();
                if (res != null) {
                    JSONObject jsonRes = new JSONObject(res);
                    // Only the first seatbid and its first bid are read; a missing or empty array
                    // throws JSONException, which also ends in status -7.
                    JSONObject seatbidObj = jsonRes.getJSONArray("seatbid").getJSONObject(0);
                    if (seatbidObj != null) {
                        JSONObject bidObj = seatbidObj.getJSONArray("bid").getJSONObject(0);
                        if (bidObj != null) {

                            // price, iurl and adm are all required; getString throws when any of
                            // them is absent.
                            String price = bidObj.getString("price");
                            String iurl = bidObj.getString("iurl");
                            String adm = bidObj.getString("adm");

                            // Example: coefficient 1.5 and price "100" give 150.0 for
                            // BidFactory.createBid. A non-numeric price throws
                            // NumberFormatException and ends in status -7.
                            float priceCoefficient = requestParams.getPriceCoefficient("7001");
                            double dPrice = Double.parseDouble(price);
                            double calPrice = priceCoefficient * dPrice;
                            Bid bid = new BidFactory().createBid(calPrice);
                            data.price = bid;
                            data.impressionUrl = iurl;

                            // adm is inserted unescaped into a fixed HTML shell; the shell's
                            // trailing script queues the advertising id for a device-id sync
                            // script that the page loads.
                            data.html = "<html><head><base target=\"_blank\"><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><style>img{width:320px;height: auto;}@media screen and (min-width: 640px) and orientation: portrait){img{width:640px;height:auto;}}@media screen and (min-width:768px) and (orientation:landscape){img{width:640px;height: auto;}}</style></head><body style='text-align:center;padding:0;margin:0;overflow:hidden;'>" +
                                    adm +
                                    "<script type=\"text/javascript\"> var _fout_queue = _fout_queue || {}; if (_fout_queue.device_id_sync === void 0) _fout_queue.device_id_sync = {}; if (_fout_queue.device_id_sync.queue === void 0) _fout_queue.device_id_sync.queue = []; _fout_queue.device_id_sync.queue.push({'src': 'adfurikun','device_id': '" +
                                    requestParams.getAdvertisingId() + "'});(function() { var el = document.createElement('script'); el.type = 'text/javascript'; el.async = true; el.src = (('https:' == document.location.protocol) ? 'https://' : 'http://') + 'js.fout.jp/device_id_sync.js'; var s = document.getElementsByTagName('script')[0]; s.parentNode.insertBefore(el, s);})();</script></body></html>";

                            data.adnKey = "7001";
                            // RtbResult.isValid later returns this flag; auctionPriceMacro keeps
                            // the RtbResultData default.
                            data.valid = false; // secondPriceFlg
                        }
                    }
                    if (TextUtils.isEmpty(data.html)) {
                        // has no response data
                        item.setAdInfo(new RtbStatusCode(-7));
                    }
                } else {
                    // Response body is empty
                    item.setAdInfo(new RtbStatusCode(-7));
                }
            } else if (responseCode == 204) {
                // No Content
                item.setAdInfo(new RtbStatusCode(-4));
            } else {
                // Any other HTTP status gives -7 plus an RtbWarning built from the key, the status
                // and the body.
                item.setAdInfo(new RtbStatusCode(-7));
                RtbWarning w = RtbWarning.create("7001", responseCode, response.errorMessage);
                item.setClickCallback(w);
            }
        } catch (Exception e) {
            // Any exception thrown while building, posting or parsing ends up here; the logger
            // from requestParams must be non-null.
            requestParams.getLogger().logError(TAG, e.getMessage(), e);
            item.setAdInfo(new RtbStatusCode(-7));
        }

        // Runs on every path, so the listener always gets an item. After a failure its data still
        // holds the zero-price Bid from the RtbResultData constructor, which RtbMediator.onResult
        // accepts as non-null.
        item.setLoadCallback(data);
        listener.onResult(item);
    }

}
