/*
 * Spinner listener for the first front-row slot. It turns the selected item's id into an enemy id
 * through enemyIds and stores it in enemyLevels[0], which ApplyClickListener reads when the battle
 * starts.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

//-----------------------------------------------
// 前衛の１枠目選択リスナ
//-----------------------------------------------
final class FirstSlotSelectListener implements OnItemSelectedListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private EnemySettingsView owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	FirstSlotSelectListener(EnemySettingsView owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// 選択時の処理
	//-----------------------------------------------
	@Override
	public final void onItemSelected(AdapterView<?> parent, View       view, int       position, long        id) {
		// The adapter's id equals the item position, so position 2 stores enemyIds[2] = 1001, and
		// position 0 stores 0, which empties the slot. onNothingSelected leaves the previous value
		// in place.
		owner.enemyLevels[0] = owner.enemyIds[(int) id];
	}
	//-----------------------------------------------
	// 未選択時の処理
	//-----------------------------------------------
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
