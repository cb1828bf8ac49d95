/*
 * Handles taps on the companion grid of CompanionSelectPopup. It plays the decide sound and lets
 * the adapter select the tapped position. It then either fills the party panel for the selected
 * companion or resets the panel to the title alone.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.SpriteManager;

final class PartyItemClickListener implements AdapterView.OnItemClickListener {
	PartyItemClickListener(CompanionSelectPopup target) {
		this.panel = target;
	}

	private CompanionSelectPopup panel;

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.panel.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
		CompanionAdapter adapter = (CompanionAdapter)this.panel.grid.getAdapter();
		int companionId = adapter.selectItem(position);

		// selectItem returns a companion id. Only values above 0 count as a selection; 0 or less
		// resets the panel.
		if (companionId > 0) {
			SpriteManager sprites = ((jp.melnozo.engine.SceneManager)this.panel.screen.getSceneManager()).getStageLayer();
			int spriteCount = sprites.getCount();
			Map<String,Object> item = adapter.getSelectedItem();
			boolean inParty = (Integer)item.get("partyInFlg") == 1;	// パーティ内フラグ
			GameSession os = ((GameDataStore) this.panel.screen.getPlayTimerHost()).loadItem(companionId);
			String name = os.getName();
			int[] status = os.getPageValues();

			// The tapped position is passed as the selected index, the same value that addToParty
			// reads from getSelectedPosition.
			this.panel.partyPanel.setData(name, status, inParty, spriteCount, position);
			adapter.notifyDataSetChanged();
		} else {
			this.panel.partyPanel.showTitleOnly();
			adapter.notifyDataSetChanged();
		}
	}
}
