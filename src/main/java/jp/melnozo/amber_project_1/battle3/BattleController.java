/*
 * Runs one battle screen as a numbered step machine. Each advance call first takes at most one
 * queued input event through onEnter, then runs the single step named by previousIndex. That step
 * either chooses the next step or leaves previousIndex alone so the same step repeats on the next
 * frame. Timed pauses set cooldown slot 0, store the follow-up step in currentIndex and park in
 * step 20000; other 2000x steps wait on a background fade, a music fade or a dialog flag instead.
 * Input handling only sets the fields that the steps poll, and because onEnter runs before the
 * switch, a touch or dialog result reaches its step in the same advance call. The flow goes from
 * entry (1-3) through command input (100, 101) and each actor's action and targets (300-571) to
 * victory, loss or escape (2000-2301), ending in the result screens 30000-30300.
 */
package jp.melnozo.amber_project_1.battle3;

import javax.microedition.khronos.opengles.GL10;
import jp.melnozo.amber_project_1.SceneManager;

import com.common.util.GlContext;
import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle.TargetSlot;
import jp.melnozo.amber_project_1.battle2.Actor;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.amber_project_1.battle2.SpriteManager;
import jp.melnozo.amber_project_1.corner.MapScreen;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.amber_project_1.title.MainMenu;
import jp.melnozo.amber_project_1.title.StageGenerator;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.engine.BgmPlayer;
import jp.melnozo.engine.ChannelConfig;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Scene;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics2.Cooldown;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.script.EventScript;
import jp.melnozo.script.FlashEffect;
import jp.melnozo.script.RenderBatch;

public final class BattleController extends Scene {

	/** 待ち時間(長) */
	private long longWait;

	/** 待ち時間(短) */
	private long shortWait;

	/**
	 * Set when a touch down lands on something the battle's selectAt accepts; the next advance
	 * call redraws the selection through drawSelected before its step runs, then clears the flag.
	 */
	private boolean refreshPending;

	/**
	 * True once a press has been released over the same command or target it started on; steps 100
	 * and 101 act on it and resetSelection clears it. While it is true, touch downs are ignored,
	 * so a second press cannot replace a choice that has not yet been handled.
	 */
	private boolean commandChosen;

	/**
	 * touchX and touchY hold the coordinates of the event being handled, so the nested hit tests
	 * in onEnter all test the same point.
	 */
	private float touchX;

	private float touchY;

	/**
	 * Raised before entering wait step 20002, which holds until a dialog button with code 7000006
	 * clears it; used by the loss path (2101) and by entry step 40001.
	 */
	private boolean battleEnded;

	/**
	 * Raised in step 3 when the flag dialog opens; steps 20003 and 20004 hold until dialog code
	 * 7000000 clears it.
	 */
	private boolean actionSkipped;

	/**
	 * hasSelection and selectedIndex carry a dialog or list result to steps 10000-10002;
	 * resetTarget sets them to false and -1 before each dialog opens.
	 */
	private boolean hasSelection;

	private int selectedIndex;

	/**
	 * -1 means no press pending. In step 100 it holds the command index from the menu pick; in
	 * step 101 it is 1000 for a press on the target slot and 2000 for a press on the HUD touch
	 * area. Touch up and move events are ignored while it is negative.
	 */
	private int selectedAction = -1;

	public BattleController(GameEngine gameEngine, float f, int i) {
		super(gameEngine, f, i);
	}

	/**
	 * Skips null, so callers can pass a sound name without checking it first.
	 */
	private void playSound(String soundName) {
		if (soundName != null) {
			game.getSoundEffectPlayer()
					.play(soundName);
		}
	}

	/**
	 * Moves to the next player's command input when selectNextEnemy returns true: it picks the HUD
	 * layout, resets the active unit's flash, raises it to layer 5, prompts with its name and
	 * enters step 100. The active unit is cast to GameSession here, so it must be one. When no
	 * player is left, the commands are finished, input is disabled and step 200 starts the round.
	 */
	private void startPlayerTurn(jp.melnozo.engine.SceneManager sceneManager, jp.melnozo.amber_project_1.battle.BattleController battle) {
		if (battle.selectNextEnemy()) {
			if (battle.isFirstEnemyActive()) {
				sceneManager.getHud()
						.showMain();
			} else {
				sceneManager.getHud()
						.showStage();
			}
			Actor player = battle.getActiveUnit();
			((GameSession) player)
					.resetFlash();
			player.setLayer(5);
			((GameScreen) game
					.getOverlay()).showMessage(
					ResourceHelper.format(R.string.select_command, new Object[] { player.getName() }));
			previousIndex = 100;
		} else {
			battle.finishBattle((GameScreen) game.getOverlay());
			battle.setInputEnabled(false);
			previousIndex = 200;
		}
	}

	/**
	 * Only hands the value to the frame timer as its target frame rate; battle start passes 45 and
	 * dispose passes 30.
	 */
	private void playBgm(int bgmId) {
		game.getFrameTimer().setTargetFps(bgmId);
	}

	/**
	 * Starts target choice for the current command and enters step 101. The selection is reset so
	 * that the press that confirmed the command cannot also confirm a target.
	 */
	private void selectTarget(jp.melnozo.engine.SceneManager sceneManager, jp.melnozo.amber_project_1.battle.BattleController battle) {
		battle.startPlayerAction();
		GameScreen ui = (GameScreen) game.getOverlay();
		ui.showMessage(ResourceHelper.getString(R.string.select_target));
		sceneManager.getHud()
				.showDialog();
		battle.beginDraw();
		resetSelection();
		previousIndex = 101;
	}

	/**
	 * Maps a sound type read from command data (value 20 or 21) to one of four effects; any other
	 * value, including 0, plays nothing.
	 */
	private void playCommandSound(int soundType) {
		switch (soundType) {
			default:
				break;
			case 1:
				game.getSoundEffectPlayer()
						.play(SceneManager.SE_COMMAND_1);
				break;
			case 11:
				game.getSoundEffectPlayer()
						.play(SceneManager.SE_COMMAND_11);
				break;
			case 12:
				game.getSoundEffectPlayer()
						.play(SceneManager.SE_COMMAND_12);
				break;
			case 100:
				game.getSoundEffectPlayer()
						.play(SceneManager.SE_COMMAND_100);
				break;
		}
		playSound(null);
	}

	/**
	 * Returns to the no-press-pending state; called after every handled choice so a stale
	 * selectedAction cannot be confirmed in the next step.
	 */
	private void resetSelection() {
		selectedAction = -1;
		commandChosen = false;
	}

	/**
	 * Called before a dialog or list opens so the step that waits on it does not act on an earlier
	 * result.
	 */
	private void resetTarget() {
		hasSelection = false;
		selectedIndex = -1;
	}

	/**
	 * Sets the two pause lengths handed to Cooldown; until this runs both fields are 0.
	 */
	@Override
	public final void update() {
		longWait = 500L;
		shortWait = 100L;
	}

	/**
	 * Runs one frame: consumes input, then executes exactly one step of the state switch with the
	 * frame value f.
	 */
	@Override
	public final void advance(float f) {
		// Input goes first so the flags set by this frame's event are visible to the step below.
		onEnter();

		jp.melnozo.engine.SceneManager sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
		jp.melnozo.amber_project_1.battle.BattleController battle = sceneManager.getStageBackground();
		battle.setScale(f);
		GameScreen ui;
		if (refreshPending) {
			battle.drawSelected((GameScreen) game.getOverlay());
			refreshPending = false;
		}
		// previousIndex is the current step, currentIndex the step taken after a wait
		switch (previousIndex) {
			// Step 1 waits for every ally's entry to finish, passing f on each frame.
			case 1:
				if (battle.allAlliesArrived(f)) {
					previousIndex = 2;
				}
				break;
			case 2:
				playBgm(45);
				ui = (GameScreen) game.getOverlay();
				// Battle setup takes score value 30 as an argument; status is refreshed once the
				// battle is set up.
				battle.beginBattle(ui, sceneManager
						.getScore()
						.getValue(30));
				ui.refreshStatus();
				previousIndex = 3;
				break;
			case 3: {
				GameState score = sceneManager.getScore();
				// The help dialog opens only while counter 0 is at most 2; setting it to 3 makes
				// this check fail the next time step 3 runs.
				if (score
						.getCounter(0) <= 2) {
					actionSkipped = true;
					previousIndex = 20004;
					ui = (GameScreen) game.getOverlay();
					ui.openFlagDialog(1, 3, true);
					score.setCounter(0, 3);
					break;
				}
				// Without the dialog, 20004 sees actionSkipped false and starts the first player
				// turn on the next frame.
				actionSkipped = false;
				previousIndex = 20004;
				break;
			}
			case 100:
				// Runs only after a touch up confirmed a command. The selection is reset, the HUD
				// released and the event queue cleared before dispatching, so the menu starts
				// clean whenever command input returns here.
				if (commandChosen) {
					GameSession enemy;
					int actionType = selectedAction;
					resetSelection();
					sceneManager
							.getHud()
							.release();
					clearQueue();
					// Commands 2, 4, 6, 10 and 11 each call one battle method and go straight to
					// the next player through startPlayerTurn; 0 leads to target choice, 1 and 3
					// open the skill and item lists, and 5 opens the escape confirmation.
					switch (actionType) {
						case 0:
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_DECIDE);
							battle.undoEnemyAction();
							selectTarget(sceneManager, battle);
							break;
						case 1: {
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_DECIDE);
							sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
							battle = sceneManager.getStageBackground();
							resetTarget();
							sceneManager
									.getHud()
									.hideAll();
							((GameScreen) game.getOverlay())
									.showSkillSelect((GameSession) battle.getActiveUnit());
							previousIndex = 10001;
							break;
						}
						case 2:
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_DECIDE);
							battle.applyBuffSecondary();
							startPlayerTurn(sceneManager, battle);
							break;
						case 3: {
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_DECIDE);
							sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
							battle = sceneManager.getStageBackground();
							resetTarget();
							sceneManager
									.getHud()
									.hideAll();
							ui = (GameScreen) game.getOverlay();
							enemy = (GameSession) battle.getActiveUnit();
							// Effect 5 only adds the not-available message; the item list still
							// opens below it.
							if (enemy
									.hasEffect(5)) {
								ui.showMessage(ResourceHelper.getString(
										R.string.battle_not_available_daze));
							}
							ui
									.showItemSelectView(enemy);
							previousIndex = 10002;
							break;
						}
						case 4:
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_DECIDE);
							battle.applyBuffPrimary();
							startPlayerTurn(sceneManager, battle);
							break;
						case 5:
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_DECIDE);
							resetTarget();
							((GameScreen) game.getOverlay()).openStringDialog(1,
									5,
									ResourceHelper.getString(
											R.string.confirm_title),
									ResourceHelper.getString(
											R.string.confirm_command_escape),
									false);
							// Step 10000 waits for the answer to the confirmation dialog opened
							// with ids 1 and 5.
							previousIndex = 10000;
							break;
						case 6:
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_CANCEL);
							// Cancel steps back with selectPreviousEnemy, after which
							// startPlayerTurn re-enters command input.
							battle.selectPreviousEnemy();
							startPlayerTurn(sceneManager, battle);
							break;
						case 10:
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_DECIDE);
							battle.resetEnemyCounters();
							startPlayerTurn(sceneManager, battle);
							break;
						case 11:
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_DECIDE);
							battle.refreshEnemyStates();
							startPlayerTurn(sceneManager, battle);
							break;
					}
				}
				break;
			case 101:
				if (commandChosen) {
					// 1000 comes from pressing and releasing inside the target slot and confirms
					// through finishTurn; any other confirmed value (2000, the HUD touch area)
					// counts as cancel. Either way endDraw closes the target display opened by
					// beginDraw in selectTarget before command input moves on.
					if (selectedAction == 1000) {
						game.getSoundEffectPlayer()
								.play(SceneManager.SE_DECIDE);
						battle.finishTurn();
					} else {
						game.getSoundEffectPlayer()
								.play(SceneManager.SE_CANCEL);
					}
					clearQueue();
					battle.endDraw();
					resetSelection();
					startPlayerTurn(sceneManager, battle);
				}
				break;
			case 200: {
				// Round start after the last command: the turn counter advances, the round line is
				// shown and logged, and the log opens. Step 201 does the same without hiding the
				// HUD or opening the log and is reached after escape step 2202.
				Cooldown.setCooldown(0, longWait);
				battle.advanceTurn();
				sceneManager
						.getHud()
						.hideAll();
				String text = ResourceHelper.format(R.string.battle_round_format,
						new Object[] { Integer.valueOf(battle.getTurn()) });
				ui = (GameScreen) game.getOverlay();
				ui
						.showMessage(text);
				ui.addLog(text);
				ui.openLog();
				previousIndex = 202;
				break;
			}
			case 201: {
				Cooldown.setCooldown(0, longWait);
				battle.advanceTurn();
				String text = ResourceHelper.format(R.string.battle_round_format,
						new Object[] { Integer.valueOf(battle.getTurn()) });
				ui = (GameScreen) game.getOverlay();
				ui
						.showMessage(text);
				ui.addLog(text);
				previousIndex = 202;
				break;
			}
			case 202:
				// Every unit is updated, then a pause of the current cooldown leads to step 300,
				// the per-actor loop.
				battle.updateAllUnits();
				currentIndex = 300;
				previousIndex = 20000;
				break;
			case 210:
				// End of round: enemy timers reset, and when tryEndAllyPhase returns true, step
				// 212 waits for allAlliesReady(f) before 220 prepares the next round and reopens
				// command input.
				battle.resetEnemyTimers();
				previousIndex = 211;
				break;
			case 211:
				if (battle.tryEndAllyPhase()) {
					previousIndex = 212;
					break;
				}
				previousIndex = 220;
				break;
			case 212:
				if (battle.allAlliesReady(f)) {
					previousIndex = 220;
				}
				break;
			case 220:
				battle.prepareNextRound((GameScreen) game.getOverlay());
				sceneManager
						.getHud()
						.showMain();
				((GameScreen) game
						.getOverlay()).resetPanels();
				startPlayerTurn(sceneManager, battle);
				break;
			case 300: {
				// advanceActor returning true means another actor acts in 301; false ends the
				// round with windows hidden and status refreshed.
				if (battle.advanceActor()) {
					previousIndex = 301;
					break;
				}
				ui = (GameScreen) game
						.getOverlay();
				ui.hideWindows();
				ui.refreshStatus();
				previousIndex = 210;
				break;
			}
			case 301: {
				ui = (GameScreen) game
						.getOverlay();
				Actor act = battle.getActiveUnit();
				// When applyStatusEffects returns true the action is cancelled: the cancel line is
				// logged, and after a long pause step 420 runs, so damage over time still applies
				// while the action steps are skipped.
				if (battle.applyStatusEffects()) {
					String text = ResourceHelper.format(R.string.battle_log_action_cancel,
							new Object[] { act.getName() });
					ui.showMessage(text);
					ui.addLog(text);
					Cooldown.setCooldown(0, longWait);
					currentIndex = 420;
					previousIndex = 20000;
					break;
				}
				// The action is prepared through these calls in this fixed order before its
				// command data is read from getSavedOverlay.
				battle.useCoverAction();
				if (act.hasEffect(7)) {
					battle.assignRandomSkill(act);
				}
				battle.replaceDeadTarget();
				battle.buildSkillTargets();
				battle.triggerPassiveSkill();
				battle.performEnemyAction();
				battle.transferBuff();
				SkillData cmd = act.getSavedOverlay();
				// Only GameSession actors get a start effect; its id comes from command value 10.
				if (act instanceof GameSession) {
					int effectId = cmd
							.getValue(10);
					// 10000 picks the effect from the attacker's attack type
					if (effectId == 10000) {
						switch (act.getAttack()) {
							case 3:
								effectId = 12;
								break;
							case 4:
								effectId = 13;
								break;
							case 5:
								effectId = 14;
								break;
							case 6:
								effectId = 15;
								break;
							case 7:
								effectId = 16;
								break;
							case 8:
								effectId = 17;
								break;
							default:
								effectId = 11;
								break;
						}
					}
					// Ids 1 to 999 are built-in flashes covering 480 by 384 from the origin; 1000
					// and above are loaded through GameDataStore for the actor's linked sprite; 0
					// or below shows nothing. Example: id 10000 with attack type 5 becomes 14, a
					// built-in flash.
					if (effectId > 0) {
						RenderBatch renderBatch = ((jp.melnozo.engine.SceneManager) game
								.getSceneManager())
								.getOverlay();
						if (effectId < 1000) {
							renderBatch.add(new FlashEffect(
									effectId, 0.0f, 0.0f,
									480.0f,
									384.0f));
						} else {
							TextureManager textureManager = game
									.getRenderState();
							renderBatch.add(((GameDataStore) game
									.getPlayTimerHost())
									.loadBattleEffect(
											textureManager,
											act.getLinkedSprite(),
											effectId));
						}
					}
				}
				String text = ResourceHelper.format(R.string.battle_log_action,
						new Object[] { act.getName(), cmd.getName() });
				ui.showMessage(text);
				ui.addLog(text);
				act.updateFrame();
				// GameSession actors take their sound type from command value 20, other actors
				// from value 21.
				if (act instanceof GameSession) {
					playCommandSound(cmd.getValue(
							20));
				} else {
					playCommandSound(cmd.getValue(
							21));
				}
				previousIndex = 302;
				break;
			}
			case 302:
				// Step 302 waits until the active unit's checkThreshold(f) returns true.
				if (battle.getActiveUnit().checkThreshold(f)) {
					previousIndex = 303;
				}
				break;
			case 303: {
				// When canUseSkill returns false, the failure line is logged, any queued effect is
				// disposed and a short pause leads to 402, skipping all targets.
				if (!battle.canUseSkill()) {
					ui = (GameScreen) game
							.getOverlay();
					String text = ResourceHelper.getString(
							R.string.battle_log_action_failure);
					ui.showMessage(text);
					ui.addLogDetail(text);
					Cooldown.setCooldown(0, shortWait);
					sceneManager
							.getOverlay()
							.dispose(game.getRenderState());
					currentIndex = 402;
					previousIndex = 20000;
					break;
				}
				RenderBatch renderBatch = sceneManager
						.getOverlay();
				// A queued effect is played in 304 until update(f) returns true, then disposed in
				// 305; without one the targets start at once in 400.
				if (renderBatch.hasItems()) {
					Actor act = battle.getActiveUnit();
					if (act instanceof GameSession) {
						playCommandSound(act
								.getSavedOverlay()
								.getValue(21));
					}
					renderBatch.enable();
					previousIndex = 304;
					break;
				}
				previousIndex = 400;
				break;
			}
			case 304:
				if (sceneManager.getOverlay().update(f)) {
					previousIndex = 305;
				}
				break;
			case 305:
				sceneManager.getOverlay().dispose(game.getRenderState());
				previousIndex = 400;
				break;
			case 400:
				// Step 400 loops over targets: each call handles one target and leaves the
				// follow-up in the state. When nextTarget returns false, the loop ends.
				if (battle.nextTarget()) {
					ui = (GameScreen) game.getOverlay();
					battle.showBlockNotice(ui);
					// Result codes: 0 goes straight to the next target, 1 and 2 pause long or
					// short, 10-12 wait in 500, 16-17 in 510, 13-15 and 19 in 530, 18 in 550, 98
					// in 540, 99 fades in 570 and 100 leaves for 2300. Most follow-ups come back
					// to 400 through currentIndex; a code not listed leaves the step at 400, so
					// performSkill runs again on the next frame.
					switch (battle.performSkill(ui,
							sceneManager.getMessage())) {
						case 0:
							previousIndex = 400;
							break;
						case 1:
							Cooldown.setCooldown(0, longWait);
							currentIndex = 400;
							previousIndex = 20000;
							break;
						case 2:
							Cooldown.setCooldown(0, shortWait);
							currentIndex = 400;
							previousIndex = 20000;
							break;
						case 10:
							playSound(SceneManager.SE_RESULT_10);
							currentIndex = 400;
							previousIndex = 500;
							break;
						case 11:
							playSound(SceneManager.SE_RESULT_11);
							currentIndex = 400;
							previousIndex = 500;
							break;
						case 12:
							currentIndex = 400;
							previousIndex = 500;
							break;
						case 13:
							playSound(SceneManager.SE_RESULT_13);
							currentIndex = 400;
							previousIndex = 530;
							break;
						case 14:
							currentIndex = 400;
							previousIndex = 530;
							break;
						case 15:
							playSound(SceneManager.SE_RESULT_15);
							currentIndex = 400;
							previousIndex = 530;
							break;
						case 16:
							playSound(SceneManager.SE_RESULT_16);
							currentIndex = 400;
							previousIndex = 510;
							break;
						case 17:
							playSound(SceneManager.SE_RESULT_17);
							currentIndex = 400;
							previousIndex = 510;
							break;
						case 18:
							playSound(SceneManager.SE_RESULT_18);
							currentIndex = 400;
							previousIndex = 550;
							break;
						case 19:
							playSound(SceneManager.SE_RESULT_18);
							currentIndex = 400;
							previousIndex = 530;
							break;
						case 98:
							playSound(SceneManager.SE_RESULT_11);
							currentIndex = 400;
							previousIndex = 540;
							break;
						case 99:
							previousIndex = 570;
							break;
						case 100:
							previousIndex = 2300;
							break;
					}
					break;
				}
				// With no targets left, command value 202 above 0 adds a follow-up action in 401;
				// otherwise 402 checks for the end of battle.
				if (battle.getActiveUnit()
						.getSavedOverlay()
						.getValue(202) > 0) {
					previousIndex = 401;
					break;
				}
				previousIndex = 402;
				break;
			case 401:
				// Same code meanings as in 400, but every path continues to 402; a code not listed
				// keeps the step at 401.
				switch (battle.performAction((GameScreen) game.getOverlay(),
						sceneManager.getMessage())) {
					case 0:
						previousIndex = 402;
						break;
					case 1:
						Cooldown.setCooldown(0, longWait);
						currentIndex = 402;
						previousIndex = 20000;
						break;
					case 2:
						Cooldown.setCooldown(0, shortWait);
						currentIndex = 402;
						previousIndex = 20000;
						break;
					case 10:
						currentIndex = 402;
						previousIndex = 500;
						break;
				}
				break;
			case 402:
				// Fallen allies are processed before 410 checks whether either side is gone.
				battle.processFallenAlly();
				previousIndex = 410;
				break;
			case 410:
			case 411:
				// Loss is checked before victory, so when both searches return null the loss path
				// runs.
				if (battle.findEnemyByState(-1) == null) {
					ui = (GameScreen) game.getOverlay();
					ui.hideWindows();
					sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
					sceneManager
							.getStageBackground()
							.resetEnemyTimers();
					GameState gameState = sceneManager
							.getScore();
					// The score is halved only while counter 96 is 0; value 100 is set to 6 before
					// the full save, so the save carries it.
					if (gameState.getCounter(
							96) == 0) {
						gameState.halveScore();
					}
					gameState.setValue(100,
							6);
					SpriteManager gridLayer = sceneManager
							.getStageLayer();
					((GameDataStore) game.getPlayTimerHost())
							.saveFullState(gameState, gridLayer);
					// The loss pause is a fixed 5000 rather than longWait, and it leads to 2101.
					Cooldown.setCooldown(0, 5000L);
					game.getBgmPlayer().stop2();
					game.getSoundEffectPlayer().play(SceneManager.SE_LOSE);
					ui.addLog(ResourceHelper.getString(R.string.battle_log_lose));
					currentIndex = 2101;
					previousIndex = 20000;
					break;
				}
				// On victory the music fades over longWait through 20005 when it is not muted,
				// otherwise a plain pause runs; both continue to 2000.
				if (battle.findUnitByState(-1) == null) {
					ui = (GameScreen) game.getOverlay();
					ui.hideWindows();
					ui.addLog(ResourceHelper.getString(R.string.battle_log_win));
					currentIndex = 2000;
					BgmPlayer bgm = game.getBgmPlayer();
					if (!bgm.isMuted()) {
						bgm.startFade(longWait);
						previousIndex = 20005;
						break;
					}
					Cooldown.setCooldown(0, longWait);
					previousIndex = 20000;
					break;
				}
				// Step 410 came from 402 and continues to the damage-over-time step 420. Step 411
				// comes from 521 after a damage-over-time knockout and goes to 421, so targetSelf
				// is not called a second time for this actor.
				if (previousIndex == 410) {
					previousIndex = 420;
					break;
				}
				previousIndex = 421;
				break;
			case 420:
				// When targetSelf returns true, the amount taken from
				// BattleActionProcessor.getDamage is shown, and 520 waits for the message.
				if (battle.targetSelf(sceneManager.getMessage())) {
					int dot = jp.melnozo.amber_project_1.battle.BattleActionProcessor.getDamage();
					ui = (GameScreen) game.getOverlay();
					String text = ResourceHelper.format(R.string.battle_log_dot_damage,
							new Object[] { Integer.valueOf(dot) });
					ui.showMessage(text);
					ui.addLogDetail(text);
					previousIndex = 520;
					break;
				}
				previousIndex = 421;
				break;
			case 421:
				// When applySpecialStates returns true, a long pause is added before the next
				// actor in 300.
				if (battle.applySpecialStates((GameScreen) game.getOverlay())) {
					Cooldown.setCooldown(0, longWait);
					currentIndex = 300;
					previousIndex = 20000;
					break;
				}
				previousIndex = 300;
				break;
			case 500: {
				// checkHit is called on every frame while the message plays; 501 follows once
				// isFinished(f) returns true.
				battle.getTarget()
						.checkHit();
				if (sceneManager.getMessage().isFinished(f)) {
					previousIndex = 501;
				}
				break;
			}
			case 501: {
				sceneManager.getMessage().clear();
				// When canUseSkill(damage) is true and isActionDone is false, the target stays
				// standing and commitIndex returns to the stored step. Every other combination
				// releases the target and shows the faint line (companion or enemy) when
				// isActionDone is true, or the defeat line otherwise, then plays the down sequence
				// from 560.
				int damage = jp.melnozo.amber_project_1.battle.BattleActionProcessor.getDamage();
				Actor targetUnit = battle.getTarget();
				String text;
				if (targetUnit.canUseSkill(damage)) {
					if (jp.melnozo.amber_project_1.battle.BattleActionProcessor.isActionDone()) {
						targetUnit.onRelease();
						ui = (GameScreen) game.getOverlay();
						if (targetUnit instanceof GameSession) {
							text = ResourceHelper.getString(
									R.string.battle_log_companion_faint);
						} else {
							text = ResourceHelper.getString(
									R.string.battle_log_enemy_faint);
						}
						ui.showMessage(text);
						ui.addLogDetail(text);
						previousIndex = 560;
						break;
					}
					commitIndex();
					break;
				}
				targetUnit.onRelease();
				ui = (GameScreen) game.getOverlay();
				if (jp.melnozo.amber_project_1.battle.BattleActionProcessor.isActionDone()) {
					if (targetUnit instanceof GameSession) {
						text = ResourceHelper.getString(
								R.string.battle_log_companion_faint);
					} else {
						text = ResourceHelper.getString(
								R.string.battle_log_enemy_faint);
					}
				} else {
					text = ResourceHelper.format(R.string.battle_log_defeat,
							new Object[] { targetUnit
									.getName() });
				}
				ui.showMessage(text);
				ui.addLogDetail(text);
				previousIndex = 560;
				break;
			}
			case 510: {
				battle.getTarget()
						.checkHit();
				// 510 and 511 wait for the message and clear it without any knockout check.
				if (sceneManager.getMessage().isFinished(f)) {
					previousIndex = 511;
				}
				break;
			}
			case 511:
				sceneManager.getMessage().clear();
				commitIndex();
				break;
			case 520:
				if (sceneManager.getMessage().isFinished(f)) {
					previousIndex = 521;
				}
				break;
			case 521: {
				sceneManager.getMessage().clear();
				int damage = jp.melnozo.amber_project_1.battle.BattleActionProcessor.getDamage();
				Actor targetUnit = battle.getTarget();
				// A knockout from damage over time sets currentIndex to 411, so after the down
				// sequence the end-of-battle check runs again.
				if (targetUnit.canUseSkill(damage)) {
					previousIndex = 421;
				} else {
					targetUnit.onRelease();
					ui = (GameScreen) game.getOverlay();
					String text = ResourceHelper.format(R.string.battle_log_defeat,
							new Object[] { targetUnit
									.getName() });
					ui.showMessage(text);
					ui.addLogDetail(text);
					currentIndex = 411;
					previousIndex = 560;
					break;
				}
				break;
			}
			case 530:
				// 530/531 and 550/551 only wait for the message to finish and clear it before
				// returning to the stored step.
				if (sceneManager.getMessage().isFinished(f)) {
					previousIndex = 531;
				}
				break;
			case 531:
				sceneManager.getMessage().clear();
				commitIndex();
				break;
			case 540:
				// Step 540 waits until checkHit returns true, then 541 always releases the target
				// and logs its defeat.
				if (battle.getTarget()
						.checkHit()) {
					previousIndex = 541;
				}
				break;
			case 541: {
				Actor targetUnit = battle.getTarget();
				targetUnit.onRelease();
				ui = (GameScreen) game.getOverlay();
				String text = ResourceHelper.format(R.string.battle_log_defeat,
						new Object[] { targetUnit
								.getName() });
				ui.showMessage(text);
				ui.addLogDetail(text);
				previousIndex = 560;
				break;
			}
			case 550:
				if (sceneManager.getMessage().isFinished(f)) {
					previousIndex = 551;
				}
				break;
			case 551:
				sceneManager.getMessage().clear();
				commitIndex();
				break;
			case 560: {
				Actor targetUnit = battle.getTarget();
				// The down sound plays only for GameSession targets; 561 waits for isInRange(f),
				// then 562 calls onTurnStart and returns to the stored step (400 or 411).
				if (targetUnit instanceof GameSession) {
					playSound(SceneManager.SE_COMPANION_DOWN);
				}
				previousIndex = 561;
				break;
			}
			case 561:
				if (battle.getTarget()
						.isInRange(f)) {
					previousIndex = 562;
				}
				break;
			case 562:
				battle.getTarget()
						.onTurnStart();
				commitIndex();
				break;
			case 570: {
				Actor targetUnit = battle.getTarget();
				// Only EnemyUnit targets fade, and 570 repeats until updateFadeOut(f) returns
				// true; 571 then sets their value 100 to 3 and flag 11 and goes straight back to
				// 400.
				if (targetUnit instanceof EnemyUnit) {
					if (!((EnemyUnit) targetUnit)
							.updateFadeOut(f)) {
						break;
					}
				}
				previousIndex = 571;
				break;
			}
			case 571: {
				Actor targetUnit = battle.getTarget();
				if (targetUnit instanceof EnemyUnit) {
					targetUnit.putValue(100, 3);
					targetUnit.setFlag(11);
				}
				previousIndex = 400;
				break;
			}
			case 2000:
				// The reward is computed over two frames, and the total is logged as gold.
				battle.computeThreatMap();
				previousIndex = 2001;
				break;
			case 2001:
				battle.updateTotalValue();
				((GameScreen) game.getOverlay())
						.addLogDetail(ResourceHelper.format(R.string.battle_log_get_gold,
								new Object[] { Integer.valueOf(battle
										.getTotalValue()) }));
				previousIndex = 2002;
				break;
			case 2002: {
				sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
				battle = sceneManager.getStageBackground();
				// A drop happens whenever hasReadyAlly returns true, otherwise only when
				// randomInt(1, 100) is above 70.
				if (battle.hasReadyAlly() || GlContext.randomInt(1,
						100) > 70) {
					int difficulty = battle.getDifficulty();
					// Difficulty values of 10000 and above are offset, so 10003 becomes 3.
					if (difficulty >= 10000) {
						difficulty -= 10000;
					}
					StageGenerator stageGenerator = sceneManager
							.getBackdrop();
					GameDataStore dataStore = (GameDataStore) game
							.getPlayTimerHost();
					GameState gameState = sceneManager.getScore();
					// The stage source is chosen in order: the battle's own stage index when
					// positive, then the last pick when its first entry is positive, then a random
					// stage built from pickRandomStat and whether counter 96 equals 1.
					int defaultStage = battle.getStageIndex();
					if (defaultStage > 0) {
						stageGenerator.loadStage(dataStore,
								defaultStage);
					} else {
						int[] result = gameState.getLastPick();
						if (result[0] > 0) {
							stageGenerator.loadFixedStage(dataStore,
									result[0], result[1],
									difficulty, true);
						} else {
							int type = battle.pickRandomStat();
							boolean flag = gameState
									.getCounter(96) == 1;
							stageGenerator.loadRandomStage(dataStore,
									type, difficulty, flag,
									true);
						}
					}
					ItemData itemStat = stageGenerator.getStage();
					// The drop's values 0 and 10 become the last pick and are saved at once;
					// result steps 30000, 30100 and 30200 clear the last pick again.
					gameState.setLastPick(itemStat
							.getValue(0), itemStat
							.getValue(10));
					dataStore
							.saveProgress(gameState.snapshot());
					((GameScreen) game
							.getOverlay())
							.addLogDetail(ResourceHelper
									.format(R.string.battle_log_drop,
											new Object[] {
													itemStat.getDisplayName() }));
				}
				Cooldown.setCooldown(0, longWait);
				currentIndex = 2100;
				previousIndex = 20000;
				break;
			}
			case 2100: {
				// The finished flag decides both touchTile (only when the map screen is present)
				// and setStepping.
				sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
				sceneManager
						.getStageLayer()
						.applyModifiers();
				sceneManager
						.getStageBackground()
						.resetEnemyTimers();
				battle = sceneManager.getStageBackground();
				boolean finished = battle.isFinished();
				if (finished) {
					MapScreen mapScreen = sceneManager
							.getEffects();
					if (mapScreen != null) {
						mapScreen.touchTile();
					}
				}
				sceneManager
						.getEffects()
						.setStepping(finished);
				// A positive map index builds an event key, for example 7 gives "win_7"; when
				// referEvent accepts it, the event result 30200 follows, otherwise 30000, both
				// after the same background fade.
				int mapIndex = battle.getMapIndex();
				if (mapIndex > 0) {
					String eventKey = "win_" + Integer.toString(mapIndex);
					if (sceneManager.getItems()
							.referEvent(eventKey)) {
						sceneManager.getEnemies().beginBackFadeOut(0.0f, 0.0f,
								0.0f, 0.7f, 0.0f);
						currentIndex = 30200;
						previousIndex = 20001;
						break;
					}
				}
				sceneManager.getEnemies()
						.beginBackFadeOut(0.0f, 0.0f, 0.0f, 0.7f, 0.0f);
				currentIndex = 30000;
				previousIndex = 20001;
				break;
			}
			case 2101:
				// Holding in 20002 with battleEnded raised keeps the loss screen 30300 back until
				// the dialog button 7000006 is pressed.
				battleEnded = true;
				currentIndex = 30300;
				previousIndex = 20002;
				((GameScreen) game
						.getOverlay()).hideInfo();
				break;
			case 2200:
				// Escape: once allAlliesVisible(f) returns true, applyAutoBoost runs and a pause
				// leads to 2201; step 2301 joins it after code 100.
				if (battle.allAlliesVisible(f)) {
					battle.applyAutoBoost();
					Cooldown.setCooldown(0, longWait);
					currentIndex = 2201;
					previousIndex = 20000;
				}
				break;
			case 2201: {
				// A non-null findUnitByState(-1) keeps the battle going: ally states are cleared,
				// the escape_b line is logged, and once the allies arrive a new round starts in
				// 201. Otherwise the battle is left through 30100 after the same modifier, timer
				// and fade steps as victory.
				if (battle.findUnitByState(
						-1) != null) {
					battle.clearAllyStates();
					((GameScreen) game
							.getOverlay())
							.addLog(ResourceHelper
									.getString(R.string.battle_log_escape_b));
					previousIndex = 2202;
					break;
				}
				sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
				sceneManager
						.getStageLayer()
						.applyModifiers();
				sceneManager
						.getStageBackground()
						.resetEnemyTimers();
				boolean finished = sceneManager
						.getStageBackground()
						.isFinished();
				sceneManager
						.getEffects()
						.setStepping(finished);
				sceneManager.getEnemies().beginBackFadeOut(0.0f, 0.0f,
						0.0f, 0.7f, 0.0f);
				currentIndex = 30100;
				previousIndex = 20001;
				break;
			}
			case 2202:
				if (battle.allAlliesArrived(f)) {
					Cooldown.setCooldown(0, longWait);
					currentIndex = 201;
					previousIndex = 20000;
				}
				break;
			case 2300:
				// Entered from performSkill code 100: the active unit drops to layer 0, allies are
				// refreshed, and 2301 waits for them before setAllyAction.
				battle.getActiveUnit()
						.setLayer(0);
				battle.refreshAllies();
				((GameScreen) game
						.getOverlay()).hideWindows();
				previousIndex = 2301;
				break;
			case 2301:
				if (battle.allAlliesVisible(f)) {
					battle.setAllyAction();
					Cooldown.setCooldown(0, longWait);
					currentIndex = 2201;
					previousIndex = 20000;
				}
				break;
			case 10000:
				// Button 7000003 sets index 1 and escapes, ending command input with finishBattle
				// and disabled input as startPlayerTurn does when no player is left; button
				// 7000000 sets index 0 and returns to the command menu.
				if (hasSelection) {
					if (selectedIndex == 1) {
						battle.resetEnemyDelays();
						battle.getActiveUnit().setLayer(0);
						battle.refreshAllies();
						sceneManager.getHud().hideAll();
						ui = (GameScreen) game.getOverlay();
						battle.finishBattle(ui);
						battle.setInputEnabled(false);
						ui.hideWindows();
						ui.addLog(ResourceHelper.getString(R.string.battle_log_escape_a));
						ui.openLog();
						previousIndex = 2200;
						break;
					}
					previousIndex = 100;
				}
				break;
			case 10001:
			case 10002:
				// Both lists restore the HUD layout, close their own view, and accept only indices
				// 0 to 5, applied as a skill (10001) or item slot (10002) before target choice;
				// any other index returns to command input.
				if (hasSelection) {
					MainMenu menuRender = sceneManager.getHud();
					if (battle.isFirstEnemyActive()) {
						menuRender.showMain();
					} else {
						menuRender.showStage();
					}
					ui = (GameScreen) game.getOverlay();
					if (previousIndex == 10001) {
						ui.removeDetailView();
					} else {
						ui.removeShopView();
					}
					GameScreen ui2 = ui;
					ui2.showMessage(ResourceHelper.getString(R.string.battle_now));
					if (selectedIndex >= 0 && selectedIndex <= 5) {
						if (previousIndex == 10001) {
							battle.applySkillAt(selectedIndex);
						} else {
							battle.useSkillSlot(selectedIndex);
						}
						selectTarget(sceneManager, battle);
						break;
					}
					previousIndex = 100;
				}
				break;
			case 20000:
				// The wait steps each hold until their condition holds, then commitIndex continues
				// with the stored step: 20000 on cooldown slot 0, 20001 on the background fade,
				// 20002 on battleEnded, 20003 on actionSkipped and 20005 on the music fade. 20004
				// starts the player turn directly instead.
				if (Cooldown.isExpired(0)) {
					commitIndex();
				}
				break;
			case 20001:
				if (sceneManager.getEnemies().stepBackFadeOut(f)) {
					commitIndex();
				}
				break;
			case 20002:
				if (!battleEnded) {
					commitIndex();
				}
				break;
			case 20003:
				if (!actionSkipped) {
					commitIndex();
				}
				break;
			case 20004:
				if (!actionSkipped) {
					startPlayerTurn(sceneManager, battle);
				}
				break;
			case 20005:
				if (game.getBgmPlayer().fade(f)) {
					commitIndex();
				}
				break;
			case 25000:
				((GameScreen) game
						.getOverlay()).clearPanels();
				commitIndex();
				break;
			case 30000: {
				sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
				battle = sceneManager.getStageBackground();
				GameState gameState = sceneManager.getScore();
				// Victory result: gold is added, the last pick is cleared, value 100 is set to 2,
				// and the save includes the dropped item and ally stats before the generator is
				// cleared. The area name comes from the string named by "area_name_" and map value
				// 0.
				gameState.addScore(battle.getTotalValue());
				gameState.clearLastPick();
				gameState.setValue(100,
						2);
				StageGenerator stageGenerator = sceneManager
						.getBackdrop();
				ItemData itemStat = stageGenerator
						.getStage();
				int[] allyStats = battle.collectAllyStats();
				SpriteManager gridLayer = sceneManager
						.getStageLayer();
				((GameDataStore) game.getPlayTimerHost())
						.saveBattleResultWithItems(gameState,
								gridLayer, itemStat,
								allyStats);
				stageGenerator.clear();
				MainMenu menuRender = sceneManager
						.getHud();
				menuRender.removeType(30);
				menuRender.buildOptionButtons();
				MapScreen mapScreen = sceneManager
						.getEffects();
				ui = (GameScreen) game.getOverlay();
				ui.showMessage(ResourceHelper
						.getStringByNameIndex("area_name_", mapScreen.getValue(
								0)));
				ui.refreshParty(gameState.getScores());
				previousIndex = 30001;
				break;
			}
			case 30001:
				((jp.melnozo.engine.SceneManager) game.getSceneManager()).getEffects()
						.drawOverlay(game.getBgmPlayer());
				ui = (GameScreen) game
						.getOverlay();
				ui.resetPanels();
				ui.refreshStatus();
				((BattleFlow) game.getInput())
						.setMode(21);
				break;
			case 30100: {
				// Escape result: like victory but no gold is added, and the save gets null for the
				// item and ally stats.
				sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
				GameState gameState = sceneManager.getScore();
				gameState.clearLastPick();
				gameState.setValue(100,
						2);
				sceneManager.getBackdrop().clear();
				SpriteManager gridLayer = sceneManager
						.getStageLayer();
				((GameDataStore) game.getPlayTimerHost())
						.saveBattleResultWithItems(gameState,
								gridLayer, null, null);
				MainMenu menuRender = sceneManager
						.getHud();
				menuRender.removeType(30);
				menuRender.buildOptionButtons();
				MapScreen mapScreen = sceneManager
						.getEffects();
				GameScreen ui2 = (GameScreen) game
						.getOverlay();
				ui2.showMessage(ResourceHelper.getStringByNameIndex("area_name_",
						mapScreen.getValue(
								0)));
				ui2.refreshParty(gameState.getScores());
				previousIndex = 30101;
				break;
			}
			case 30101:
				((jp.melnozo.engine.SceneManager) game.getSceneManager()).getEffects()
						.drawOverlay(game.getBgmPlayer());
				ui = (GameScreen) game
						.getOverlay();
				ui.resetPanels();
				ui.refreshStatus();
				((BattleFlow) game.getInput())
						.setMode(21);
				break;
			case 30200: {
				sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
				EventScript script = sceneManager.getItems();
				battle = sceneManager.getStageBackground();
				GameState gameState = sceneManager.getScore();
				gameState.addScore(battle.getTotalValue());
				gameState.clearLastPick();
				// Event victory stores the current script id in value 102 and sets value 100 to 4;
				// no area name is shown.
				gameState.setValue(102,
						script.getCurrent()
								.getId());
				gameState.setValue(100,
						4);
				StageGenerator stageGenerator = sceneManager
						.getBackdrop();
				ItemData itemStat2 = stageGenerator
						.getStage();
				int[] allyStats = battle.collectAllyStats();
				SpriteManager gridLayer = sceneManager
						.getStageLayer();
				((GameDataStore) game.getPlayTimerHost())
						.saveBattleResultWithItems(gameState,
								gridLayer, itemStat2,
								allyStats);
				stageGenerator.clear();
				MainMenu menuRender = sceneManager
						.getHud();
				menuRender.removeType(30);
				menuRender.buildOptionButtons();
				ui = (GameScreen) game.getOverlay();
				ui.refreshParty(gameState.getScores());
				previousIndex = 30201;
				break;
			}
			case 30201: {
				sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
				// Flag 97 skips the map overlay; input mode 30 is set on every frame, as this step
				// does not change.
				if (!sceneManager.getScore().isFlagSet(97)) {
					sceneManager.getEffects()
							.drawOverlay(game.getBgmPlayer());
				}
				ui = (GameScreen) game.getOverlay();
				ui.resetPanels();
				ui.refreshStatus();
				((BattleFlow) game.getInput())
						.setMode(30);
				break;
			}
			case 30300: {
				// Loss screen: main buttons, the main landscape image, the guild-destruction area
				// name and input mode 51, repeated on every frame as the step does not change.
				sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
				GameState gameState = sceneManager.getScore();
				MainMenu menuRender = sceneManager
						.getHud();
				menuRender.removeType(30);
				menuRender.buildMainButtons();
				ui = (GameScreen) game
						.getOverlay();
				ui.resetPanels();
				ui.refreshStatus();
				sceneManager
						.getEnemies()
						.hideBackground();
				TextureManager textureManager = game
						.getRenderState();
				sceneManager.getPickups().load(
						textureManager, "landscape/landscape_main.png");
				ui.setText(ResourceHelper.getString(R.string.navi_main),
						false);
				ui.showStatusPanel();
				ui.showMessage(ResourceHelper
						.getString(R.string.area_name_guild_destruction));
				ui.refreshParty(gameState.getScores());
				sceneManager.disposeHud();
				((BattleFlow) game.getInput())
						.setMode(51);
				break;
			}
			case 40000:
				// Entry points: 40000 starts at step 1 at once, while 40001 first shows status and
				// holds in 20002 until it is dismissed.
				previousIndex = 1;
				break;
			case 40001:
				battleEnded = true;
				currentIndex = 1;
				previousIndex = 20002;
				((GameScreen) game
						.getOverlay()).checkAndShowStatus();
				break;
		}
	}

	@Override
	public final void draw(GL10 gl) {
		// Map pickups and effects are drawn unscaled; the battle layers in between are scaled by
		// time and end with the message on top.
		TextureManager textureManager = game.getRenderState();
		jp.melnozo.engine.SceneManager sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
		sceneManager.getPickups().draw(gl, textureManager);
		sceneManager.getEffects().drawFrame(gl, textureManager);
		// Push and pop keep the time scale from leaking into later drawing in the same frame.
		gl.glPushMatrix();
		gl.glScalef(time, time, 1.0f);
		sceneManager.getEnemies().drawBackground(gl);
		sceneManager.getPlayerSprites().renderEnemies(gl, textureManager);
		sceneManager.getStageLayer()
				.renderAll(gl, textureManager);
		sceneManager.getGauge().draw(gl, textureManager);
		sceneManager.getHud().draw(gl, textureManager);
		sceneManager
				.getStageBackground()
				.draw(gl, textureManager);
		sceneManager.getOverlay()
				.draw(gl, textureManager);
		sceneManager.getMessage()
				.draw(gl, textureManager);
		gl.glPopMatrix();
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void dispose() {
		((jp.melnozo.engine.SceneManager) game.getSceneManager())
				.disposeMessage();
		// The target frame rate goes back to 30; game is cleared last because the calls above need
		// it.
		playBgm(30);
		game = null;
	}

	@Override
	protected final void onEnter() {
		// Only one event is taken per call, under lock, so the rest stay queued for later frames.
		synchronized (lock) {
			currentEvent = null;
			if (events.size() > 0) {
				currentEvent = (ChannelConfig) events.get(0);
				events.remove(0);
			}
		}
		if (currentEvent != null) {
			touchX = currentEvent.getScaleX();
			touchY = currentEvent.getScaleY();
			int command = currentEvent.getMaxStreams();
			jp.melnozo.engine.SceneManager sceneManager = (jp.melnozo.engine.SceneManager) game.getSceneManager();
			MainMenu menuRender = sceneManager.getHud();
			// 0: touch down, 1: touch up, 2: touch move, 10: dialog button
			switch (command) {
				case 0: {
					// A touch down is ignored while a confirmed choice is still pending; a battle
					// selection hit takes priority over the menu.
					if (!commandChosen) {
						jp.melnozo.amber_project_1.battle.BattleController battle = sceneManager
								.getStageBackground();
						if (battle.selectAt(touchX, touchY)) {
							game.getSoundEffectPlayer()
									.play(SceneManager.SE_DECIDE);
							refreshPending = true;
						} else {
							switch (previousIndex) {
								default:
									break;
								case 100:
									// A negative pick means the touch missed every command, so no
									// press is pending.
									selectedAction = menuRender
											.pick(30, touchX,
													touchY);
									if (selectedAction
											>= 0) {
										menuRender.press();
									}
									break;
								case 101: {
									// In target choice the target slot is tested before the HUD
									// area; a hit with no slot to render sets no press.
									if (battle.hitTestRenderer(touchX,
											touchY)) {
										TargetSlot targetRender = battle
												.getRenderState();
										if (targetRender != null) {
											targetRender.setMoved(true);
											selectedAction = 1000;
										}
										break;
									}
									if (menuRender.hitTest(touchX, touchY)) {
										menuRender.setTouchAreaEnabled(true);
										selectedAction = 2000;
									}
									break;
								}
							}
						}
					}
					break;
				}
				case 1:
					// Touch up confirms only when released over the item first pressed; releasing
					// elsewhere cancels the press and restores its look.
					if (selectedAction >= 0) {
						jp.melnozo.amber_project_1.battle.BattleController battle = sceneManager
								.getStageBackground();
						switch (previousIndex) {
							default:
								break;
							case 100:
								if (menuRender.hitsSelected(touchX, touchY)) {
									commandChosen = true;
									break;
								}
								menuRender.release();
								resetSelection();
								break;
							case 101: {
								switch (selectedAction) {
									default:
										break;
									case 1000: {
										TargetSlot targetRender = battle
												.getRenderState();
										if (targetRender.contains(touchX,
												touchY)) {
											targetRender.setMoved(false);
											commandChosen = true;
											break;
										}
										battle.flushRender();
										resetSelection();
										break;
									}
									case 2000: {
										if (menuRender.hitTest(touchX,
												touchY)) {
											menuRender
													.setTouchAreaEnabled(false);
											commandChosen = true;
											break;
										}
										menuRender
												.setTouchAreaEnabled(false);
										resetSelection();
										break;
									}
								}
								break;
							}
						}
					}
					break;
				// Moving off the pressed item cancels the press at once, so a later release over
				// it does nothing.
				case 2:
					if (selectedAction >= 0) {
						jp.melnozo.amber_project_1.battle.BattleController battle = sceneManager
								.getStageBackground();
						switch (previousIndex) {
							default:
								break;
							case 100: {
								if (!menuRender.hitsSelected(touchX, touchY)) {
									menuRender.release();
									resetSelection();
								}
								break;
							}
							case 101: {
								switch (selectedAction) {
									default:
										break;
									case 1000: {
										TargetSlot targetRender = battle
												.getRenderState();
										if (!targetRender.contains(touchX,
												touchY)) {
											battle.flushRender();
											resetSelection();
										}
										break;
									}
									case 2000: {
										if (!menuRender.hitTest(touchX,
												touchY)) {
											menuRender
													.setTouchAreaEnabled(false);
											resetSelection();
										}
										break;
									}
								}
								break;
							}
						}
					}
					break;
				case 10: {
					// Dialog buttons are matched to the step waiting for them; buttons arriving in
					// any other step are dropped.
					switch (previousIndex) {
						default:
							break;
						case 10000: {
							switch (currentEvent.getStreamLimit()) {
								default:
									break;
								case 7000000: {
									selectedIndex = 0;
									hasSelection = true;
									break;
								}
								case 7000003: {
									selectedIndex = 1;
									hasSelection = true;
									break;
								}
							}
							break;
						}
						case 10001:
						case 10002:
							// The raw button code is used as the list index; steps 10001 and 10002
							// accept it only from 0 to 5.
							selectedIndex = currentEvent.getStreamLimit();
							hasSelection = true;
							break;
						case 20002:
							if (currentEvent.getStreamLimit() == 7000006) {
								battleEnded = false;
							}
							break;
						case 20003:
						case 20004:
							if (currentEvent.getStreamLimit() == 7000000) {
								actionSkipped = false;
							}
							break;
					}
					break;
				}
			}
		}
	}
}
