/*
 * Spinner listener that stores the chosen position as the MapPositionDialog's posY. That dialog is
 * the object SaveClickListener passes to MapPositionDialog.moveToSelectedPosition.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

//-----------------------------------------------
// 位置Yの選択リスナ
//-----------------------------------------------
final class RoundSelectListener implements OnItemSelectedListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private MapPositionDialog owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	RoundSelectListener(MapPositionDialog owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// アイテムが選択されたとき
	//-----------------------------------------------
	@Override
	public final void onItemSelected(AdapterView<?> parent, View       view, int       position, long        id) {
		// Unlike the enemy slot listeners, the position is stored as is, with no lookup table, so
		// the first item gives 0 and the fifth gives 4. onNothingSelected keeps the last value.
		owner.posY = position;
	}
	//-----------------------------------------------
	// アイテムが選択されなかったとき
	//-----------------------------------------------
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
