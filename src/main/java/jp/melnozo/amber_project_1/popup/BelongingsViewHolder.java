/*
 * Caches the row container and its name and memo text views so a recycled belongings row is
 * rebound without findViewById.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * BelongingsListAdapterのリスト用のレイアウトを保持
 */
final class BelongingsViewHolder {
	/** 各リストエントリーのレイアウト */
	RelativeLayout baseLayout;

	/** 名前のテキストビュー */
	TextView nameText;

	/** 説明のテキストビュー */
	TextView memoText;

	BelongingsViewHolder() {}
}
