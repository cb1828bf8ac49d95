/*
 * Click handler that forwards to the owning AccountIdDialog's setActive(true). It holds only the
 * dialog reference and has no state or checks of its own.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.view.View.OnClickListener;

//-----------------------------------------------
// ダイアログ閉じるクリックリスナ
//-----------------------------------------------
final class CloseDialogClickListener implements OnClickListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private AccountIdDialog owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	CloseDialogClickListener(AccountIdDialog owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// ダイアログを閉じる
	//-----------------------------------------------
	@Override
	public final void onClick(View v) {
		// The true argument is the only value this handler ever passes. It mirrors how
		// CancelClickListener closes EnemySettingsView.
		owner.setActive(true);
	}
}
