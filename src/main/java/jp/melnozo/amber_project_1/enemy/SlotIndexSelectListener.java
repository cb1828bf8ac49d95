/*
 * Keeps ItemPopup.selectedItem in step with the item spinner. It turns the zero-based row position
 * into the full item ID by adding 2000000, and does nothing when no row is selected.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.widget.AdapterView;

final class SlotIndexSelectListener
	implements AdapterView.OnItemSelectedListener {

	private ItemPopup owner;

	SlotIndexSelectListener(ItemPopup owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// アイテムIDをセット
		owner.selectedItem = 2000000 + position;
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// 選択肢がなければ何も起こさない
	}
}
