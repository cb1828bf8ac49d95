package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.view.View.OnClickListener;

//-----------------------------------------------
// バトル開始クリックリスナ
//-----------------------------------------------
final class StartBattleClickListener implements OnClickListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private AccountIdDialog owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	StartBattleClickListener(AccountIdDialog owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// バトル開始
	//-----------------------------------------------
	@Override
	public final void onClick(View v) {
		// Starting is delegated to the static AccountIdDialog.queueStart with the owning dialog.
		// The click does not check selectedIndex before that call.
		AccountIdDialog.queueStart(owner);
	}
}
