package jp.tjkapp.adfurikunsdk;

/**
 * Adfurikun広告イベントの通知を受けるリスナーです
 *
 */
public interface AdEventListener {

	/**
	 * クリックされた
	 */
	public void onOpen();
	
	/**
	 * 広告を閉じた
	 */
	public void onClose();
}
