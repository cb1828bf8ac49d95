/*
 * Holds the inputs of one bid request; each bidder's loadAd reads them to build its own JSON body.
 * There are no setters, so every field is set once in the constructor. Besides plain getters, it
 * resolves a per-network price multiplier from the priceCoefficients JSON and can dump all fields
 * through reflection for logging. Arrays and the JSON object are stored and returned by reference,
 * so a caller that changes them changes what every bidder thread sees.
 */
package jp.tjkapp.adfurikunsdk;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 * RTB Bid Request Parameter
 */
final class BidRequestParams {

    /**
     * Starts as an empty string, but the constructor always overwrites it, even with null.
     */
    private String ip = "";
    private String appId; // app id
    private float bidFloor; // minimum bidding price
    private int width; // width of display area
    private int height; // height of display area
    private String category; // registered publisher category
    private String[] blockedAdvertisers; // blocked advertiser domains
    private String[] blockedCategories; // blocked ad genre
    private int adType; // ad type
    private String advertisingId; // advertising id
    private String userAgent; // User-Agent
    private String bundle; // package name
    private String appName; // app name
    private String requestId; // bidding request id
    private int tmax; // Maximum response time for ad groups
    private String language;
    private String[] rtbKeys; // RTB ADNWK ARRAY
    private JSONObject priceCoefficients; // Adnetwork price correction coefficient
    private AdLogger logger;

    /**
     * RtbRequestParameters.
     *
     * @param writer2JapanSetting unused
     * @param appId               app id
     * @param bidFloor            minimum bidding price
     * @param width               width of display area
     * @param height              height of display area
     * @param category            registered publisher category
     * @param blockedDomains      blocked advertiser domains
     * @param blockedCategories   blocked ad genre
     * @param adType              ad type
     * @param advertisingId       advertising id
     * @param ip                  The IP address of the device
     * @param userAgent           User-Agent
     * @param bundle              package name
     * @param appName             app name
     * @param requestId           bidding request id
     * @param tmax                Maximum response time for ad groups
     * @param language            language
     * @param adNetworkKeys       rtb adNetworkKeys
     * @param priceCoefficients   Adnetwork price correction coefficient
     * @param logger              AdLogger
     */
    public BidRequestParams(String writer2JapanSetting, String appId, float bidFloor, int width, int height, String category, String[] blockedDomains, String[] blockedCategories, int adType, String advertisingId, String ip, String userAgent, String bundle, String appName, String requestId, int tmax, String language, String adNetworkKeys[], JSONObject priceCoefficients, AdLogger logger) {
        // No argument is checked or copied, so nulls pass straight through to the getters and then
        // into the request JSON.
        this.appId = appId;
        this.bidFloor = bidFloor;
        this.width = width;
        this.height = height;
        this.category = category;
        this.blockedAdvertisers = blockedDomains;
        this.blockedCategories = blockedCategories;
        this.adType = adType;
        this.advertisingId = advertisingId;
        this.userAgent = userAgent;
        this.bundle = bundle;
        this.appName = appName;
        this.ip = ip;
        this.requestId = requestId;
        this.tmax = tmax;
        this.language = language;
        this.rtbKeys = adNetworkKeys;
        this.priceCoefficients = priceCoefficients;
        this.logger = logger;
    }

    /*
     * Adnetwork price correction coefficient
     *
     * @param adNetWorkKey
     *            adNetWorkKey to acquire the correction coefficient for
     * @return price correction coefficient, 1.0 when absent or not positive
     */
    public final float getPriceCoefficient(String adNetWorkKey) {
        // Reads priceCoefficients[adNetWorkKey].price_coefficient. For
        // {"7000":{"price_coefficient":1.2}} and key "7000" the result is 1.2f. A missing key or
        // field throws JSONException, and the 1.0 default is kept.
        float mPriceCoefficient = 1.00F;
        try {
            // Requires priceCoefficients to be non-null, because only JSONException is caught
            // here.
            JSONObject mValueJsonObj = this.priceCoefficients.getJSONObject(adNetWorkKey);
            mPriceCoefficient = (float) mValueJsonObj.getDouble("price_coefficient");
        } catch (JSONException e) { }
        // A coefficient of zero or below, such as 0.0 or -0.5, is replaced by 1.0, so it can never
        // zero out or negate a bid price.
        if (mPriceCoefficient <= 0.00F) {
            mPriceCoefficient = 1.00F;
        }
        return mPriceCoefficient;
    }

    public final String getIp() {
        return this.ip;
    }

    public final String getAppId() {
        return appId;
    }

    public final float getBidFloor() {
        return bidFloor;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final String getCategory() {
        return category;
    }

    /**
     * Returns the stored array itself; the bidders skip or warn on bad entries rather than relying
     * on any checks here.
     */
    public final String[] getBlockedAdvertisers() {
        return blockedAdvertisers;
    }

    public final String[] getBlockedCategories() {
        return blockedCategories;
    }

    public final int getAdType() {
        return adType;
    }

    public final String getAdvertisingId() {
        return advertisingId;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    public final String getBundle() {
        return bundle;
    }

    public final String getAppName() {
        return appName;
    }

    public final String getRequestId() {
        return requestId;
    }

    /**
     * Each entry is expected to be a decimal integer string, since RtbMediator.start2 parses them
     * with Integer.parseInt to choose the bidders.
     */
    public final String[] getRtbKeys() {
        return this.rtbKeys;
    }

    /**
     * Bidders call logError on this logger inside their catch blocks, so it must be non-null
     * there.
     */
    public final AdLogger getLogger() {
        return this.logger;
    }

    /**
     * SocdmRtbBidder sends this value as the request tmax; FoutRtbBidder sends its own constant.
     */
    public final int getTmax() {
        return this.tmax;
    }

    public final String getLanguage() {
        return this.language;
    }

    /*
    * output class fields
    */
    @Override
    public final String toString() {
        // Walks every declared field of this class, including logger and priceCoefficients,
        // writing one name = value line each. The output contains raw values such as ip and
        // advertisingId.
        StringBuilder buf = new StringBuilder();
        buf.append("Class: " + getClass().getCanonicalName() + "\n");
        buf.append("Settings:\n");
        for (final Field f : this.getClass().getDeclaredFields()) {
            try {
                f.setAccessible(true);
                Object value = f.get(this);
                buf.append(f.getName() + " = " + value + "\n");
                // By default a String array prints only as a type and identity hash, so its
                // elements are appended too: {"a","b"} adds the line data:[a,b,] with a trailing
                // comma.
                if (value != null && value.getClass().getName().equals("[Ljava.lang.String;")) {
                    buf.append("data:[");
                    for (String i : (String[]) value) {
                        buf.append(i + ",");
                    }
                    buf.append("]\n");
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is reported in the output instead of aborting the
                // dump.
                buf.append(f.getName() + " = access denied\n");
            }
        }
        return buf.toString();
    }
}
