/*
 * Holds a width and height pair; both start at zero.
 */
package jp.tjkapp.adfurikunsdk;

/**
 * {@link AdWebView}のレイアウトサイズ格納クラス
 */
public final class AdSize {
	public int width;
	public int height;
}
