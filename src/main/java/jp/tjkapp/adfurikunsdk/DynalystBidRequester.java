/*
 * Builds an OpenRTB-style bid request for one banner or interstitial impression, posts it and
 * converts the reply into an RtbResult for the listener. The endpoint is picked once at
 * construction from the SDK test-mode flag. The first bid's price is scaled by the coefficient for
 * key "7002" and its markup, with the click macro stripped, is wrapped in an HTML page. Failures,
 * including caught exceptions, still end in a single onResult call with a status code on the
 * result.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import com.shared.util.SdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class DynalystBidRequester implements AdLoader {

    private final static String TAG = DynalystBidRequester.class.getSimpleName();
    private final String endpoint;


    /**
     * Test mode selects the staging endpoint, otherwise the production one; the choice is fixed
     * for the object's lifetime.
     */
    public DynalystBidRequester() {
        final boolean isTest = SdkUtils.isTestMode();
        endpoint = isTest ?
                "http://bid01-e.stg.dynalyst.jp/adfurikun/test" :
                "http://bid01-e.dynalyst.jp/adfurikun";
    }

    @Override
    public void loadAd(BidRequestParams params, AdResultListener listener) {
        // clickCallback is the result object passed to the listener; callback collects price and
        // HTML and is attached at the end.
        AdItem clickCallback = new RtbResult();
        RtbResultData callback = new RtbResultData();

        try {
            JSONObject request = new JSONObject();
            request.put("id", params.getRequestId());
            request.put("at", 2);
            request.put("tmax", params.getTmax());

            JSONArray imp_array = new JSONArray();
            request.put("imp", imp_array);
            JSONObject imp = new JSONObject();
            imp_array.put(imp);
            // The request id is reused as the impression id.
            imp.put("id", params.getRequestId());
            // Ad type 9 marks the impression as interstitial (instl 1); any other type sends 0.
            imp.put("instl", (params.getAdType() == 9) ? 1 : 0);

            JSONObject banner = new JSONObject();
            imp.put("banner", banner);
            banner.put("h", params.getHeight());
            banner.put("w", params.getWidth());
            banner.put("id", params.getAppId());
            banner.put("pos", 1);
            JSONObject app = new JSONObject();
            request.put("app", app);
            app.put("id", params.getAppId());
            JSONArray cat = new JSONArray();
            app.put("cat", cat);
            cat.put(params.getCategory());
            app.put("bundle", params.getBundle());

            JSONObject device = new JSONObject();
            request.put("device", device);
            device.put("dnt", 0);
            device.put("language", params.getLanguage());
            device.put("ua", "DYNALYST_NON_ESCAPE_USERAGENT");
            device.put("ip", params.getIp());
            device.put("os", "Android");

            JSONObject user = new JSONObject();
            request.put("user", user);
            user.put("id", params.getAdvertisingId());

            // Category blocks accept only IAB plus one or more digits, e.g. "IAB7" is sent but
            // "IAB7-1", "IAB" or null are skipped with an RtbWarning on the result.
            if (params.getBlockedCategories() != null && params.getBlockedCategories().length > 0) {
                JSONArray bcat = new JSONArray();
                for (String bc : params.getBlockedCategories()) {
                    boolean check = false;
                    if (!TextUtils.isEmpty(bc)) {
                        String pre = null;
                        if (bc.startsWith("IAB")) {
                            pre = "IAB";
                        }
                        if (pre != null) {
                            String rest = bc.substring(pre.length());
                            check = (rest.length() > 0 && TextUtils.isDigitsOnly(rest));
                        }
                    }
                    if (check) {
                        bcat.put(bc);
                    } else {
                        RtbWarning w = new RtbWarning("IllegalArgument bcat:" + bc);
                        clickCallback.setClickCallback(w);
                    }
                }
                request.put("bcat", bcat);
            }
            // Advertiser blocks are sent unvalidated; a null or empty array leaves the field out.
            if (params.getBlockedAdvertisers() != null && params.getBlockedAdvertisers().length > 0) {
                JSONArray badv = new JSONArray();
                for (String b : params.getBlockedAdvertisers()) {
                    badv.put(b);
                }
                request.put("badv", badv);
            }

            // The marker written into device.ua is swapped for the real user agent after
            // serialization, so the agent reaches the body exactly as given rather than with the
            // escaping toString applies, for example to slashes.
            String bodyString = request.toString().replace("DYNALYST_NON_ESCAPE_USERAGENT", params.getUserAgent());
            // errorCode is treated as the HTTP status and errorMessage as the response body.
            final AdErrorInfo res = SdkUtils.httpPost(endpoint, params.getLogger(), params.getUserAgent(), bodyString, null, params.getIp(), false);
            if (res.errorCode == 200) {
                if (!TextUtils.isEmpty(res.errorMessage)) {
                    JSONObject o = new JSONObject(res.errorMessage.trim());
                    // Only the first seat and its first bid count; missing arrays or indexes throw
                    // and end in the catch with -7.
                    JSONObject s = o.getJSONArray("seatbid").getJSONObject(0);
                    if (s != null) {
                        JSONObject b = s.getJSONArray("bid").getJSONObject(0);

                        if (b != null) {
                            String priceStr = b.getString("price");
                            String resHtml = b.getString("adm");
                            // Removes the click macro from the markup, leaving nothing in its
                            // place.
                            if (!TextUtils.isEmpty(resHtml)) {
                                resHtml = resHtml.replace("${SSP_CLICK_URL}", "");
                            }

                            // For example a price of "3.0" with coefficient 0.5 becomes 1.5; a
                            // non-numeric price throws into the catch.
                            double price = Double.parseDouble(priceStr) * params.getPriceCoefficient("7002");
                            callback.price = new BidFactory().createBid(price);
                            callback.impressionUrl = "";
                            // Page wrapper opens links in a new target, centers the ad without
                            // margins or scrolling and sizes images by screen width.
                            String header = "<html><head><base target=\"_blank\"><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><style>img{width:320px;height: auto;}@media screen and (min-width: 640px) and orientation: portrait){img{width:640px;height:auto;}}@media screen and (min-width:768px) and (orientation:landscape){img{width:640px;height: auto;}}</style></head><body style='text-align:center;padding:0;margin:0;overflow:hidden;'>";
                            callback.html = header + resHtml + "</body></html>";
                            callback.adnKey = "7002";
                            StringBuilder sb = new StringBuilder();
                            sb.append("price:").append(callback.price.getPrice());
                            sb.append(", impUrl:").append(callback.impressionUrl);
                            sb.append(", resHtml:").append(callback.html);
                            sb.append(", adnKey:").append(callback.adnKey);
                        }
                    }
                    if (TextUtils.isEmpty(callback.html)) {
                        // no bid
                        clickCallback.setAdInfo(new RtbStatusCode(-7));
                    }
                } else {
                    // no content
                    clickCallback.setAdInfo(new RtbStatusCode(-7));
                }
            } else if (res.errorCode == 204) {
                // no content
                clickCallback.setAdInfo(new RtbStatusCode(-4));
            } else {
                // unexpected status
                clickCallback.setAdInfo(new RtbStatusCode(-7));
                // Unexpected statuses also record a warning with the network key, status code and
                // body.
                RtbWarning w = RtbWarning.create("7002", res.errorCode, res.errorMessage);
                clickCallback.setClickCallback(w);
            }
        } catch (Exception e) {
            params.getLogger().logError(TAG, e.getMessage(), e);
            // request or response handling failed
            clickCallback.setAdInfo(new RtbStatusCode(-7));
        }
        // Runs on every path that reaches it, including after a caught exception, so each call
        // produces one onResult.
        clickCallback.setLoadCallback(callback);
        listener.onResult(clickCallback);
    }

}
