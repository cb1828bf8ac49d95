/*
 * Close-button handler for EnemySettingsView. A click calls setActive(true), which plays the
 * cancel sound and then closes the view through the overlay with code 7000000.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.view.View.OnClickListener;

//-----------------------------------------------
// 閉じるクリックリスナ
//-----------------------------------------------
final class CancelClickListener implements OnClickListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private EnemySettingsView owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	CancelClickListener(EnemySettingsView owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// クリック時の処理
	//-----------------------------------------------
	@Override
	public final void onClick(View v) {
		// Passing true is what adds the cancel sound; setActive(false) would close the view
		// without it.
		owner.setActive(true);
	}
}
