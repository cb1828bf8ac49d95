/*
 * Starts a battle from a stored encounter chosen in AccountIdDialog. It reads the encounter record
 * for selectedIndex, loads that record's enemy groups, and adds them to the scene's enemy manager.
 * It then configures the battle controller from the record, clears ally states, starts a fade, and
 * closes the dialog's view through the overlay. It reads owner.host, selectedIndex and selectedId,
 * so these must be set before the task runs.
 */
package jp.melnozo.amber_project_1.enemy;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.battle.BattleController;
import jp.melnozo.amber_project_1.battle2.EnemyManager;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics.TextureManager;

//-----------------------------------------------
// バトル開始タスク
//-----------------------------------------------
final class BattleRenderTask implements Runnable {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private AccountIdDialog owner;
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	BattleRenderTask(AccountIdDialog owner) {
		this.owner = owner;
	}
	//-----------------------------------------------
	// バトル開始処理を実施
	//-----------------------------------------------
	@Override
	public final void run() {
		SceneManager sceneManager = (SceneManager) owner.host.getSceneManager();
		GameDataStore  dataStore   = (GameDataStore) owner.host.getPlayTimerHost();
		// The record must hold at least six ints, in this order: group index, difficulty,
		// auto-skill flag, ult flag, level and growth. A flag counts as true only when it is
		// exactly 1, so 2 or -1 read as false.
		int[] values = dataStore.loadEncounter(owner.selectedIndex);
		int         groupIndex =  values[0];
		int         difficulty =  values[1];
		boolean     autoSkill  = (values[2] == 1);
		boolean     ultAvail   = (values[3] == 1);
		int         level      =  values[4];
		int         growth     =  values[5];
		EnemyUnit[] groups     = dataStore.loadEncounterGroups(groupIndex);
		TextureManager renderState   = owner.host.getRenderState();
		EnemyManager       playerSprites = sceneManager.getPlayerSprites();
		// The enemies are added before setupBattle runs, and the list passed to setupBattle is
		// fetched from playerSprites after addEnemies.
		playerSprites.addEnemies(renderState, owner.host.getGlView(), groups);
		sceneManager            .initMessage();
		BattleController bc =  sceneManager.getStageBackground();
		// The record's difficulty, level, growth and two flags go in the positions where
		// BattleStartTask passes constants. The two -1 values and the true before autoSkill are
		// fixed here.
		bc.setupBattle(
				renderState,
				sceneManager.getStageLayer().getSprites(),
				playerSprites.getEnemies(),
				difficulty,
				level,
				growth,
				-1,
				-1,
				true,
				autoSkill,
				ultAvail
		);
		bc.clearAllyStates();
		// After the fade starts, the overlay closes the view under selectedId with code 7000002,
		// the same code BattleStartTask uses.
		sceneManager.getEnemies().beginBackFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 0.7f);
		((GameScreen) owner.host.getOverlay()).closeViewWithPending(
				owner.selectedId, 7000002, false);
	}
}
