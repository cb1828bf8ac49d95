/*
 * Holds an ad's name, URL and tracking ID, each starting empty.
 */
package jp.tjkapp.adfurikunsdk;

public final class AdInfo {
	public String name;
	public String url;
	public String trackingId;
	public AdInfo() {
		super();
		name = "";
		url = "";
		trackingId	= "";
	}
}
