/*
 * Handles a tap on a status row in StatusPopup's list. It locks on the popup and disables further
 * touch. It records the row, sets targetStatId and buildCost, and opens a confirm or shortfall
 * dialog through the GameScreen overlay. Rows 0 to 5 map to STR, INT, VIT, MND, DEX and AGI, which
 * read session values 12000+k and 11000+k and use id 13000+k. targetStatId and buildCost are the
 * fields that StatusPopup's applyBuild and applyStatus read.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.graphics2.ResourceHelper;

final class StatusItemClickListener implements
												AdapterView.OnItemClickListener {

	/** 親ポップアップ */
	private StatusPopup popup;
	
	StatusItemClickListener(StatusPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onItemClick(
								AdapterView<?> parent,
								View view,
								int position,
								long id) {
		// Locks on the popup, the same monitor that setActive uses, so a close and a tap cannot
		// both pass the isTouchEnabled check.
		synchronized (popup) {
			if (popup.isTouchEnabled()) {
				popup.game.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
				// Touch is turned off before the dialog opens, so repeated taps are dropped.
				popup.disableTouch();
				
				// ステータスインデックス保存
				popup.selectedStat = position;
				
				int currentStat, currentExp, statId;
				String name;
				switch (popup.selectedStat) {
				case 0:
					currentStat = popup.session.getValue(12000);
					currentExp = popup.session.getValue(11000);
					statId = 13000;
					name = "STR";
					break;
				case 1:
					currentStat = popup.session.getValue(12001);
					currentExp = popup.session.getValue(11001);
					statId = 13001;
					name = "INT";
					break;
				case 2:
					currentStat = popup.session.getValue(12002);
					currentExp = popup.session.getValue(11002);
					statId = 13002;
					name = "VIT";
					break;
				case 3:
					currentStat = popup.session.getValue(12003);
					currentExp = popup.session.getValue(11003);
					statId = 13003;
					name = "MND";
					break;
				case 4:
					currentStat = popup.session.getValue(12004);
					currentExp = popup.session.getValue(11004);
					statId = 13004;
					name = "DEX";
					break;
				// Any position above 4 maps to the sixth status, AGI.
				default:
					currentStat = popup.session.getValue(12005);
					currentExp = popup.session.getValue(11005);
					statId = 13005;
					name = "AGI";
					break;
				}
				
				GameScreen manager = (GameScreen)
							popup.game.getOverlay();
				GameState score =
							((jp.melnozo.engine.SceneManager)popup.game.getSceneManager())
									.getScore();
				// Available points come from score slot 2 and are compared against the cost below.
				int remains = score.getValue(2);
				
				// 強化対象のステータスIDを保存
				popup.targetStatId = statId;				
				// When value 12000+k is at least 11000+k, the cost is for raising the status id by
				// one and depends on that id's current value.
				if (currentStat >= currentExp) {	
					int exp = popup.session.getValue(statId);
					// Tiered cost: a value up to 10 costs 50, 11 to 15 costs 100, and above that
					// 200 plus 100 for every full 5 past 15. E.g. 27 gives (27-15)/5 = 2, so 400.
					if (exp <= 10) {
						popup.buildCost = 50;
					} else if (exp <= 15) {
						popup.buildCost = 100;
					} else {
						exp = exp - 15;
						popup.buildCost = 200
													+ (exp / 5)
													* 100;						
					}
					// Which dialog opens depends only on whether remains covers the cost; e.g. a
					// cost of 400 needs remains of at least 400.
					if (remains >= popup.buildCost) {
						/** 十分な強化ポイントがある */
						manager.openStringDialog(
								2,
								1,
								ResourceHelper.getString(R.string.confirm_title),
								ResourceHelper.formatStringAndInt(
														R.string.confirm_status_up,
														name,
														popup.buildCost),
								false);
					} else {
						/** 強化ポイントが足りない */
						manager.openAltDialog(
								2,
								2,
								ResourceHelper.getString(R.string.confirm_title),
								ResourceHelper.formatStringAndInt(
														R.string.confirm_status_up_error,
														name,
														popup.buildCost),
								false);
					}
				} else {
					/** 未だ経験値がステータスに転化されていない */
					popup.buildCost =
							popup.session.getValue(statId) * (currentExp - currentStat);
					// The cost just set is the status id's value times the gap between values
					// 11000+k and 12000+k; e.g. 5 * (8 - 3) = 25.
					if (remains >= popup.buildCost) {
						/** 十分な強化ポイントがある */
						manager.openStringDialog(
								2,
								2,
								ResourceHelper.getString(R.string.confirm_title),
								ResourceHelper.formatStringAndInt(
														R.string.confirm_get_status_exp,
														name,
														popup.buildCost),
								false);
					} else {
						/** 強化ポイントが足りない */
						manager.openAltDialog(
								2,
								2,
								ResourceHelper.getString(R.string.confirm_title),
								ResourceHelper.formatStringAndInt(
														R.string.confirm_status_up_error,
														name,
														popup.buildCost),
								false);
					} 			
				}
			}
		}
	}

}
