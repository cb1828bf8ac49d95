/*
 * Handles a tap on the item grid: if the slot is available and the popup has not acted yet, it
 * plays the select sound, sets actionTaken and queues the slot's grid position as the battle
 * command.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import jp.melnozo.amber_project_1.SceneManager;
import android.widget.AdapterView;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class ItemSelectClickListener2 implements AdapterView.OnItemClickListener {
	
	private ItemSelectView itemView;
	
	ItemSelectClickListener2(ItemSelectView view) {
		this.itemView = view;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped view is cast to ItemSlotView, so the grid's adapter must supply those views;
		// a tap on an unavailable slot is ignored and plays no sound.
		if (((ItemSlotView)view).isAvailable()) {
			if (!this.itemView.actionTaken) {
				this.itemView.host.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
				this.itemView.actionTaken = true;
				((BattleFlow)this.itemView.host.getInput()).getScene().queueCommand(position);
			}
		}
	}

}
