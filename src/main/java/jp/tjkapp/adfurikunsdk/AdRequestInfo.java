/*
 * Holds a label, package name and version, each starting as an empty string.
 */
package jp.tjkapp.adfurikunsdk;

public final class AdRequestInfo {
	public String label;
	public String packageName;
	public String version;

	public AdRequestInfo() {
		super();
		label	= "";
		packageName	= "";
		version	= "";
	}
}
