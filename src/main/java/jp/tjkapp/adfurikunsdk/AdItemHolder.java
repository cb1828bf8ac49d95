/*
 * Contract for anything that holds one AdItem and lets it be replaced.
 */
package jp.tjkapp.adfurikunsdk;

interface AdItemHolder {

    AdItem getAd();

    void setAd(AdItem adItem);
}
