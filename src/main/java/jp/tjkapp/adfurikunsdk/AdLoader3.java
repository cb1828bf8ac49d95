/*
 * Returns cached ad settings for a slot while they are under fifteen minutes old; otherwise it
 * starts a background LoadThread and returns null. Each call overwrites the shared adId and
 * cacheEntry fields.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;

import com.shared.util.SdkUtils;

/**
 * 経過時間をキャンディデイトとするキャッシュ戦略
 */
public final class AdLoader3 {
	Context context;
	AdSettings cacheEntry;
	String appId;
	String adId;
	AdLogger settings;

	public AdLoader3(final Context context) {
		super();
		this.context = context;
		this.settings = AdLogger.getInstance(this.context);
		this.appId = SdkUtils.getAppId(this.context);
	}

	/**
	 * 設定のキャッシュを管理する
	 * @param adId 広告枠を特定するID
	 * @return 対応するAdSettingsまたはnull
	 */
	public final AdSettings loadAd(final String adId) {
		this.adId = adId;
		/*
		 * 経過時間が閾値より小さい（鮮度を満たす）
		 * 判断に用いる時間はシステム主時間からのミリ秒
		 */
		if(cacheEntry == null || !adId.equals(null)) {
			cacheEntry = AdSettings.parse(context,
					this.adId, SdkUtils.decode(SdkUtils.loadCachedData(context, this.adId)), true);
			if(cacheEntry == null) {
				startLoadThread();
				return cacheEntry;
			}
		}

		// Expiry is the last update time plus 900000 ms, so settings updated at time T stay fresh
		// until T plus 15 minutes.
		cacheEntry.setExpireTime(SdkUtils.getLastUpdateTime(context, this.adId) + 1000 * 60 * 15);
		if(cacheEntry.isExpired()) {
			startLoadThread();
		} else {
			return cacheEntry;
		}
		return null;
	}
	/** Thread to download new setting data */
	LoadThread loadThread;
	/**
	 * run {@link LoadThread} on background
	 */
	private synchronized void startLoadThread() {
		// A new thread starts only when none is running, so repeated stale lookups share one
		// download.
		if(loadThread == null || !loadThread.isAlive()) {
			loadThread = new LoadThread(this);
			loadThread.start();
		}
	}
}
