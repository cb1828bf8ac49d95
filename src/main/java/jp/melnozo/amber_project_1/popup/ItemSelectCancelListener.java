/*
 * Handles the cancel button of the item selection popup: the first press plays the cancel sound,
 * sets the popup's actionTaken flag and queues command -1 on the battle scene.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import jp.melnozo.amber_project_1.SceneManager;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class ItemSelectCancelListener implements View.OnClickListener {
	
	private ItemSelectView itemView;
	
	ItemSelectCancelListener(ItemSelectView view) {
		this.itemView = view;
	}

	@Override
	public final void onClick(View view) {
		// actionTaken is shared with the item click listener, so only the first cancel or pick in
		// a popup gets through.
		if (!this.itemView.actionTaken) {
			this.itemView.host.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
			this.itemView.actionTaken = true;
			((BattleFlow)this.itemView.host.getInput()).getScene().queueCommand(-1);
		}
	}

}
