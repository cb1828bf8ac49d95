/*
 * Handles a screen where the player uses on-screen buttons and dialogs, then enters the saved game
 * or the prologue. onEnter takes one input event per frame. It records which button a touch began
 * on, confirms the button only when the touch is released over it, and turns dialog responses into
 * the waiting, confirmed and cancelled flags. advance reads those flags in a step machine held in
 * previousIndex: an idle touch wait, two dialog waits, and for a save with no progress a music
 * fade and a confirmation before the prologue script. For a saved game, score value 100 chooses
 * which area loader rebuilds the background, header, scripts, music and input mode.
 */
package jp.melnozo.amber_project_1.battle3;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Preferences;
import jp.melnozo.engine.Scene;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.amber_project_1.MainActivity;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.battle.BattleController;
import jp.melnozo.amber_project_1.battle2.EnemyManager;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.corner.MapScreen;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.title.TitleScreen;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.amber_project_1.title.MainMenu;
import jp.melnozo.amber_project_1.title.Overlay;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.script.EventScript;

/**
 * フィールドシーンクラス。
 * 
 */
public final class FieldScene extends Scene {
	/**
	 * ダイアログ応答待ちフラグ。
	 */
	private boolean waiting;

	/**
	 * 確認ダイアログの応答フラグ。
	 */
	private boolean cancelled;

	/**
	 * 確認フラグ。
	 */
	private boolean confirmed;

	/**
	 * 直前のタッチ操作によるボタン選択ID。
	 */
	private int selectedIndex = -1;

	/**
	 * 確定フラグ。
	 */
	private boolean actionPending;

	/**
	 * タッチ位置(X)。
	 */
	private float touchX;

	/**
	 * タッチ位置(Y)。
	 */
	private float touchY;

	/**
	 * Constructor.
	 * 
	 * @param e Engine
	 * @param sec 基底クラスへ渡す値
	 * @param sceneNext 未使用
	 */
	public FieldScene(
			final GameEngine e,
			final float sec,
			final int sceneNext) {
		// The second argument is passed on to the base class and the third is always -1, so
		// sceneNext has no effect.
		super(e, sec, -1);
	}

	/**
	 * ギルドへ移動。
	 */
	private void showAreaMenu(final boolean isDestroyed) {
		// Builds the same main landscape and main buttons as enterTown, but chooses the header
		// text by isDestroyed and stops the music instead of starting the guild theme. It sets
		// input mode 51 for the destroyed variant and 50 otherwise.
		SceneManager mgr;
		Overlay lpickups;
		GameScreen overlay;

		mgr = (SceneManager) this.game.getSceneManager();

		lpickups = mgr.getPickups();
		lpickups.load(this.game.getRenderState(),
				"landscape/landscape_main.png");
		lpickups.show();
		mgr.getHud().buildMainButtons();

		overlay = ((GameScreen) this.game.getOverlay());
		if (isDestroyed) {
			// 破壊されたギルド
			overlay.setMessage(ResourceHelper.getString(R.string.area_name_guild_destruction));
		} else {
			// ギルド
			overlay.setMessage(ResourceHelper.getString(R.string.area_name_guild));
		}
		overlay.setText(ResourceHelper.getString(R.string.navi_main),
				false);
		overlay.showHeader();

		this.game.getBgmPlayer().stop2();

		if (isDestroyed) {
			((BattleFlow) this.game.getInput()).setMode(51);
		} else {
			((BattleFlow) this.game.getInput()).setMode(50);
		}
	}

	/**
	 * タッチ操作受付解除。
	 */
	private void clearSelection() {
		// -1 means no button is being tracked. Resetting actionPending as well keeps a finished
		// tap from being acted on twice.
		this.selectedIndex = -1;
		this.actionPending = false;
	}

	/**
	 * ユーザ操作待ち設定開始。
	 */
	private void waitForEvent() {
		// Called just before a dialog opens, so advance stays in its dialog step until onEnter
		// sees a response and clears waiting.
		clearSelection();
		this.waiting = true;
		this.cancelled = false;
	}

	/**
	 * ギルドへ移動。
	 */
	private void enterTown() {
		Overlay lpickups;
		SceneManager mgr;
		GameScreen overlay;

		// The default destination for a saved game, and the fallback when an event area has no
		// running event. It ends by playing the guild theme and setting input mode 10.
		mgr = (SceneManager) this.game.getSceneManager();
		lpickups = mgr.getPickups();
		lpickups.load(this.game.getRenderState(),
				"landscape/landscape_main.png");
		lpickups.show();
		mgr.getHud().buildMainButtons();

		overlay = ((GameScreen) this.game.getOverlay());
		overlay.setMessage(ResourceHelper.getString(R.string.area_name_guild));
		overlay.setText(ResourceHelper.getString(R.string.navi_main),
				false);
		overlay.showHeader();

		this.game.getBgmPlayer().play(jp.melnozo.amber_project_1.SceneManager.BGM_GUILD,
				jp.melnozo.amber_project_1.SceneManager.BGM_GUILD);

		((BattleFlow) this.game.getInput()).setMode(10);
	}

	/**
	 * 汎用移動範囲。
	 */
	private void enterDungeonArea() {
		SceneManager mgr;
		TextureManager render;
		GameState score;
		GameDataStore loader;
		Overlay lpickups;
		MapScreen nextMap;
		GameScreen overlay;
		EventScript scripts;
		int index;
		String filename;

		mgr = (SceneManager) this.game.getSceneManager();
		render = this.game.getRenderState();

		score = mgr.getScore();
		loader = (GameDataStore) this.game.getPlayTimerHost();

		mgr.initHud();

		nextMap = mgr.getEffects();
		// A map whose data indexes out of range is not shown: saveFieldData records the state and
		// the method returns before any input mode is set.
		try {
			nextMap.load(render, loader, score);
		} catch (ArrayIndexOutOfBoundsException e) {
			saveFieldData();
			return;
		}
		mgr.getHud().buildOptionButtons();

		// 背景
		filename = "landscape/landscape_" + nextMap.getValue(2) + ".png";
		lpickups = mgr.getPickups();
		lpickups.load(render, filename);
		lpickups.show();
		// エリア名
		index = nextMap.getValue(0);
		overlay = ((GameScreen) this.game.getOverlay());
		overlay.setMessage(ResourceHelper.getStringByNameIndex(
				"area_name_", index));

		// 移動時のイベント
		index = nextMap.getValue(1);
		// A negative value 1 means the map has no event list, so the script's previous contents
		// are left as they are.
		if (index >= 0) { // スクリプトあり
			scripts = mgr.getItems();
			scripts.clear();
			filename = "event/event_list_" + index + ".txt";
			scripts.loadScript(filename);
		}

		nextMap.drawOverlay(this.game.getBgmPlayer());

		((BattleFlow) this.game.getInput()).setMode(20);
	}

	/**
	 * イベント用移動範囲。
	 * 
	 */
	private void enterEventArea() {
		SceneManager mgr;
		TextureManager render;
		GameState score;
		GameDataStore loader;
		int index;
		int sub;
		Overlay lpickups;
		MapScreen nextMap;
		GameScreen overlay;
		EventScript scripts;
		MainMenu hud;
		String filename;

		mgr = (SceneManager) this.game.getSceneManager();
		render = this.game.getRenderState();

		score = mgr.getScore();
		loader = (GameDataStore) this.game.getPlayTimerHost();

		mgr.initHud();

		nextMap = mgr.getEffects();
		try {
			nextMap.load(render, loader, score);
		} catch (ArrayIndexOutOfBoundsException e) {
			saveFieldData();
			return;
		}

		hud = mgr.getHud();
		hud.buildOptionButtons();

		// 背景
		filename = "landscape/landscape_" + nextMap.getValue(2) + ".png";
		lpickups = mgr.getPickups();
		lpickups.load(render, filename);
		lpickups.show();
		// エリア名
		index = nextMap.getValue(0);
		overlay = ((GameScreen) this.game.getOverlay());
		overlay.setMessage(ResourceHelper.getStringByNameIndex(
				"area_name_", index));

		// 移動時のイベント
		index = nextMap.getValue(1);
		if (index >= 0) { // スクリプトあり
			scripts = mgr.getItems();
			scripts.clear();
			filename = "event/event_list_" + index + ".txt";
			scripts.loadScript(filename);

			// イベント進行中
			sub = score.getValue(102);
			if (sub > 0) {
				if (scripts.selectById(sub)) {
					if (!score.isFlagSet(97)) {
						nextMap.drawOverlay(this.game.getBgmPlayer());
					} else {
						this.game.getBgmPlayer().stop2();
					}

					((BattleFlow) this.game.getInput()).setMode(31);
					return;
				}
			}
		}
		// Reached when there is no script, no positive id, or no matching id. HUD types 10 and 11
		// are removed before falling back to the guild.
		hud.removeType(10);
		hud.removeType(11);

		// 進行中のイベントが無いため、ギルドへ移動
		enterTown();
	}

	/**
	 * 戦闘範囲へ移動。
	 */
	private void startEncounter() {
		SceneManager mgr;
		GameState score;
		GameDataStore loader;
		TextureManager render;
		BattleController battle;
		EnemyManager enemies;
		EnemyUnit[] enemy;
		EventScript scripts;
		int index;
		int sub;
		int money;
		int exp;
		boolean alternativeBgm;
		boolean beginMessage;
		Overlay lpickups;
		MapScreen nextMap;
		MainMenu hud;
		GameScreen overlay;
		String filename;
		int[] encounter;

		mgr = (SceneManager) this.game.getSceneManager();
		loader = (GameDataStore) this.game.getPlayTimerHost();
		render = this.game.getRenderState();

		score = mgr.getScore();

		mgr.initHud();

		nextMap = mgr.getEffects();
		try {
			nextMap.load(render, loader, score);
		} catch (ArrayIndexOutOfBoundsException e) {
			saveFieldData();
			return;
		}
		// 戦闘情報の読み込み
		sub = score.getValue(103);
		encounter = loader.loadEncounter(sub);
		index = encounter[1];
		alternativeBgm = (encounter[2] == 1);
		beginMessage = (encounter[3] == 1);
		money = encounter[4];
		exp = encounter[5];

		// 敵読み込み
		enemy = loader.loadEncounterGroups(sub);

		// 敵の追加
		enemies = mgr.getPlayerSprites();
		enemies.addEnemies(render, this.game.getGlView(), enemy);

		mgr.initMessage();
		battle = mgr.getStageBackground();
		battle.setupBattle(render, mgr.getStageLayer().getSprites(),
				enemies.getEnemies(),
				index, money, exp, -1, -1, false,
				alternativeBgm, beginMessage);
		battle.clearAllyStates();

		// 背景
		filename = "landscape/landscape_" + nextMap.getValue(2) + ".png";
		lpickups = mgr.getPickups();
		lpickups.load(render, filename);
		lpickups.show();
		overlay = ((GameScreen) this.game.getOverlay());
		overlay.setMessage(ResourceHelper.getString(R.string.battle_now));

		index = nextMap.getValue(1);
		if (index >= 0) { // スクリプトあり
			scripts = mgr.getItems();
			scripts.clear();
			filename = "event/event_list_" + index + ".txt";
			scripts.loadScript(filename);
		}
		hud = mgr.getHud();
		hud.buildSelectButtons();
		hud.showMain();

		// The background is shaded black at 0.7 alpha and the overlay panels are hidden before the
		// color theme is applied and input mode 41 is set.
		mgr.getEnemies().showBackground(0.f, 0.f, 0.f, 0.7f);
		overlay.hidePanels();

		battle.applyColorTheme(this.game.getBgmPlayer());

		((BattleFlow) this.game.getInput()).setMode(41);
	}

	/**
	 * 読み込み失敗時の状態記録処理。
	 * 
	 */
	private void saveFieldData() {
		// Runs only when a map load throws ArrayIndexOutOfBoundsException. Each score value, the
		// cursor position and the mode are passed with a key name. The snapshot array is then
		// written as one string by joining each number's decimal digits with no separator, so {1,
		// 23} becomes "123", and a short message is shown.
		SceneManager mgr;
		GameState score;
		int[] snapshot;
		int length;
		int i;
		StringBuffer buffer;

		mgr = (SceneManager) this.game.getSceneManager();
		score = mgr.getScore();

		com.b.a.a_2.a("itemCurrent", score.getValue(0));
		com.b.a.a_2.a("itemLimit", score.getValue(1));
		com.b.a.a_2.a("money", score.getValue(2));

		// 座標
		com.b.a.a_2.a("mapId", score.getValue(101));
		com.b.a.a_2.a("posX", score.getCursorX());
		com.b.a.a_2.a("posY", score.getCursorY());
		com.b.a.a_2.a("direction", score.getMode());

		com.b.a.a_2.a("getItemMasterId", score.getValue(20));
		com.b.a.a_2.a("getItemRarity", score.getValue(21));

		com.b.a.a_2.a("battleLevel", score.getValue(30));

		com.b.a.a_2.a("sceneCurrent", score.getValue(100));

		com.b.a.a_2.a("eventInnerId", score.getValue(102));

		// エンカウントID
		com.b.a.a_2.a("encounterId", score.getValue(103));

		snapshot = score.snapshot();
		length = snapshot.length;
		buffer = new StringBuffer();
		for (i = 0; i < length; i++) {
			buffer.append(Integer.toString(snapshot[i]));
		}
		com.b.a.a_2.a("playerData", buffer.toString());

		this.game.getHelper().showShort("clash", 17);
	}

	@Override
	public void update() {
		// Restarts at step 1, the idle touch wait.
		previousIndex = 1;
	}

	@Override
	public void advance(final float sec) {
		SceneManager mgr;
		TextureManager render;
		GameState score;
		GameDataStore loader;
		GameScreen overlay;
		Preferences prefs;
		int sub;
		int index;

		// ユーザー入力のタイミング
		onEnter();
		
		mgr = (SceneManager) this.game.getSceneManager();

		// The button layer is updated on every frame, whatever the current step.
		mgr.getLayerPickups().update(sec);

		switch (this.previousIndex) {
		case 1: // タッチ待機中
			// onEnter sets actionPending only when a release lands on the button that was pressed,
			// so this branch reacts to completed taps only.
			if (this.actionPending) {
				switch (this.selectedIndex) {
				case 100:
					// Clears any stored name and face choice, shows the info panel, and waits for
					// its response in step 2.
					previousIndex = 2;
					prefs = this.game.getPrefs();
					prefs.setString("enteredName", "");
					prefs.setInt("selectedFaceId", -1);
					waitForEvent();
					overlay = (GameScreen) this.game.getOverlay();
					overlay.showInfoAt(0);
					break;

				case 0: // 左ボタン
					previousIndex = 2;
					mgr.getLayerPickups().setLeftPressed(false);
					waitForEvent();
					overlay = (GameScreen) this.game.getOverlay();
					overlay.openListDialog();
					break;

				case 1: // 右ボタン
					// The right button waits in step 3, where either answer returns to the idle
					// step.
					previousIndex = 3;
					mgr.getLayerPickups().setRightPressed(false);
					waitForEvent();
					overlay = (GameScreen) this.game.getOverlay();
					overlay.openStringDialog(1, 9,
							ResourceHelper.getString(R.string.inform_title),
							ResourceHelper.getString(R.string.inform_msg),
							false);
					break;

				default:
					clearSelection();
					break;
				}
			}
			break;

		case 2: // ダイアログ応答待ち
			// Nothing happens until onEnter clears waiting. confirmed then chooses between loading
			// the save and returning to idle.
			if (!this.waiting) {
				if (this.confirmed) {
					mgr = (SceneManager) this.game.getSceneManager();
					loader = (GameDataStore) this.game.getPlayTimerHost();
					render = this.game.getRenderState();
					overlay = (GameScreen) this.game.getOverlay();

					overlay.clearPanels();

					score = mgr.getScore();
					score.restore(loader.loadPartyData());
					// When MainActivity reports a played reward, the score is paused right after
					// it is restored.
					if (((MainActivity) this.game.getActivity()).isRewardPlayed()) {
						score.pause();
					}
					overlay.showParty(score.getScores());

					mgr.getStageLayer().setSprites(
							render,
							loader.loadAllItems());

					// A counter 0 value of 0 leads to the prologue path: the info panel is hidden,
					// the music fades over 3000 ms and step 10 follows. Otherwise score value 100
					// picks the loader; for example, 3 starts an encounter, and any value outside
					// 2 to 6 goes to the guild.
					sub = score.getCounter(0);
					if (sub == 0) {
						overlay.hideInfo();

						this.game.getBgmPlayer().startFade(3000L);
						previousIndex = 10;
					} else {
						index = score.getValue(100);
						switch (index) {
						case 2:
							enterDungeonArea();
							break;

						case 3:
							startEncounter();
							break;

						case 4:
							enterEventArea();
							break;

						case 5:
							showAreaMenu(false);
							break;
							
						case 6:
							showAreaMenu(true);
							break;
							
						default:
							enterTown();
							break;
						}
					}
				} else {
					clearSelection();
					this.previousIndex = 1; // タッチ待機に戻る
				}
			}
			break;

		case 3: // ダイアログ応答待ち
			if (!this.waiting) {
				// A cancel answer also hides the loading indicator. Both paths clear the tap and
				// return to step 1.
				if (this.cancelled) {
					clearSelection();
					this.previousIndex = 1; // タッチ待機に戻る
					((MainActivity) this.game.getActivity()).hideLoading();
				} else {
					clearSelection();
					this.previousIndex = 1; // タッチ待機に戻る
				}
			}
			break;

		case 10: // BGM終了待ち
			// fade is polled with the frame time on each call. Once it returns true, confirmed is
			// reset so that only the later 7000006 response in step 11 can set it.
			if (this.game.getBgmPlayer().fade(sec)) {
				this.confirmed = false;

				overlay = (GameScreen) this.game.getOverlay();
				overlay.openInfo();

				this.previousIndex = 11;
			}
			break;

		case 11: // 確認待ち
			// Loads the first landscape, clears the stage modifiers and panels, then starts the
			// prologue script in input mode 31. previousIndex stays at 11.
			if (this.confirmed) {
				mgr = (SceneManager) this.game.getSceneManager();
				render = this.game.getRenderState();

				Overlay tmp = mgr.getPickups();
				tmp.load(render, "landscape/landscape_1.png");
				tmp.show();
				mgr.getStageLayer().clearModifiers();

				overlay = ((GameScreen) this.game.getOverlay());
				overlay.clearPanels();

				// プロローグ
				mgr.getItems().loadAndSelect("event/event_op.txt");
				((BattleFlow) this.game.getInput()).setMode(31);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void draw(final GL10 gl) {
		TextureManager tm;
		SceneManager mgr;
		TitleScreen lpickups;

		tm = this.game.getRenderState();

		// 描画
		mgr = (SceneManager) this.game.getSceneManager();
		// Only the button layer is drawn by this scene.
		lpickups = mgr.getLayerPickups();
		lpickups.draw(gl, tm);
	}

	@Override
	public void dispose() {
		SceneManager mgr;

		// The pickups are released through the scene manager before game is cleared, because the
		// manager is reached through game.
		mgr = (SceneManager) this.game.getSceneManager();
		mgr.disposePickups();

		this.game = null;
	}

	@Override
	public void pause() {
		// 処理なし
	}
	
	@Override
	protected void onEnter() {
		// 入力イベントを1件取り出す
		synchronized (this.lock) {
			// One queued event is taken per call, removed under lock so the list is not read while
			// it changes.
			this.currentEvent = null;
			if (this.events.size() > 0) {
				this.currentEvent = this.events.get(0);
				this.events.remove(0);
			}
		}
		if (this.currentEvent != null) {
			// 入力あり
			this.touchX = this.currentEvent.getScaleX();
			this.touchY = this.currentEvent.getScaleY();
			
			TitleScreen lpickups =
					((SceneManager) this.game.getSceneManager()).getLayerPickups();

			// 押下時のボタンを記憶し、同じボタン上で離した場合のみ確定する。
			switch (this.currentEvent.getMaxStreams()) {
			// In step 1, a press (type 0) records the button it hit and highlights left or right.
			// A release (type 1) confirms only if it is still over that button, and plays the
			// select sound. A move (type 2) that leaves the button cancels it. For example, press
			// left, drag off, then release: the move clears the highlight and the selection, so
			// the release sees -1 and does nothing.
			case 0: // タッチ開始
				if (this.previousIndex == 1) {
					this.selectedIndex = lpickups.hitTestButton(touchX, touchY);

					switch (this.selectedIndex) {
					case 0: // 左ボタン
						lpickups.setLeftPressed(true);
						break;

					case 1: // 右ボタン
						lpickups.setRightPressed(true);
						break;

					case 100:
					default:
						break;
					}
				}
				break;

			case 1: // タッチ終了
				if (this.previousIndex == 1) {
					switch (this.selectedIndex) {
					case 100:
						if (lpickups.hitTestButton(touchX, touchY) == 100) {
							this.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

							this.actionPending = true;
						} else {
							clearSelection();
						}
						break;

					case 0: // 左ボタン
						if (lpickups.isLeftTouched(touchX, touchY)) {
							this.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

							this.actionPending = true;
						} else {
							lpickups.setLeftPressed(false);
							clearSelection();
						}
						break;

					case 1: // 右ボタン
						if (lpickups.isRightTouched(touchX, touchY)) {
							this.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

							this.actionPending = true;
						} else {
							lpickups.setRightPressed(false);
							clearSelection();
						}
						break;

					default:
						break;
					}
				}
				break;

			case 2: // タッチ移動
				switch (this.previousIndex) {
				case 1:
					// 選択と異なる位置へ移動した場合は選択を取り消す
					switch (this.selectedIndex) {
					case 100:
						if (lpickups.hitTestButton(touchX, touchY) != 100) {
							clearSelection();
						}
						break;

					case 0: // 左ボタン
						if (!lpickups.isLeftTouched(touchX, touchY)) {
							lpickups.setLeftPressed(false);
							clearSelection();
						}
						break;

					case 1: // 右ボタン
						if (!lpickups.isRightTouched(touchX, touchY)) {
							lpickups.setRightPressed(false);
							clearSelection();
						}
						break;

					default:
						break;
					}
					break;
				default:
					break;
				}
				break;

			// In step 2, code 7000000 only ends the wait and 7000001 also confirms. In step 3,
			// code 7000000 ends the wait and 7000003 also marks a cancel. In step 11, only 7000006
			// confirms; other codes are ignored.
			case 10: // ダイアログ応答
				switch (this.previousIndex) {
				case 2: // ダイアログ応答待ち
					switch (this.currentEvent.getStreamLimit()) {
					case 7000000:
						this.waiting = false;
						break;

					case 7000001:
						this.confirmed = true;
						this.waiting = false;
						break;

					default:
						break;
					}
					break;

				case 3: // ダイアログ応答待ち
					switch (this.currentEvent.getStreamLimit()) {
					case 7000000:
						this.waiting = false;
						break;

					case 7000003:
						this.cancelled = true;
						this.waiting = false;
						break;

					default:
						break;
					}
					break;

				case 11: // 確認待ち
					if (this.currentEvent.getStreamLimit() == 7000006) {
						this.confirmed = true;
					}
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	}
}
