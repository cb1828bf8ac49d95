/*
 * Caches a hint row's container, state icon and heading text view so HintListAdapter rebinds
 * recycled rows without findViewById.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * HintListAdapterのリスト用のレイアウトを保持
 */
final class HintViewHolder {
	/** 各リストエントリーのレイアウト */
	RelativeLayout baseLayout;

	/** ヒント有効無効アイコンビュー */
	ImageView iconView;

	/** ヒント見出しのテキストビュー */
	TextView subjectText;

	HintViewHolder() {}
}
