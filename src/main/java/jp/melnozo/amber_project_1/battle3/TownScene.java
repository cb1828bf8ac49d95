/*
 * Runs the guild-town screen as a frame-driven state machine. Each advance call takes at most one
 * queued input event through onEnter, which turns touches and UI messages into pendingAction,
 * inputConsumed and the waiting flags. It then switches on previousIndex, the active state: town
 * (0), the six submenus (10 to 60), their entry states (101 to 106), the confirm, effect and wait
 * chains for blessing, inn, reward, purchase and exploration (2000 to 3001), and the two wait
 * states 4000 and 4001. Before a wait state is entered, currentIndex is set to the state that
 * should follow the wait. draw paints the shared layers held by the scene manager in a fixed
 * order.
 */
package jp.melnozo.amber_project_1.battle3;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import com.common.util.GlContext;
import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.MainActivity;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.SpriteManager;
import jp.melnozo.amber_project_1.corner.MapScreen;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.amber_project_1.title.MainMenu;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Preferences;
import jp.melnozo.engine.Scene;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics2.Cooldown;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.script.EventScript;
import jp.melnozo.script.FlashEffect;
import jp.melnozo.script.RenderBatch;

/**
 * Most state lives in the inherited previousIndex and currentIndex, and advance and onEnter must
 * be called on the same scene so the flags they share stay consistent.
 */
public final class TownScene extends Scene
{
	/**
	 * Scaled coordinates of the event being handled, kept so that later kinds of event in the same
	 * press can hit-test against them.
	 */
	private float touchX;
	private float touchY;
	/**
	 * Becomes true only when a press ends on the same target it began on. advance acts on
	 * pendingAction only when this is true, and clearPending resets it.
	 */
	private boolean inputConsumed;
	/**
	 * Price of the room picked in bookInn, worked out there and subtracted from the score only in
	 * state 2102, after the player confirms.
	 */
	private int cost;
	/**
	 * Cleared by the 7000006 message in state 4000, which ends the wait for the screen change.
	 */
	private boolean waitingForReturn;
	/**
	 * Cleared in onEnter by 7000000 or 7000003 in yes/no and confirm states, and by 8000002 in
	 * state 2301.
	 */
	private boolean waitingForDialog;
	/**
	 * Set while the cloud save runs (state 2103) and cleared by message 8000000.
	 */
	private boolean waitingForSave;
	/**
	 * Set while the reward movie plays (state 2201) and cleared by message 8000001.
	 */
	private boolean waitingForMainMenu;
	/**
	 * -1 means nothing is pending. Otherwise it holds a tab index 0 to 6 from menuLayer.pick,
	 * 10000 for an adventurer sprite, 1000 plus an item number for a submenu item, 7000005 for
	 * back, or 1 for yes in the confirm states.
	 */
	private int	pendingAction = -1;
	/**
	 * Room class 0, 1 or 2 chosen in bookInn, read in state 2102 to choose how the party is
	 * restored. It stays -1 until a room is booked.
	 */
	private int	innClass = -1;

/*
#::::::::::::::::::::::::::::::::::::::::#
:: コンストラクタ／デストラクタ	     ::
#::::::::::::::::::::::::::::::::::::::::#
*/

	public TownScene(GameEngine game, float time, int phase)
	{
		// Timing and phase go straight to the base Scene; this class sets up nothing more.
		super(game, time, phase);
	}

/*
#::::::::::::::::::::::::::::::::::::::::#
:: 公開メソッド						 ::
#::::::::::::::::::::::::::::::::::::::::#
*/
	/**
	 * 自動更新. 何もしない.
	 */
	@Override
	public final void update()
	{
	}

	/**
	 * 手動更新. ゲーム状態を更新.
	 *
	 * @param elapsed 経過時間
	 */
	@Override
	public final void advance(float elapsed)
	{
		((GameScreen)game.getOverlay()).updateStatus(elapsed);

		// Handles at most one queued input event per frame, so it can change pendingAction,
		// inputConsumed and the flags before the state switch below reads them.
		onEnter();

		SceneManager sceneManager = (SceneManager)game.getSceneManager();
		SpriteManager stageLayer = sceneManager.getStageLayer();

		// The stage layer is scaled on every frame, whatever the state.
		stageLayer.applyScale(elapsed);

		// previousIndex is the state that runs now. currentIndex holds the state that commitIndex
		// is called for after a wait in 4000 or 4001, or after a "no" in a confirm state.
		switch (previousIndex)
		{
		case 0: // 町
			{
				// Nothing happens until a press has been released on its own target. After that,
				// the action runs once, because each branch below leads to clearPending.
				if (inputConsumed)
				{
					switch (pendingAction)
					{
					case 10000: // 冒険者を選択
						{
							// The id is read first, because clearSelection below removes the
							// selected sprite that getSelected returns.
							int id = stageLayer.getSelected().getId();

							// 選択を解除
							stageLayer.getSelected().clearFlag(0);
							// The selection made on touch-down in onEnter is undone here, so the
							// next touch in town starts from nothing selected.
							stageLayer.clearSelection();

							// Waits in state 4001 until the pair dialog sends 7000000, and then
							// returns to town (currentIndex is 0).
							waitForDialog();

							((GameScreen)game.getOverlay()).openPairDialog(id, 1);
						}
						break;
					// Tab indexes 0 to 6 have the same meaning in every menu: 0 starts exploration
					// and 1 to 6 open the matching submenu.
					case 0:
						startExploration();
						break;
					case 1:
						showCompanionMenu();
						break;
					case 2:
						showBuildMenu();
						break;
					case 3:
						showTradeMenu();
						break;
					case 4:
						showInnMenu();
						break;
					case 5:
						showManualMenu();
						break;
					case 6:
						showOptionMenu();
						break;
					}
				}
			}
			break;
		// Submenu states share one pattern. Tapping the tab of the menu that is already open
		// releases the HUD and goes back to town. Any other tab unpresses this menu's layer (the
		// second argument, 1 here up to 6) and moves through the entry state 101 to 106.
		case 10: // 仲間メニュー
			{
				if (inputConsumed)
				{
					MainMenu hudLayer = sceneManager.getHud();
					GameScreen overlay = (GameScreen)game.getOverlay();

					switch (pendingAction)
					{
					case 7000005:
						// [もどる]
						hudLayer.unpressLayer(1, 1, false);
						openMenu(0);
						break;
					case 1000:
						{
							GameScreen gameScreen = (GameScreen)game.getOverlay();

							// Registration goes ahead only while fewer than 20 items are stored;
							// at 20 or more the error dialog opens instead.
							if ((int)((GameDataStore)game.getPlayTimerHost()).countItems() < 20)
							{
								Preferences config = game.getPrefs();

								// The name and face chosen last time are reset so the registration
								// screen opened next starts empty.
								config.setString("enteredName", "");
								config.setInt("selectedFaceId", -1);

								waitForDialog();

								gameScreen.showInfoAt(1);
							}
							else
							{
								waitForDialog();

								gameScreen.openAltDialog(1, 0, ResourceHelper.getString(R.string.confirm_title), ResourceHelper.getString(R.string.confirm_register_error), true);
							}
						}
						break;
					case 1001:
						waitForDialog();
						overlay.openQueryDialog();
						break;
					case 1002:
						waitForDialog();
						overlay.openDetailDialog();
						break;
					case 1003:
						waitForDialog();
						overlay.openAlertDialog();
						break;
					case 0:
						startExploration();
						break;
					case 1:
						hudLayer.release();
						openMenu(0);
						break;
					case 2:
						hudLayer.unpressLayer(1, 1, false);
						openMenu(102);
						break;
					case 3:
						hudLayer.unpressLayer(1, 1, false);
						openMenu(103);
						break;
					case 4:
						hudLayer.unpressLayer(1, 1, false);
						openMenu(104);
						break;
					case 5:
						hudLayer.unpressLayer(1, 1, false);
						openMenu(105);
						break;
					case 6:
						hudLayer.unpressLayer(1, 1, false);
						openMenu(106);
						break;
					}
				}
			}
			break;
		// Item codes 1000 to 1003 come from onEnter as 1000 plus the message value, so the fourth
		// item arrives as 1003.
		case 20: // 作成メニュー
			{
				if (inputConsumed)
				{
					MainMenu hudLayer = sceneManager.getHud();
					GameScreen overlay = (GameScreen)game.getOverlay();

					switch (pendingAction)
					{
					case 7000005:
						// [もどる]
						hudLayer.unpressLayer(1, 2, false);
						openMenu(0);
						break;
					case 1000:
						waitForDialog();
						overlay.openCountDialog(0);
						break;
					case 1001:
						waitForDialog();
						overlay.openCountDialog(1);
						break;
					case 1002:
						waitForDialog();
						overlay.openEntryDialog();
						break;
					case 1003:
						waitForDialog();
						overlay.openPromptDialog();
						break;
					case 0:
						startExploration();
						break;
					case 1:
						hudLayer.unpressLayer(1, 2, false);
						openMenu(101);
						break;
					case 2:
						hudLayer.release();
						openMenu(0);
						break;
					case 3:
						hudLayer.unpressLayer(1, 2, false);
						openMenu(103);
						break;
					case 4:
						hudLayer.unpressLayer(1, 2, false);
						openMenu(104);
						break;
					case 5:
						hudLayer.unpressLayer(1, 2, false);
						openMenu(105);
						break;
					case 6:
						hudLayer.unpressLayer(1, 2, false);
						openMenu(106);
						break;
					}
				}
			}
			break;
		// The four trade items open the same number dialog with different modes (4, 5, 0, 1).
		case 30: // 取引メニュー
			{
				if (inputConsumed)
				{
					MainMenu hudLayer = sceneManager.getHud();
					GameScreen overlay = (GameScreen)game.getOverlay();

					switch (pendingAction)
					{
					case 7000005:
						// [もどる]
						hudLayer.unpressLayer(1, 3, false);
						openMenu(0);
						break;
					case 1000:
						waitForDialog();
						overlay.openNumberDialog(4);
						break;
					case 1001:
						waitForDialog();
						overlay.openNumberDialog(5);
						break;
					case 1002:
						waitForDialog();
						overlay.openNumberDialog(0);
						break;
					case 1003:
						waitForDialog();
						overlay.openNumberDialog(1);
						break;
					case 0:
						startExploration();
						break;
					case 1:
						hudLayer.unpressLayer(1, 3, false);
						openMenu(101);
						break;
					case 2:
						hudLayer.unpressLayer(1, 3, false);
						openMenu(102);
						break;
					case 3:
						hudLayer.release();
						openMenu(0);
						break;
					case 4:
						hudLayer.unpressLayer(1, 3, false);
						openMenu(104);
						break;
					case 5:
						hudLayer.unpressLayer(1, 3, false);
						openMenu(105);
						break;
					case 6:
						hudLayer.unpressLayer(1, 3, false);
						openMenu(106);
						break;
					}
				}
			}
			break;
		case 40: // 宿屋メニュー
			{
				if (inputConsumed)
				{
					MainMenu hudLayer = sceneManager.getHud();
					GameScreen overlay = (GameScreen)game.getOverlay();

					switch (pendingAction)
					{
					case 7000005:
						// [もどる]
						hudLayer.unpressLayer(1, 4, false);
						openMenu(0);
						break;
					case 1000:
						{
							// The blessing is offered when isFullVersion is true or when the game
							// state is paused; otherwise an error dialog opens.
							SceneManager sceneManager2 = (SceneManager)game.getSceneManager();
							GameState gameState = sceneManager2.getScore();

							if (jp.melnozo.amber_project_1.SceneManager.isFullVersion())
							{
								// Goes straight into yes/no state 2000 without waitForDialog, so
								// currentIndex is not set here. State 2000 itself sends "no" back
								// to 40.
								previousIndex = 2000;
								waitingForDialog = true;

								overlay.openStringDialog(1, 7, ResourceHelper.getString(R.string.confirm_title)
									, ResourceHelper.getString(R.string.confirm_get_the_blessing), true);
							}
							else if (gameState.isPaused())
							{
								previousIndex = 2000;
								waitingForDialog = true;

								overlay.openStringDialog(1, 7, ResourceHelper.getString(R.string.confirm_title)
									, ResourceHelper.getString(R.string.confirm_get_the_blessing), true);
							}
							else
							{
								waitForDialog();

								overlay.openAltDialog(1, 5, ResourceHelper.getString(R.string.confirm_title), ResourceHelper.getString(R.string.confirm_blessing_error), true);
							}
						}
						break;
					// Items 1001 to 1003 are the economy, suite and royal suite rooms, passed to
					// bookInn as classes 0 to 2.
					case 1001:
						bookInn(0);
						break;
					case 1002:
						bookInn(1);
						break;
					case 1003:
						bookInn(2);
						break;
					case 0:
						startExploration();
						break;
					case 1:
						hudLayer.unpressLayer(1, 4, false);
						openMenu(101);
						break;
					case 2:
						hudLayer.unpressLayer(1, 4, false);
						openMenu(102);
						break;
					case 3:
						hudLayer.unpressLayer(1, 4, false);
						openMenu(103);
						break;
					case 4:
						hudLayer.release();
						openMenu(0);
						break;
					case 5:
						hudLayer.unpressLayer(1, 4, false);
						openMenu(105);
						break;
					case 6:
						hudLayer.unpressLayer(1, 4, false);
						openMenu(106);
						break;
					}
				}
			}
			break;
		case 50: // 案内書メニュー
			{
				if (inputConsumed)
				{
					MainMenu hudLayer = sceneManager.getHud();

					switch (pendingAction)
					{
					case 7000005:
						// [もどる]
						hudLayer.unpressLayer(1, 5, false);
						openMenu(0);
						break;
					// Guide items 1000 to 1007 become flag dialogs 0 to 7 through selectOption,
					// and each one returns to this menu after it closes.
					case 1000:
						selectOption(0);
						break;
					case 1001:
						selectOption(1);
						break;
					case 1002:
						selectOption(2);
						break;
					case 1003:
						selectOption(3);
						break;
					case 1004:
						selectOption(4);
						break;
					case 1005:
						selectOption(5);
						break;
					case 1006:
						selectOption(6);
						break;
					case 1007:
						selectOption(7);
						break;
					case 0:
						startExploration();
						break;
					case 1:
						hudLayer.unpressLayer(1, 5, false);
						openMenu(101);
						break;
					case 2:
						hudLayer.unpressLayer(1, 5, false);
						openMenu(102);
						break;
					case 3:
						hudLayer.unpressLayer(1, 5, false);
						openMenu(103);
						break;
					case 4:
						hudLayer.unpressLayer(1, 5, false);
						openMenu(104);
						break;
					case 5:
						hudLayer.release();
						openMenu(0);
						break;
					case 6:
						hudLayer.unpressLayer(1, 5, false);
						openMenu(106);
						break;
					}
				}
			}
			break;
		case 60: // オプションメニュー
			{
				if (inputConsumed)
				{
					MainMenu hudLayer = sceneManager.getHud();

					switch (pendingAction)
					{
					case 7000005:
						// [もどる]
						hudLayer.unpressLayer(1, 6, false);
						openMenu(0);
						break;
					case 1000:
						{
							// ご褒美
							GameScreen gameScreen = (GameScreen)game.getOverlay();

							if (jp.melnozo.amber_project_1.SceneManager.isFullVersion())
							{
								waitForDialog();

								gameScreen.openAltDialog(1, 101, ResourceHelper.getString(R.string.reward_title), ResourceHelper.getString(R.string.reward_not_need), true);
							}
							else if (((MainActivity)game.getActivity()).isMovieRewardPrepared())
							{
								waitingForDialog = true;
								currentIndex = previousIndex;
								previousIndex = 2200;
								clearPending();

								gameScreen.openStringDialog(1, 100, ResourceHelper.getString(R.string.reward_title), ResourceHelper.getString(R.string.reward_confirm), true);
							}
							else
							{
								waitForDialog();

								gameScreen.openAltDialog(1, 101, ResourceHelper.getString(R.string.reward_title), ResourceHelper.getString(R.string.reward_preparing), true);
							}
						}
						break;
					case 1001:
						{
							GameScreen gameScreen = (GameScreen)game.getOverlay();

							if (jp.melnozo.amber_project_1.SceneManager.isFullVersion())
							{
								waitForDialog();

								gameScreen.openAltDialog(1, 200, ResourceHelper.getString(R.string.about_option_title), ResourceHelper.getString(R.string.option_applied), true);
							}
							else
							{
								waitForDialog();

								// This overwrites the 4001 set by waitForDialog, so the sized
								// dialog is treated as a yes/no in state 2300. currentIndex still
								// holds 60.
								previousIndex = 2300;

								gameScreen.openSizedDialog(1, true);
							}
						}
						break;
					// Items 1002 to 1006 all wait in state 4001 and then return to this option
					// menu. 1002 shows an activity-level screen and not a GameScreen dialog.
					case 1002:
						waitingForDialog = true;
						currentIndex = previousIndex;
						previousIndex = 4001;
						clearPending();

						((MainActivity)game.getActivity()).showError();
						break;
					case 1003:
						waitingForDialog = true;
						currentIndex = previousIndex;
						previousIndex = 4001;

						((GameScreen)game.getOverlay()).openSizedDialog(1, true);
						clearPending();
						break;
					case 1004:
						waitingForDialog = true;
						currentIndex = previousIndex;
						previousIndex = 4001;

						((GameScreen)game.getOverlay()).openNoticeDialog();
						clearPending();
						break;
					case 1005:
						waitingForDialog = true;
						currentIndex = previousIndex;
						previousIndex = 4001;

						((GameScreen)game.getOverlay()).openActionDialog(1);
						clearPending();
						break;
					case 1006:
						waitingForDialog = true;
						currentIndex = previousIndex;
						previousIndex = 4001;

						((GameScreen)game.getOverlay()).openChoiceDialog(1);
						clearPending();
						break;
					case 0:
						startExploration();
						break;
					case 1:
						hudLayer.unpressLayer(1, 6, false);
						openMenu(101);
						break;
					case 2:
						hudLayer.unpressLayer(1, 6, false);
						openMenu(102);
						break;
					case 3:
						hudLayer.unpressLayer(1, 6, false);
						openMenu(103);
						break;
					case 4:
						hudLayer.unpressLayer(1, 6, false);
						openMenu(104);
						break;
					case 5:
						hudLayer.unpressLayer(1, 6, false);
						openMenu(105);
						break;
					case 6:
						hudLayer.release();
						openMenu(0);
						break;
					}
				}
			}
			break;
		// Entry states 101 to 106 are reached only through openMenu and state 4000. Each one runs
		// the matching show method, which sets its own wait and target state.
		case 101:
			showCompanionMenu();
			break;
		case 102:
			showBuildMenu();
			break;
		case 103:
			showTradeMenu();
			break;
		case 104:
			showInnMenu();
			break;
		case 105:
			showManualMenu();
			break;
		case 106:
			showOptionMenu();
			break;
		case 2000: // 祝福の確認
			// A yes/no state does nothing until onEnter clears waitingForDialog. pendingAction is
			// then 1 for yes (7000003) or -1 for no (7000000).
			if (!waitingForDialog)
			{
				if (pendingAction == 1)
				{
					game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_BLESSING);

					RenderBatch overlay = sceneManager.getOverlay();

					// The flash covers a 480 by 384 area of the overlay batch. State 2001 runs it
					// until it ends.
					overlay.add(new FlashEffect(11, 0.0F, 0.0F, 480.0F, 384.0F));
					overlay.enable();

					clearPending();

					previousIndex = 2001;
				}
				else
				{
					clearPending();

					previousIndex = 40;
				}
			}
			break;
		case 2001:
			{
				RenderBatch overlay = sceneManager.getOverlay();

				// update returns true once the effect has finished; until then the state stays
				// 2001 on every frame.
				if (overlay.update(elapsed))
				{
					previousIndex = 2002;
				}
			}
			break;
		case 2002: // 祝福を受ける
			{
				RenderBatch overlay = sceneManager.getOverlay();

				// The finished flash is disposed before the result is saved, so the overlay batch
				// does not keep drawing it.
				overlay.dispose(game.getRenderState());

				GameState gameState = ((SceneManager)game.getSceneManager()).getScore();

				gameState.setCounter(96, 1);

				GameDataStore dataStore = (GameDataStore)game.getPlayTimerHost();

				// The progress snapshot is saved right after the counter changes, so a saved game
				// includes the blessing.
				dataStore.saveProgress(gameState.snapshot());

				waitingForDialog = true;
				// After the completion dialog closes (state 4001), the scene returns to the inn
				// menu, state 40.
				currentIndex = 40;
				previousIndex = 4001;
				clearPending();

				GameScreen overlay2 = (GameScreen)game.getOverlay();
				overlay2.openAltDialog(1, 6, ResourceHelper.getString(R.string.confirm_title), ResourceHelper.getString(R.string.confirm_complete_blessing), false);
			}
			break;
		case 2100: // 宿泊の確認
			if (!waitingForDialog)
			{
				if (pendingAction == 1)
				{
					// It waits in 4000 for the screen change and then goes to 2101. The cooldown
					// below starts now, so the wait in 4000 counts toward it.
					waitingForReturn = true;
					currentIndex = 2101;
					previousIndex = 4000;
					clearPending();

					// Cooldown slot 0 is set to 5000 and polled in state 2101 until it runs out;
					// at the inn the BGM is stopped and only the inn sound effect plays.
					Cooldown.setCooldown(0, 5000L);

					// BGMを停止
					game.getBgmPlayer().stop2();

					game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_INN);

					((GameScreen)game.getOverlay()).hideInfo();
				}
				else
				{
					clearPending();

					previousIndex = 40;
				}
			}
			break;
		case 2101:
			// Once slot 0 has expired, the room's result is applied in the next state.
			if (Cooldown.isExpired(0))
			{
				previousIndex = 2102;
			}
			break;
		case 2102: // 宿泊の結果を反映
			{
				// isDied ends up true only when isFullVersion is false and the room class is 0 or
				// 1; class 2 clears it below. Only then can a cloud save start.
				boolean isDied = false;

				if (!jp.melnozo.amber_project_1.SceneManager.isFullVersion())
				{
					isDied = true;
				}

				SceneManager sceneManager2 = (SceneManager)game.getSceneManager();
				SpriteManager stageLayer2 = sceneManager2.getStageLayer();

				List<GameSession> sprites = (List<GameSession>)stageLayer2.getSprites();

				// Class 0 runs resetForNewRound and class 1 runs resetCards, each only on sprites
				// in state 0. Class 2 runs resetGame on every sprite, whatever its state.
				switch (innClass)
				{
				case 0:
					for (GameSession person : sprites)
					{
						if (person.isState(0))
						{
							person.resetForNewRound();
						}
					}
					break;
				case 1:
					for (GameSession person : sprites)
					{
						if (person.isState(0))
						{
							person.resetCards();
						}
					}
					break;
				case 2:
					for (GameSession person : sprites)
					{
						person.resetGame();
					}
					isDied = false;
					break;
				default:
					break;
				}

				GameState gameState = sceneManager2.getScore();

				// The cost was set in bookInn when the room was chosen. For example, an economy
				// room for 3 members subtracts 30.
				gameState.subtractScore(cost);

                // セーブする
                GameDataStore dataStore = (GameDataStore)game.getPlayTimerHost();

                // The party is saved after the cost is subtracted, so the saved score already
                // includes the payment.
                dataStore.saveParty(gameState, stageLayer2);

				GameScreen overlay = (GameScreen)game.getOverlay();

				overlay.refreshParty(gameState.getScores());

				if (isDied)
				{
					MainActivity activity = (MainActivity)game.getActivity();
					// The scene waits in 2103 only when a cloud save really starts. The break
					// leaves the switch, so returnToTown is not called this frame.
					if (MainActivity.isCloudSaveEnabled())
					{
						waitingForSave = true;
						previousIndex = 2103;

						// 同期開始
						activity.startCloudSave();

						break;
					}
				}

				returnToTown();
			}
			break;
		// returnToTown runs only after onEnter gets 8000000, which clears waitingForSave.
		case 2103:
			if (!waitingForSave)
			{
				returnToTown();
			}
			break;
		case 2200: // ご褒美の確認
			if (!waitingForDialog)
			{
				// Yes plays the movie and waits in 2201. No returns to the option menu through
				// commitIndex, because currentIndex was set to 60 when the dialog opened.
				if (pendingAction == 1)
				{
					waitingForMainMenu = true;
					previousIndex = 2201;

					clearPending();

					((MainActivity)game.getActivity()).showMovieReward();
				}
				else
				{
					clearPending();
					commitIndex();
				}
			}
			break;
		case 2201:
			if (!waitingForMainMenu)
			{
				// Only an earned reward calls pause(). The blessing and royal-suite checks look at
				// isPaused() on this same GameState.
				if (((MainActivity)game.getActivity()).isRewardEarned())
				{
					SceneManager sceneManager2 = (SceneManager)game.getSceneManager();
					GameState gameState = sceneManager2.getScore();

					gameState.pause();

					previousIndex = 60;

					clearPending();
				}
				else
				{
					waitForDialog();
					// After the failure dialog closes in state 4001, the scene returns to the
					// option menu.
					currentIndex = 60;

					((GameScreen)game.getOverlay()).openAltDialog(1, 102, ResourceHelper.getString(R.string.reward_title)
						, ResourceHelper.getString(R.string.reward_filed), true);
				}
			}
			break;
		case 2300:
			if (!waitingForDialog)
			{
				if (pendingAction == 1)
				{
					waitingForDialog = true;
					currentIndex = 60;
					previousIndex = 2301;
					clearPending();

					// When startPurchase returns false, the 2301 wait is skipped and the option
					// menu runs next frame. Otherwise 2301 waits for message 8000002.
					if (!((MainActivity)game.getActivity()).startPurchase())
					{
						previousIndex = 60;
					}
				}
				else
				{
					clearPending();
					commitIndex();
				}
			}
			break;
		case 2301:
			if (!waitingForDialog)
			{
				commitIndex();
			}
			break;
		case 3000: // 探索開始の確認
			if (!waitingForDialog)
			{
				// Yes goes through the screen-change wait in 4000 and then into exploration setup
				// in 3001. No goes back to the state the exploration was started from.
				if (pendingAction == 1)
				{
					waitingForReturn = true;
					currentIndex = 3001;
					previousIndex = 4000;
					clearPending();

					((GameScreen)game.getOverlay()).hideInfo();
				}
				else
				{
					clearPending();
					commitIndex();
				}
			}
			break;
		case 3001: // 探索の準備
			{
				SceneManager sceneManager2 = (SceneManager)game.getSceneManager();
				TextureManager renderState = game.getRenderState();
				GameScreen overlay = (GameScreen)game.getOverlay();

				overlay.hideStatusPanel();

				MainMenu hud = sceneManager2.getHud();

				// The HUD is emptied, its type 1 entries removed and rebuilt as option buttons
				// before the exploration screen is set up.
				hud.release();
				hud.removeType(1);
				hud.buildOptionButtons();

				overlay.hideMenu(false);
				overlay.showHeader();

				sceneManager2.getStageLayer().enable();

				GameState gameState = sceneManager2.getScore();

				// These position and value settings are written before initHud and mapScreen.load,
				// which read them from the same GameState.
				gameState.setPosition(15, 30, 1);
				gameState.setValue(101, 1);
				gameState.setValue(102, -1);
				gameState.setValue(100, 2);

				GameDataStore dataStore = (GameDataStore)game.getPlayTimerHost();

				sceneManager2.initHud();

				MapScreen mapScreen = sceneManager2.getEffects();

				mapScreen.load(renderState, dataStore, gameState);

				// The map's values pick the files to load: value 2 names the landscape image,
				// value 0 the area-name string, and value 1 the event list.
				sceneManager2.getPickups().load(renderState, "landscape/landscape_" + mapScreen.getValue(2) + ".png");

				overlay.setMessage(ResourceHelper.getStringByNameIndex("area_name_", mapScreen.getValue(0)));

				// イベントをロード
				EventScript eventScript = sceneManager2.getItems();

				// The script is cleared first, so events from an earlier area do not stay loaded
				// next to the new list.
				eventScript.clear();
				eventScript.loadScript("event/event_list_" + mapScreen.getValue(1) + ".txt");

				mapScreen.save((GameDataStore)game.getPlayTimerHost());

				// resume runs only after the map, landscape and events are loaded and the map
				// state is saved.
				gameState.resume();

				((MainActivity)game.getActivity()).onExplorationStart();

				mapScreen.drawOverlay(game.getBgmPlayer());

				((BattleFlow)game.getInput()).setMode(20);
			}
			break;
		case 4000:
			// 画面切替の完了待ち
			if (!waitingForReturn)
			{
				// Submenus turn the stage layer off, so it is turned back on here before control
				// returns to town.
				if (currentIndex == 0)
				{
					sceneManager.getStageLayer().enable();
				}

				commitIndex();
			}
			break;
		case 4001:
			// ダイアログの終了待ち
			if (!waitingForDialog)
			{
				clearPending();
				commitIndex();
			}
			break;
		// States 5000 and 10001 hide the menu and go back to town with no wait; 10000 also waits
		// for a screen change and checks the status display.
		case 5000:
			hideMenu();

			previousIndex = 0;
			break;
		case 10000:
			hideMenu();
			waitingForReturn = true;
			currentIndex = 0;
			previousIndex = 4000;

			((GameScreen)game.getOverlay()).checkAndShowStatus();
			break;
		case 10001:
			hideMenu();

			previousIndex = 0;
			break;
		}
	}

	/**
	 * 描画. ゲーム状態をディスプレイに描画.
	 *
	 * @param gl グルーオブジェクト.
	 */
	@Override
	public final void draw(GL10 gl)
	{
		// Later layers are drawn over earlier ones: the landscape first, then sprites, the gauge,
		// the HUD, and the overlay effects (such as the blessing flash) last, on top.
		TextureManager renderState = game.getRenderState();
		SceneManager sceneManager = (SceneManager)game.getSceneManager();

		sceneManager.getPickups().draw(gl, renderState);
		sceneManager.getStageLayer().renderAll(gl, renderState);
		sceneManager.getGauge().draw(gl, renderState);
		sceneManager.getHud().draw(gl, renderState);
		sceneManager.getOverlay().draw(gl, renderState);
	}

	/**
	 * リソース解放.
	 */
	@Override
	public final void dispose()
	{
		// Only the engine reference is released. advance and draw read it, so they must not run
		// after this.
		this.game = null;
	}

	/**
	 * 休止処理. 何もしない.
	 */
	@Override
	public final void pause()
	{
	}

/*
#::::::::::::::::::::::::::::::::::::::::#
:: 非公開メソッド・プライベート		 ::
#::::::::::::::::::::::::::::::::::::::::#
*/

	/**
	 * 非同期イベント制御. ユーザーの入力操作をインデックスに変換.
	 */
	@Override
	protected final void onEnter()
	{
		// Events are queued from another thread, so only taking an event from the queue is done
		// under lock; it is handled outside the lock.
		synchronized (lock)
		{
			currentEvent = null;

			if (events.size() > 0)
			{
				currentEvent = events.get(0);

				events.remove(0);
			}
		}

		// イベントを処理する
		if (currentEvent != null)
		{
			touchX = currentEvent.getScaleX();
			touchY = currentEvent.getScaleY();

			SceneManager sceneManager = (SceneManager)game.getSceneManager();
			MainMenu menuLayer = sceneManager.getHud();

			// Event kinds: 0 starts a press, 1 ends it on a target, 2 tests whether it has moved
			// off, and 10 is a coded message from a dialog or the overlay.
			switch (currentEvent.getMaxStreams())
			{
			case 0:
				// A new press is ignored while an earlier action is still pending.
				if (pendingAction < 0)
				{
					switch (previousIndex)
					{
					case 0:
						{
							// 冒険者が選ばれたか
							SpriteManager stageLayer = sceneManager.getStageLayer();

							// In town a touch on an adventurer sprite wins over the menu.
							// Otherwise the code falls through into the menu hit test below.
							if (stageLayer.hitTest(touchX, touchY))
							{
								stageLayer.getSelected().setFlag(0);

								pendingAction = 10000;
								return;
							}
						}
						// メニューの判定へ
					case 10:
					case 20:
					case 30:
					case 40:
					case 50:
					case 60:
						// pick returns -1 on a miss, which leaves nothing pending.
						pendingAction = menuLayer.pick(1, touchX, touchY);

						if (pendingAction >= 0)
						{
							menuLayer.press();
						}
						break;
					}
				}
				break;
			case 1:
				if (pendingAction >= 0)
				{
					switch (previousIndex)
					{
					case 0:
						// In town, any pending action other than 10000 falls through to the menu
						// test below, just as in the submenus.
						if (pendingAction == 10000)
						{
							SpriteManager stageLayer = sceneManager.getStageLayer();

							if (stageLayer.getSelected().hitTest(touchX, touchY))
							{
								game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

								inputConsumed = true;
							}
							else
							{
								// Letting go away from the sprite undoes the selection and the
								// flag set on touch-down, so nothing is consumed.
								stageLayer.getSelected().clearFlag(0);
								stageLayer.clearSelection();

								pendingAction = -1;
							}

							return;
						}
					case 10:
					case 20:
					case 30:
					case 40:
					case 50:
					case 60:
						if (menuLayer.hitsSelected(touchX, touchY))
						{
							game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

							inputConsumed = true;
						}
						else
						{
							menuLayer.release();

							clearPending();
						}
						break;
					}
				}
				break;
			case 2:
				if (pendingAction >= 0)
				{
					switch (previousIndex)
					{
					case 0:
						if (pendingAction == 10000)
						{
							SpriteManager stageLayer = sceneManager.getStageLayer();

							if (!stageLayer.getSelected().hitTest(touchX, touchY))
							{
								stageLayer.getSelected().clearFlag(0);
								stageLayer.clearSelection();

								pendingAction = -1;
							}
						}
						else if (!menuLayer.hitsSelected(touchX, touchY))
						{
							menuLayer.release();

							clearPending();
						}
						break;
					case 10:
						if (!menuLayer.hitsSelected(touchX, touchY))
						{
							// The button of the open menu (tab 1 in state 10, up to 6 in state 60)
							// is not released when the touch moves off it, so it stays pressed
							// while its menu is open.
							if (pendingAction != 1) menuLayer.release();

							clearPending();
						}
						break;
					case 20:
						if (!menuLayer.hitsSelected(touchX, touchY))
						{
							if (pendingAction != 2) menuLayer.release();

							clearPending();
						}
						break;
					case 30:
						if (!menuLayer.hitsSelected(touchX, touchY))
						{
							if (pendingAction != 3) menuLayer.release();

							clearPending();
						}
						break;
					case 40:
						if (!menuLayer.hitsSelected(touchX, touchY))
						{
							if (pendingAction != 4) menuLayer.release();

							clearPending();
						}
						break;
					case 50:
						if (!menuLayer.hitsSelected(touchX, touchY))
						{
							if (pendingAction != 5) menuLayer.release();

							clearPending();
						}
						break;
					case 60:
						if (!menuLayer.hitsSelected(touchX, touchY))
						{
							if (pendingAction != 6) menuLayer.release();

							clearPending();
						}
						break;
					}
				}
				break;
			case 10:
				switch (previousIndex)
				{
				case 10:
				case 20:
				case 30:
				case 40:
				case 50:
				case 60:
					// In a submenu, message 7000005 becomes the back action. Any other value n
					// becomes item 1000 + n; for example, a value of 2 gives 1002. It is consumed
					// at once, without a separate release.
					if (pendingAction < 0)
					{
						switch (currentEvent.getStreamLimit())
						{
						case 7000005:
							// [もどる]
							game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

							pendingAction = 7000005;
							break;
						default:
							game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

							pendingAction = 1000 + currentEvent.getStreamLimit();
							break;
						}

						inputConsumed = true;
					}
					break;
				case 2000:
				case 2100:
				case 2200:
				case 2300:
				case 3000:
					// Yes No ダイアログ
					switch (currentEvent.getStreamLimit())
					{
					case 7000000:
						pendingAction = -1;
						waitingForDialog = false;
						break;
					case 7000003:
						pendingAction = 1;
						waitingForDialog = false;
						break;
					}
					break;
				case 2301:
					if (currentEvent.getStreamLimit() == 8000002)
					{
						waitingForDialog = false;
					}
					break;
				case 2201:
					if (currentEvent.getStreamLimit() == 8000001)
					{
						waitingForMainMenu = false;
					}
					break;
				case 2103:
					if (currentEvent.getStreamLimit() == 8000000)
					{
						waitingForSave = false;
					}
					break;
				case 4000:
					if (currentEvent.getStreamLimit() == 7000006)
					{
						waitingForReturn = false;
					}
					break;
				case 4001:
					// 確認ダイアログ
					if (currentEvent.getStreamLimit() == 7000000)
					{
						waitingForDialog = false;
					}
					break;
				}
				break;
			}
		}
	}

	/**
	 * Works out and confirms an inn stay for the whole party. It stores innClass and cost for
	 * state 2102 and either enters yes/no state 2100 or shows an error dialog waiting in 4001.
	 * With no members, it shows the same error as an empty-party exploration.
	 */
	private void bookInn(int innClass)
	{
		SceneManager sceneManager = (SceneManager)game.getSceneManager();
		SpriteManager stageLayer = sceneManager.getStageLayer();
		int count = stageLayer.getCount();

		GameScreen overlay = (GameScreen)game.getOverlay();

		if (count > 0)
		{
			GameState gameState = sceneManager.getScore();

			this.innClass = innClass;

			// 滞在費用を計算する
			switch (this.innClass)
			{
			case 0:
				cost = 10 * count;
				break;
			case 1:
				cost = 50 * count + 2 * stageLayer.totalWidth();
				break;
			case 2:
				cost = 200 * count + 2 * stageLayer.totalWidth() + 200 * stageLayer.totalHeight();
				break;
			default:
				cost = 0;
				break;
			}

			String message = null;

			switch (this.innClass)
			{
			case 0:
				message = ResourceHelper.formatStringInt(R.string.confirm_inn_economy, cost);
				break;
			case 1:
				message = ResourceHelper.formatStringInt(R.string.confirm_inn_suite, cost);
				break;
			case 2:
				// The royal suite needs isFullVersion or a paused game state. Otherwise the error
				// dialog opens and the function returns before any price check.
				if (jp.melnozo.amber_project_1.SceneManager.isFullVersion())
				{
					message = ResourceHelper.formatStringInt(R.string.confirm_inn_royal_suite, cost);
				}
				else if (gameState.isPaused())
				{
					message = ResourceHelper.formatStringInt(R.string.confirm_inn_royal_suite, cost);
				}
				else
				{
					waitForDialog();

					overlay.openAltDialog(1, 4, ResourceHelper.getString(R.string.confirm_title), ResourceHelper.formatStringInt(R.string.confirm_inn_royal_suite_error_b, cost), true);
					return;
				}
				break;
			}

			// The price check compares against the game-state value at index 2, and the same
			// amount is subtracted later by subtractScore.
			if (gameState.getValue(2) >= cost)
			{
				// Like the blessing, this goes straight into yes/no state 2100 without setting
				// currentIndex; state 2100 sends "no" back to 40 itself.
				previousIndex = 2100;
				waitingForDialog = true;

				overlay.openStringDialog(1, 6, ResourceHelper.getString(R.string.confirm_title), message, true);
			}
			else
			{
				String errorMessage = null;

				switch (this.innClass)
				{
				case 0:
					errorMessage = ResourceHelper.formatStringInt(R.string.confirm_inn_economy_error, cost);
					break;
				case 1:
					errorMessage = ResourceHelper.formatStringInt(R.string.confirm_inn_suite_error, cost);
					break;
				case 2:
					errorMessage = ResourceHelper.formatStringInt(R.string.confirm_inn_royal_suite_error_a, cost);
					break;
				}

				waitForDialog();

				overlay.openAltDialog(1, 4, ResourceHelper.getString(R.string.confirm_title), errorMessage, true);
			}
		}
		else
		{
			waitForDialog();

			overlay.openAltDialog(1, 0, ResourceHelper.getString(R.string.confirm_title), ResourceHelper.getString(R.string.confirm_exploration_error_a), true);
		}
	}

	/**
	 * Starts a menu change. The menu overlay hides and the state waits in 4000 until the 7000006
	 * message arrives; after that the scene goes on to nextIndex (0 for town, 101 to 106 for a
	 * submenu entry).
	 */
	private void openMenu(int nextIndex)
	{
		waitingForReturn = true;
		currentIndex = nextIndex;
		previousIndex = 4000;

		clearPending();

		GameScreen overlay = (GameScreen)game.getOverlay();

		if (nextIndex == 0)
		{
			// Only going back to town resets the guild title and main guide text. Submenus set
			// their own text in their show methods.
			overlay.setMessage(ResourceHelper.getString(R.string.area_name_guild));

			overlay.setText(ResourceHelper.getString(R.string.navi_main), false);
		}

		overlay.hideMenu(true);
	}

	/**
	 * The item number picks which flag dialog opens. The current menu state is kept in
	 * currentIndex, so the scene returns there after 4001.
	 */
	private void selectOption(int item)
	{
		waitingForDialog = true;
		currentIndex = previousIndex;
		previousIndex = 4001;

		((GameScreen)game.getOverlay()).openFlagDialog(1, item, true);

		clearPending();
	}

	/**
	 * Called on every path that finishes an action, so a later press can pick a new target.
	 */
	private void clearPending()
	{
		pendingAction = -1;
		inputConsumed = false;
	}

	/**
	 * Makes the current state the one to resume and waits in 4001. The dialog must be opened after
	 * this call, and its 7000000 message ends the wait.
	 */
	private void waitForDialog()
	{
		waitingForDialog = true;

		currentIndex = previousIndex;
		previousIndex = 4001;

		clearPending();
	}

	private void hideMenu()
	{
		((GameScreen)game.getOverlay()).hideMenu(false);
	}

	/**
	 * Only the inn flow calls this, so it unpresses the inn button (layer 1, 4). It then turns the
	 * town back on and restarts the guild BGM, which the inn stopped.
	 */
	private void returnToTown()
	{
		SceneManager sceneManager = (SceneManager)game.getSceneManager();
		SpriteManager stageLayer = sceneManager.getStageLayer();
		GameScreen overlay = (GameScreen)game.getOverlay();

		overlay.hideMenu(false);

		MainMenu menuLayer = sceneManager.getHud();

		menuLayer.unpressLayer(1, 4, false);

		stageLayer.enable();

		overlay.setMessage(ResourceHelper.getString(R.string.area_name_guild));

		overlay.setText(ResourceHelper.getString(R.string.navi_main), false);

		game.getBgmPlayer().play(jp.melnozo.amber_project_1.SceneManager.BGM_GUILD, jp.melnozo.amber_project_1.SceneManager.BGM_GUILD);

		// The return goes through the 4000 screen-change wait, which turns the stage layer back on
		// again before state 0 runs.
		waitingForReturn = true;
		currentIndex = 0;
		previousIndex = 4000;

		overlay.checkAndShowStatus();
	}

	/**
	 * Each show method waits in 4000 with its submenu state (10 here) as the target, turns off the
	 * stage layer so town sprites stop taking touches, sets the title and a guide line, and opens
	 * overlay menu 1.
	 */
	private void showCompanionMenu()
	{
		waitingForReturn = true;
		currentIndex = 10;
		previousIndex = 4000;

		clearPending();

		SceneManager sceneManager = (SceneManager)game.getSceneManager();
		GameScreen overlay = (GameScreen)game.getOverlay();
		SpriteManager stageLayer = sceneManager.getStageLayer();

		stageLayer.disable();

		overlay.setMessage(ResourceHelper.getString(R.string.menu_sub_companion));

		// 案内文をランダムに選ぶ
		switch (GlContext.randomInt(1, 1000) % 4)
		{
		case 0:
			overlay.setText(ResourceHelper.getString(R.string.navi_companion_1), false);
			break;
		case 1:
			overlay.setText(ResourceHelper.getString(R.string.navi_companion_2), false);
			break;
		case 2:
			overlay.setText(ResourceHelper.getString(R.string.navi_companion_3), false);
			break;
		default:
			overlay.setText(ResourceHelper.getString(R.string.navi_companion_4), false);
			break;
		}

		overlay.showMenu(1);
	}

	private void showBuildMenu()
	{
		waitingForReturn = true;
		currentIndex = 20;
		previousIndex = 4000;

		clearPending();

		SceneManager sceneManager = (SceneManager)game.getSceneManager();

		GameScreen overlay = (GameScreen)game.getOverlay();

		SpriteManager stageLayer = sceneManager.getStageLayer();
		stageLayer.disable();

		overlay.setMessage(ResourceHelper.getString(R.string.menu_sub_build));

		// 案内文をランダムに選ぶ
		switch (GlContext.randomInt(1, 1000) % 4)
		{
		case 0:
			overlay.setText(ResourceHelper.getString(R.string.navi_build_1), false);
			break;
		case 1:
			overlay.setText(ResourceHelper.getString(R.string.navi_build_2), false);
			break;
		case 2:
			overlay.setText(ResourceHelper.getString(R.string.navi_build_3), false);
			break;
		default:
			overlay.setText(ResourceHelper.getString(R.string.navi_build_4), false);
			break;
		}

		overlay.showMenu(2);
	}

	private void showTradeMenu()
	{
		waitingForReturn = true;
		currentIndex = 30;
		previousIndex = 4000;

		clearPending();

		SceneManager sceneManager = (SceneManager)game.getSceneManager();
		GameScreen overlay = (GameScreen)game.getOverlay();
		SpriteManager stageLayer = sceneManager.getStageLayer();

		stageLayer.disable();

		overlay.setMessage(ResourceHelper.getString(R.string.menu_sub_trade));

		// 案内文をランダムに選ぶ
		switch (GlContext.randomInt(1, 1000) % 4)
		{
		case 0:
			overlay.setText(ResourceHelper.getString(R.string.navi_trade_1), false);
			break;
		case 1:
			overlay.setText(ResourceHelper.getString(R.string.navi_trade_2), false);
			break;
		case 2:
			overlay.setText(ResourceHelper.getString(R.string.navi_trade_3), false);
			break;
		default:
			overlay.setText(ResourceHelper.getString(R.string.navi_trade_4), false);
			break;
		}

		overlay.showMenu(3);
	}

	private void showInnMenu()
	{
		waitingForReturn = true;
		currentIndex = 40;
		previousIndex = 4000;

		clearPending();

		SceneManager sceneManager = (SceneManager)game.getSceneManager();
		GameScreen overlay = (GameScreen)game.getOverlay();
		SpriteManager stageLayer = sceneManager.getStageLayer();

		stageLayer.disable();

		overlay.setMessage(ResourceHelper.getString(R.string.menu_sub_inn));

		// 案内文をランダムに選ぶ
		switch (GlContext.randomInt(1, 1000) % 3)
		{
		case 0:
			overlay.setText(ResourceHelper.getString(R.string.navi_inn_1), false);
			break;
		case 1:
			overlay.setText(ResourceHelper.getString(R.string.navi_inn_2), false);
			break;
		default:
			overlay.setText(ResourceHelper.getString(R.string.navi_inn_3), false);
			break;
		}

		overlay.showMenu(4);
	}

	private void showManualMenu()
	{
		waitingForReturn = true;
		currentIndex = 50;
		previousIndex = 4000;

		clearPending();

		SceneManager sceneManager = (SceneManager)game.getSceneManager();
		GameScreen overlay = (GameScreen)game.getOverlay();
		SpriteManager stageLayer = sceneManager.getStageLayer();

		stageLayer.disable();

		overlay.setMessage(ResourceHelper.getString(R.string.menu_sub_manual));

		// 案内文をランダムに選ぶ
		switch (GlContext.randomInt(1, 1000) % 3)
		{
		case 0:
			overlay.setText(ResourceHelper.getString(R.string.navi_manual_1), false);
			break;
		case 1:
			overlay.setText(ResourceHelper.getString(R.string.navi_manual_2), false);
			break;
		default:
			overlay.setText(ResourceHelper.getString(R.string.navi_manual_3), false);
			break;
		}

		overlay.showMenu(5);
	}

	private void showOptionMenu()
	{
		waitingForReturn = true;
		currentIndex = 60;
		previousIndex = 4000;

		clearPending();

		SceneManager sceneManager = (SceneManager)game.getSceneManager();
		GameScreen overlay = (GameScreen)game.getOverlay();
		SpriteManager stageLayer = sceneManager.getStageLayer();

		stageLayer.disable();

		overlay.setMessage(ResourceHelper.getString(R.string.menu_sub_option));

		// 案内文をランダムに選ぶ
		switch (GlContext.randomInt(1, 1000) % 4)
		{
		case 0:
			overlay.setText(ResourceHelper.getString(R.string.navi_option_1), false);
			break;
		case 1:
			overlay.setText(ResourceHelper.getString(R.string.navi_option_2), false);
			break;
		case 2:
			overlay.setText(ResourceHelper.getString(R.string.navi_option_3), false);
			break;
		default:
			overlay.setText(ResourceHelper.getString(R.string.navi_option_4), false);
			break;
		}

		overlay.showMenu(6);
	}

	/**
	 * Exploration needs at least one member and no member in state 2. When both hold, the
	 * destination dialog opens in yes/no state 3000, with the state it was started from kept in
	 * currentIndex.
	 */
	private void startExploration()
	{
		SceneManager sceneManager = (SceneManager)game.getSceneManager();
		MainMenu menuLayer = sceneManager.getHud();

		// The HUD is released first on every path, so the tab that was pressed does not stay
		// pressed behind the dialog.
		menuLayer.release();

		GameScreen overlay = (GameScreen)game.getOverlay();
		SpriteManager stageLayer = sceneManager.getStageLayer();
		int count = stageLayer.getCount();

		if (count > 0)
		{
			boolean flag = false;

			for (GameSession person : (List<GameSession>)stageLayer.getSprites())
			{
				if (person.isState(2))
				{
					flag = true;
					break;
				}
			}

			if (!flag)
			{
				// 探索先を選択する
				waitingForDialog = true;
				currentIndex = previousIndex;
				previousIndex = 3000;
				clearPending();

				overlay.openValueDialog(1);
			}
			else
			{
				waitForDialog();

				overlay.openAltDialog(1, 0, ResourceHelper.getString(R.string.confirm_title), ResourceHelper.getString(R.string.confirm_exploration_error_b), true);
			}
		}
		else
		{
			waitForDialog();

			overlay.openAltDialog(1, 0, ResourceHelper.getString(R.string.confirm_title), ResourceHelper.getString(R.string.confirm_exploration_error_a), true);
		}
	}
}
