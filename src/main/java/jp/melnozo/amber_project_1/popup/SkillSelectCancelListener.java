/*
 * Handles the cancel button of the skill selection popup: the first press plays the cancel sound,
 * sets the popup's actionTaken flag and queues command -1 on the battle scene.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import jp.melnozo.amber_project_1.SceneManager;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class SkillSelectCancelListener implements View.OnClickListener {
	
	private SkillSelectView skillView;
	
	SkillSelectCancelListener(SkillSelectView view) {
		this.skillView = view;
	}

	@Override
	public final void onClick(View view) {
		// actionTaken is shared with the skill click listener, so only the first cancel or pick in
		// a popup gets through.
		if (!this.skillView.actionTaken) {
			this.skillView.host.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
			this.skillView.actionTaken = true;
			((BattleFlow)this.skillView.host.getInput()).getScene().queueCommand(-1);
		}
	}

}
