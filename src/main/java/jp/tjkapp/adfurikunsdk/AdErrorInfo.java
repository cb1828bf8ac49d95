/*
 * Holds an ad error's message and code, defaulting to empty and -2.
 */
package jp.tjkapp.adfurikunsdk;

public final class AdErrorInfo {
	public String	errorMessage;
	public int errorCode;

	public AdErrorInfo() {
		super();
		errorMessage = "";
		errorCode = -2;
	}
}
