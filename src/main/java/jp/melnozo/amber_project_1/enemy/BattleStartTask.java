/*
 * Runnable queued by ApplyClickListener that starts a battle from units parsed out of the
 * EnemySettingsView slots. It adds those units to the scene's enemy manager, resets the message
 * state, and sets up the battle controller with fixed settings. It then clears ally states, starts
 * a fade, and closes the settings view under its groupId.
 */
package jp.melnozo.amber_project_1.enemy;

import jp.melnozo.amber_project_1.battle.BattleController;
import jp.melnozo.amber_project_1.battle2.EnemyManager;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics.TextureManager;

//-----------------------------------------------
// バトル開始タスク
//-----------------------------------------------
final class BattleStartTask implements Runnable {
	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	private EnemySettingsView owner;
	/**
	 * These are the units already produced by GameDataStore.parseGroups; this task only passes
	 * them on to addEnemies.
	 */
	private EnemyUnit[]       units;
	
	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	BattleStartTask(EnemySettingsView owner, EnemyUnit[] units) {
		this.owner = owner;
		this.units = units;
	}
	//-----------------------------------------------
	// バトル開始処理を実施
	//-----------------------------------------------
	@Override
	public final void run() {
		TextureManager   renderState     = owner.game.getRenderState();
		SceneManager     sceneManager    = (SceneManager) owner.game.getSceneManager();
		EnemyManager     playerSprites   = sceneManager.getPlayerSprites();
		playerSprites.addEnemies(
				renderState,
				owner.game.getGlView(),
				units
		);
		sceneManager            .initMessage();
		BattleController bc              = sceneManager.getStageBackground();
		// Unlike BattleRenderTask, every setting here is a constant. 1, -1 and 1 fill the
		// difficulty, level and growth positions, and false takes the place of BattleRenderTask's
		// fixed true. Both trailing flags are true.
		bc           .setupBattle(
				renderState,
				sceneManager.getStageLayer().getSprites(),
				playerSprites.getEnemies(),
				1,
				-1,
				1,
				-1,
				-1,
				false,
				true,
				true
		);
		bc           .clearAllyStates();
		sceneManager.getEnemies().beginBackFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 0.7f);
		((GameScreen) owner.game.getOverlay()).closeViewWithPending(
				owner.groupId, 7000002, false);
	}
}
