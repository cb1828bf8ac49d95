/*
 * Handles a tap on the skill grid: if the slot is available and the popup has not acted yet, it
 * plays the select sound, sets actionTaken and queues the slot's grid position as the battle
 * command.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import jp.melnozo.amber_project_1.SceneManager;
import android.widget.AdapterView;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class SkillSelectClickListener implements AdapterView.OnItemClickListener {
	
	private SkillSelectView skillView;
	
	SkillSelectClickListener(SkillSelectView view) {
		this.skillView = view;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped view is cast to SkillSlotView, so the grid's adapter must supply those views;
		// a tap on a locked, empty or zero-max slot is ignored and plays no sound.
		if (((SkillSlotView)view).isAvailable()) {
			if (!this.skillView.actionTaken) {
				this.skillView.host.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
				this.skillView.actionTaken = true;
				((BattleFlow)this.skillView.host.getInput()).getScene().queueCommand(position);
			}
		}
	}

}
