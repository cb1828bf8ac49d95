/*
 * Substitutes a price for a macro string, in either the stored template or a caller's text. With
 * the flag false the plain price is used; otherwise the result of SdkUtils.encryptPrice for the
 * key, price and udid is used.
 */
package jp.tjkapp.adfurikunsdk;

import com.shared.util.SdkUtils;

final class SecondPriceEncryptor {

    private String mTemplate = "";
    private String mMacro = "";
    private String mKey = "";
    private double mPrice = 0;
    private String mUdid = "";
    private String mEncryptredPrice = "";
    private boolean mPriceFlg = true;
    private AdLogger mLogger = null;

    public SecondPriceEncryptor(String template, String key, double originPrice, String macroValue, String udid, boolean forCheckion, AdLogger logger) {
        this.mTemplate = template;
        this.mMacro = macroValue;
        this.mKey = key;
        this.mPrice = originPrice;
        this.mUdid = udid;
        this.mPriceFlg = forCheckion;
        this.mLogger = logger;
    }

    /**
     * Recomputes the price on every call and replaces every occurrence of the macro.
     */
    public final String applyPrice(String baseReqContent) {
        this.mEncryptredPrice = resolvePrice();

        return baseReqContent.replace(this.mMacro, this.mEncryptredPrice);
    }

    public final boolean containsMacro() {
        return (this.mTemplate.indexOf(this.mMacro) >= 0);
    }

    public final String buildTemplate() {
        this.mEncryptredPrice = resolvePrice();
        return this.mTemplate.replace(this.mMacro, this.mEncryptredPrice);
    }

    /**
     * With the flag false, 120.0 becomes "120.0" and is cached in mEncryptredPrice. With the flag
     * true and an empty cache, it returns encryptPrice's errorMessage without storing it, so every
     * call encrypts again.
     */
    public final String resolvePrice() {
        if (!this.mPriceFlg) {
            // Response second price
            this.mEncryptredPrice = String.valueOf(this.mPrice);
        } else if (this.mEncryptredPrice.length() <= 0) {
            // Encrypted second price
            return SdkUtils.encryptPrice(this.mKey, String.valueOf(this.mPrice), this.mLogger, this.mUdid).errorMessage;
        }
        return this.mEncryptredPrice;
    }
}
