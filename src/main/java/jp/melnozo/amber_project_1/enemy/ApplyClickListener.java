/*
 * Turns the ten enemy slots chosen in EnemySettingsView into one flat int array and, when at least
 * one slot is filled, starts a battle from it. The array begins with the number of filled slots,
 * followed by one (id, row, position) triple per filled slot in slot order.
 * GameDataStore.parseGroups turns the array into units, and a BattleStartTask carrying them is
 * queued on the GL view.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.List;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;

//-----------------------------------------------
// 実行クリックリスナ
//-----------------------------------------------
final class ApplyClickListener implements OnClickListener {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private EnemySettingsView owner;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	ApplyClickListener(EnemySettingsView owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// クリック時の処理
	//-----------------------------------------------
	@Override
	public final void onClick(View v) {
		// エネミー情報をパースする
		List<Integer> enemyLevels = new ArrayList<Integer>();
		int[]         enemyStats;
		int count = 0;
		// エネミーの数を算出
		for (int i : owner.enemyLevels) {
			if (i > 0) {
				count ++;
			}
		}
		// The count comes first so parseGroups can tell how many triples follow.
		enemyLevels.add(count);
		// エネミー情報を追加（ID、列（1:前衛 2:後衛）、列内の位置）
		for (int i = 0; i < owner.enemyLevels.length; i ++) {
			// Slots 0–4 become row 1 at positions 1–5 and slots 5–9 become row 2 at positions 1–5.
			// For example, slot 0 = 1000 and slot 6 = 2000 give [2, 1000, 1, 1, 2000, 2, 2].
			if (owner.enemyLevels[i] > 0) {
				enemyLevels.add(owner.enemyLevels[i]);
				if (i < 5) {
					enemyLevels.add(1);
					enemyLevels.add(i + 1);
				}
				else {
					enemyLevels.add(2);
					enemyLevels.add(i - 4);
				}
			}
		}
		// Integerのリストをint配列に変換
		enemyStats = new int[enemyLevels.size()];
		count      = 0;
		for (int i : enemyLevels) {
			enemyStats[count ++] = i;
		}
		// エネミーの設定が存在すれば開始
		if (enemyStats[0] > 0) {
			// The units are handed to BattleStartTask, which the GL view's queueEvent runs later
			// rather than inside this click handler.
			EnemyUnit[] enemies = ((GameDataStore) owner.game.getPlayTimerHost()).parseGroups(enemyStats);
			owner.game.getGlView(). queueEvent(
					new BattleStartTask(owner, enemies));
		}
	}
}
