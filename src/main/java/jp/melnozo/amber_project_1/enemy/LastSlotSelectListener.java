/*
 * Spinner listener for the last back-row slot. It turns the selected item's id into an enemy id
 * through enemyIds and stores it in enemyLevels[9], which ApplyClickListener encodes as row 2,
 * position 5.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

//-----------------------------------------------
// 後衛の最後枠選択リスナ
//-----------------------------------------------
final class LastSlotSelectListener implements OnItemSelectedListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private EnemySettingsView owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	LastSlotSelectListener(EnemySettingsView owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// 選択時の処理
	//-----------------------------------------------
	@Override
	public final void onItemSelected(AdapterView<?> parent, View       view, int       position, long        id) {
		// The item id is the adapter position, so position 1 stores enemyIds[1] = 1000, and
		// position 0 stores 0, which removes the slot from the battle. Clearing the selection
		// keeps the old value.
		owner.enemyLevels[9] = owner.enemyIds[(int) id];
	}
	//-----------------------------------------------
	// 未選択時の処理
	//-----------------------------------------------
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
