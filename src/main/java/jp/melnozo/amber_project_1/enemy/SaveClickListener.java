package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.view.View.OnClickListener;

//-----------------------------------------------
// セーブクリックリスナ
//-----------------------------------------------
final class SaveClickListener implements OnClickListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private MapPositionDialog owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	SaveClickListener(MapPositionDialog owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// 選択した位置へ移動
	//-----------------------------------------------
	@Override
	public final void onClick(View v) {
		// Moving is done by the static MapPositionDialog.moveToSelectedPosition, which is passed
		// the owning dialog. This listener keeps no state apart from that reference.
		MapPositionDialog.moveToSelectedPosition(owner);
	}
}
