/*
 * Caches a menu row's container and label text view so OthersMenuAdapter rebinds a recycled row
 * without findViewById.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * OthersMenuAdapterのリスト用のレイアウトを保持
 */
final class OthersMenuViewHolder {
	/** 各リストエントリーのレイアウト */
	RelativeLayout baseLayout;

	/** その他のメニュー項目のラベルテキストビュー */
	TextView labelText;

	OthersMenuViewHolder() {}
}
