package jp.tjkapp.adfurikunsdk;

/**
 * SDK configurations
 */
public final class SdkConfig {
	/** Number of times to retry loading ad */
	public static int maxRetryCount = 4;
}
