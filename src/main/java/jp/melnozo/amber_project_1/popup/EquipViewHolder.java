/*
 * Caches a row's container, icon view, and name and usage text views so EquipListAdapter rebinds a
 * recycled row without findViewById.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * EquipListAdapterのリスト用のレイアウトを保持
 */
final class EquipViewHolder {
	/** 各リストエントリーのレイアウト */
	RelativeLayout baseLayout;

	/** 装備アイコンビュー */
	ImageView iconView;

	/** 素材名称のテキストビュー */
	TextView nameText;

	/** 素材の使用回数のテキストビュー */
	TextView usageText;

	EquipViewHolder() {}
}
