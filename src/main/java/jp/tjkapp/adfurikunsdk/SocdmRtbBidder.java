/*
 * Performs one synchronous RTB round trip for bidder key "7000". It builds a JSON request from
 * BidRequestParams, posts it with SdkUtils.httpPost, and reads the first bid of the first seat. It
 * turns that bid's click and image URLs into a small HTML banner stored in RtbResultData with a
 * corrected price. Every outcome, errors included, ends in exactly one listener.onResult call
 * carrying an RtbResult whose status and warnings describe the result. Unlike FoutRtbBidder, it
 * nests blocking rules under restrictions, accepts SO categories and builds the markup itself.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import com.shared.util.SdkUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** @hide */
class SocdmRtbBidder implements AdLoader {

    private static final String TAG = SocdmRtbBidder.class.getSimpleName();

    private final String bidUrl;

    public SocdmRtbBidder() {
        if (SdkUtils.isTestMode()) {
            this.bidUrl = "http://tg.test.socdm.com/rtb/bid?id=8365&posall=RTB&proto=adfuri";
        } else {
            this.bidUrl = "http://adfuri.socdm.com/rtb/bid?id=17873&posall=RTB&proto=adfuri";
        }
    }

    @Override
    public final void loadAd(final BidRequestParams requestParams, AdResultListener listener) {
        AdItem item = new RtbResult();
        RtbResultData data = new RtbResultData();

        try {
            JSONObject json = new JSONObject();
            json.put("id", requestParams.getRequestId());
            json.put("at", 2);
            // tmax is taken from the request here.
            json.put("tmax", requestParams.getTmax());

            JSONArray imp = new JSONArray();
            json.put("imp", imp);

            JSONObject impValue = new JSONObject();
            imp.put(impValue);

            // The impression uses impid plus flat w, h and pos fields rather than a nested banner
            // object.
            impValue.put("impid", requestParams.getRequestId());
            impValue.put("h", requestParams.getHeight());
            impValue.put("w", requestParams.getWidth());
            impValue.put("pos", 1); // 1:above the fold

            JSONObject appObj = new JSONObject();
            json.put("app", appObj);
            appObj.put("aid", requestParams.getAppId());
            appObj.put("name", requestParams.getAppName());

            JSONArray catObj = new JSONArray();
            appObj.put("cat", catObj);
            catObj.put(requestParams.getCategory());

            // The package name goes in the domain field.
            appObj.put("domain", requestParams.getBundle());

            JSONObject device = new JSONObject();
            json.put("device", device);
            device.put("ip", requestParams.getIp());
            device.put("ua", requestParams.getUserAgent());
            device.put("language", requestParams.getLanguage());
            device.put("ifa", requestParams.getAdvertisingId());

            // restrictions is always sent, and is empty when there is nothing to block.
            JSONObject restrictions = new JSONObject();
            json.put("restrictions", restrictions);
            if (requestParams.getBlockedCategories() != null && requestParams.getBlockedCategories().length > 0) {
                JSONArray bcat = new JSONArray();
                for (String category : requestParams.getBlockedCategories()) {
                    // Each valid category becomes an object keyed by its lowercase prefix: IAB12
                    // gives {"iab":"12"} and SO3 gives {"so":"3"}. IAB, SOx, IAB7-1, empty and
                    // null entries leave the first slot empty and add an RtbWarning.
                    String[] category_arr = {"", ""};
                    if (!(TextUtils.isEmpty(category))) {
                        String prefix = null;
                        if (category.startsWith("IAB")) {
                            prefix = "IAB";
                        } else if (category.startsWith("SO")) {
                            prefix = "SO";
                        }
                        if (prefix != null) {
                            String tmp = category.substring(prefix.length());
                            if (tmp.length() > 0 && TextUtils.isDigitsOnly(tmp)) {
                                // Locale.ENGLISH keeps the lowercase prefix fixed under device
                                // locales such as Turkish, where the default locale would change
                                // the letter I.
                                category_arr[0] = prefix.toLowerCase(Locale.ENGLISH);
                                category_arr[1] = tmp;
                            }
                        }
                    }
                    if (!(TextUtils.isEmpty(category_arr[0]))) {
                        JSONObject categoryObject = new JSONObject();
                        categoryObject.put(category_arr[0], category_arr[1]);
                        bcat.put(categoryObject);
                    } else {
                        item.setClickCallback(new RtbWarning("IllegalArgument bcat:" + category));
                    }
                }
                restrictions.put("bcat", bcat);
            }
            if (requestParams.getBlockedAdvertisers() != null && requestParams.getBlockedAdvertisers().length > 0) {
                JSONArray badv = new JSONArray();
                for (String url : requestParams.getBlockedAdvertisers()) {
                    // Empty or null domains are dropped silently, and badv is still sent if every
                    // entry was dropped.
                    if (!(TextUtils.isEmpty(url))) {
                        JSONObject domain = new JSONObject();
                        domain.put("domain", url);
                        badv.put(domain);
                    }
                }
                restrictions.put("badv", badv);
            }

            String jsonData = json.toString();

            AdErrorInfo response = SdkUtils.httpPost(bidUrl, requestParams.getLogger(), requestParams.getUserAgent(), jsonData, null, requestParams.getIp(), false);
            int responseCode = response.errorCode;
            if (responseCode == 200) {
                String res = null;
                // An empty body leaves res null. A whitespace-only body trims to "" and the
                // JSONObject constructor throws, ending in status -7.
                if (!(TextUtils.isEmpty(response.errorMessage))) res = response.errorMessage.trim();
                if (res != null) {
                    JSONObject jsonRes = new JSONObject(res);
                    JSONArray seatBidArr = jsonRes.getJSONArray("seatbid");
                    // A missing seatbid key throws and gives -7, while an empty seatbid array just
                    // skips parsing and gives -4 below.
                    if (seatBidArr != null && seatBidArr.length() > 0) {
                        JSONObject seatbidObj = seatBidArr.getJSONObject(0);
                        if (seatbidObj != null) {
                            // An empty bid array throws JSONException, which ends in status -7.
                            JSONObject bidObj = seatbidObj.getJSONArray("bid").getJSONObject(0);
                            if (bidObj != null) {

                                // price, impurl, clickurl and imgurl are all required; getString
                                // throws when any of them is absent.
                                String price = bidObj.getString("price");
                                String impurl = bidObj.getString("impurl");
                                String clickurl = bidObj.getString("clickurl");
                                String imgurl = bidObj.getString("imgurl");

                                // An empty price string produces no markup, and so status -4.
                                if (!TextUtils.isEmpty(price)) {
                                    String adm;
                                    // adType 9 gets a shell without the width-limiting style
                                    // block, with a width attribute on the image instead; every
                                    // other type uses the CSS-sized layout.
                                    if (requestParams.getAdType() != 9) {
                                        // In both layouts the click and image URLs pass through
                                        // TextUtils.htmlEncode before going into attributes, so
                                        // quotes and ampersands in them are escaped.
                                        adm = "<html><head><base target=\"_blank\"><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><style>img{width:320px;height: auto;}@media screen and (min-width: 640px) and orientation: portrait){img{width:640px;height:auto;}}@media screen and (min-width:768px) and (orientation:landscape){img{width:640px;height: auto;}}</style></head><body style='text-align:center;padding:0;margin:0;overflow:hidden;'>" +
                                                "<div style=\"text-align:center;\"><a href=\"" + TextUtils.htmlEncode(clickurl) + "\">" +
                                                "<img src=\"" + TextUtils.htmlEncode(imgurl) + "\">" +
                                                "</a></div></body></html>";
                                    } else {
                                        adm = "<html><head><base target=\"_blank\"><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /></head><body style='text-align:center;padding:0;margin:0;overflow:hidden;'>" +
                                                "<div style=\"text-align:center;\"><a href=\"" + TextUtils.htmlEncode(clickurl) + "\">" +
                                                "<img src=\"" + TextUtils.htmlEncode(imgurl) + "\" width=\"100%%\">" +
                                                "</a></div></body></html>";
                                    }
                                    // Example: coefficient 0.5 and price "250" give 125.0 for
                                    // BidFactory.createBid. A non-numeric price throws and ends in
                                    // status -7.
                                    float priceCoefficient = requestParams.getPriceCoefficient("7000");
                                    double calPrice = priceCoefficient * Double.parseDouble(price);
                                    Bid bid = new BidFactory().createBid(calPrice);
                                    data.price = bid;
                                    data.impressionUrl = impurl;
                                    data.html = adm;
                                    data.adnKey = "7000";
                                    // Replaces the default ${AUCTION_PRICE} macro that
                                    // RtbResult.getTrackingUrl returns.
                                    data.auctionPriceMacro = "${SSP_WINNING_PRICE}";
                                }
                            }
                        }
                    }
                    // Reached for an empty seatbid array or an empty price, giving status -4, as
                    // for HTTP 204.
                    if (TextUtils.isEmpty(data.html)) {
                        // has no response data
                        item.setAdInfo(new RtbStatusCode(-4));
                    }
                } else {
                    // Response body is empty
                    item.setAdInfo(new RtbStatusCode(-7));
                }
            } else if (responseCode == 204) {
                // No Content
                item.setAdInfo(new RtbStatusCode(-4));
            } else {
                // Any other HTTP status gives -7 plus an RtbWarning with the key, the status and
                // the body.
                item.setAdInfo(new RtbStatusCode(-7));
                RtbWarning w = RtbWarning.create("7000", responseCode, response.errorMessage);
                item.setClickCallback(w);
            }
        } catch (Exception e) {
            // Any exception while building, posting or parsing ends here; the logger from
            // requestParams must be non-null.
            requestParams.getLogger().logError(TAG, e.getMessage(), e);
            item.setAdInfo(new RtbStatusCode(-7));
        }

        // Runs on every path, so the listener always receives an item; after a failure its data
        // still holds the zero-price Bid from RtbResultData.
        item.setLoadCallback(data);
        listener.onResult(item);
    }

}
