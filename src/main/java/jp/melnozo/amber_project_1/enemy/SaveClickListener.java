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
	// データを保存
	//-----------------------------------------------
	@Override
	public final void onClick(View v) {
		// Saving is done by the static MapPositionDialog.save, which is passed the owning dialog.
		// This listener keeps no state apart from that reference.
		MapPositionDialog.moveToSelectedPosition(owner);
	}
}
