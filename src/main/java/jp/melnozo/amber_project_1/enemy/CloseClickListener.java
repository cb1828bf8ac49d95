/*
 * Click handler that forwards to the owning MapPositionDialog's setActive(true). It keeps only the
 * dialog reference and does no work of its own.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.view.View.OnClickListener;

//-----------------------------------------------
// 閉じるクリックリスナ
//-----------------------------------------------
final class CloseClickListener implements OnClickListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private MapPositionDialog owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	CloseClickListener(MapPositionDialog owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// 閉じる
	//-----------------------------------------------
	@Override
	public final void onClick(View v) {
		// This is the same pattern as CancelClickListener, but what closing involves is decided by
		// MapPositionDialog's setActive.
		owner.setActive(true);
	}
}
