/*
 * Spinner listener for AccountIdDialog. It maps the chosen item through the dialog's idValues
 * array and stores the result in selectedIndex, which BattleRenderTask later passes to
 * GameDataStore.loadEncounter.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

//-----------------------------------------------
// 選択リスナ
//-----------------------------------------------
final class PresetSelectListener implements OnItemSelectedListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private AccountIdDialog owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	PresetSelectListener(AccountIdDialog owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// 選択時の処理
	//-----------------------------------------------
	@Override
	public final void onItemSelected(AdapterView<?> parent, View       view, int       position, long        id) {
		// The item id is used as an index, so idValues needs an entry for every item the spinner
		// shows. When nothing is selected, the previous selectedIndex stays as it was.
		owner.selectedIndex = owner.idValues[(int) id];
	}
	//-----------------------------------------------
	// 未選択時の処理
	//-----------------------------------------------
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
