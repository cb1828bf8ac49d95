/*
 * Groups a row layout with its name and usage text views as package-private fields for a caller to
 * fill.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * リスト行用のレイアウトを保持
 */
final class EquipRowHolder {
	/** 行のレイアウト */
	RelativeLayout layout;

	/** 名称のテキストビュー */
	TextView nameText;

	/** 使用回数のテキストビュー */
	TextView usageText;

	EquipRowHolder() {}
}
