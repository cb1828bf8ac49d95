/*
 * Runs the field-exploration scene as a state machine keyed on the inherited previousIndex,
 * stepped once per frame by advance. onEnter takes at most one queued input event per frame and
 * turns touches and dialog results into the choice, selected, waiting, finished and eventId fields
 * that the next states read. State 1 is the idle command state, and 100 to 105 carry out a move
 * with its event and encounter checks. States 200 to 204 play the flash, banner, enemy setup and
 * fade before BattleFlow is switched to mode 0x28. States 2000 and 20000 to 21003 park while an
 * overlay dialog is open, with currentIndex holding the state queued for afterwards, and the entry
 * states 30000 to 30003 match the ids BattleFlow passes for modes 20 to 23.
 */
package jp.melnozo.amber_project_1.battle3;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.EnemyManager;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.battle2.SpriteManager;
import jp.melnozo.amber_project_1.corner.MapScreen;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.title.FadeOverlay;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.amber_project_1.title.MainMenu;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Scene;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics2.Cooldown;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.script.EventScript;
import jp.melnozo.script.FlashEffect;
import jp.melnozo.script.RenderBatch;

/**
 * 遭遇フェーズを管理するシーンクラス。
 *
 * <p>フィールド上でのプレイヤーの移動やエンカウント判定を行う。
 * エンカウント発生時はフラッシュ演出を経て {@link BattleController} へ遷移する。
 */
public final class EncounterPhase extends Scene {

	/**
	 * 現在のユーザー選択肢インデックス。
	 * -1 は未選択を表す。
	 */
	private int choice;

	/** ユーザーが選択肢を完了したかどうかのフラグ */
	private boolean selected;

	/** タッチ入力のX座標 */
	private float touchX;

	/** タッチ入力のY座標 */
	private float touchY;

	/** ステータス表示の終了待ちフラグ */
	private boolean finished;

	/** 表示待ちフラグ（メッセージ表示中は true） */
	private boolean waiting;

	/** 選択されたアイテムのイベントID */
	private int eventId;

	/** true の場合、移動後の効果音を鳴らさない */
	private boolean retreated;

	/** 戦闘開始時に戦闘側へ渡す先制フラグ */
	private boolean preemptive;

	/**
	 * EncounterPhaseを構築する。
	 *
	 * @param game  ゲームエンジンのインスタンス
	 * @param speed シーンの速度係数
	 * @param id    初期状態番号
	 */
	public EncounterPhase(final GameEngine game, final float speed,
			final int id) {
		super(game, speed, id);

		// choice uses -1 for nothing picked, 10000 for a picked stage sprite set in onEnter, and
		// other non-negative values for a HUD button index from layer 11 or 10.
		choice = -1;
	}

	/**
	 * 選択状態をリセットする。
	 * ユーザーの選択肢をクリア（choice = -1）し、
	 * 選択済みフラグをリセット（selected = false）する。
	 */
	private void clearSelection() {
		// Clearing selected as well as choice stops advance from running the same command again on
		// the next frame.
		choice = -1;
		selected = false;
	}

	/**
	 * アイテムイベント発動後の共通終了処理。
	 *
	 * <p>メニューを非表示にして選択状態とモードをクリアし、
	 * 現在のイベント情報を記録した後、BattleFlow のモード 0x1e へ遷移する。
	 */
	private void finishAction() {
		// Reads pm.getCurrent(), so it is only reached after canUseItem or state 103 has selected
		// an event through selectById.
		SceneManager sm = (SceneManager) super.game.getSceneManager();

		// メニューを非表示にし選択状態をクリア
		sm.getHud().release();
		clearSelection();

		sm.getEffects().clearModes();

		EventScript pm = sm.getItems();
		GameState s = sm.getScore();

		// 現在のイベント情報を記録
		s.setValue(102, pm.getCurrent().getId());

		// Value slot 100 is set to 4 here, whereas the encounter path in state 202 sets it to 3
		// and HomeReturnPhase sets it to 1; syncState then stores the map before mode 0x1e (30)
		// builds ScriptRunner with argument 1.
		s.setValue(100, 4);
		syncState();

		((BattleFlow) super.game.getInput()).setMode(0x1e);
	}

	/**
	 * 選択された使用イベントを発動可能か判定する。
	 *
	 * <p>現在のタイル種別が 65,66,67,70,71 のいずれかであるかを確認し、
	 * モードに対応するフラグとイベントの選択に成功した場合は true を返す。
	 * 失敗した場合は現在のイベントを解放して false を返す。
	 *
	 * @return アイテム発動に成功した場合は true
	 */
	private boolean canUseItem() {
		// Passes only when the current tile is 65, 66, 67, 70 or 71, an event exists for the score
		// key, the flag for the current mode is set and selectById accepts the counters; for
		// example, tile 66 in mode 3 checks flag index 2.
		boolean ok;
		int i;
		SceneManager sm = (SceneManager) super.game.getSceneManager();
		MapScreen map = sm.getEffects();

		// 現在のタイル種別がアイテム発動可能な地形かを判定
		switch (map.currentTile()) {
		case 65:
		case 66:
		case 67:
		case 70:
		case 71:
			ok = true;
			break;
		default:
			ok = false;
			break;
		}

		if (ok) {
			GameState s = sm.getScore();
			EventScript pm = sm.getItems();
			if (pm.referEvent(s.toKey())) {
				// Modes 1 to 4 map to flag indices 0 to 3; any other mode gives -1.
				switch (s.getMode()) {
				case 1:
					i = 0;
					break;
				case 2:
					i = 1;
					break;
				case 3:
					i = 2;
					break;
				case 4:
					i = 3;
					break;
				default:
					i = -1;
					break;
				}

				if (pm.getFlag(i)
						&& pm.selectById(s.getCounters())) {
					ok = true;
				} else {
					// 現在のイベントを解放
					pm.removeCurrent();
					ok = false;
				}
			} else {
				ok = false;
			}
		}

		return ok;
	}

	/**
	 * 通知を表示し、閉じられるまで待つ状態に遷移する。
	 * 待機後は状態 1 に戻る。
	 */
	private void waitForMessage() {
		// waiting stays true until onEnter sees a kind-10 event with stream limit 7000000 in state
		// 20001, after which state 20001 calls commitIndex with state 1 queued in currentIndex.
		waiting = true;
		super.currentIndex = 1;
		super.previousIndex = 20001;

		((GameScreen) super.game.getOverlay()).openNumberDialog(3);
		clearSelection();
	}

	/**
	 * マップの状態をデータストアへ反映する。
	 */
	private void syncState() {
		((SceneManager) super.game.getSceneManager()).getEffects().save(
				(GameDataStore) super.game.getPlayTimerHost());
	}

	@Override
	public final void pause() {
		// Persisting on pause stores map progress even when the scene is left without reaching a
		// mode change.
		syncState();
	}

	@Override
	public final void dispose() {
		// With game null, no method of this scene may run after dispose.
		super.game = null;
	}

	@Override
	public final void update() {
	}

	@Override
	public final void advance(final float delta) {
		// Input is consumed before the state logic, so a selection completed this frame is acted
		// on in the same frame.
		onEnter();

		SceneManager sm = (SceneManager) super.game.getSceneManager();
		MapScreen map = sm.getEffects();

		// The stage layer is scaled every frame regardless of state.
		sm.getStageLayer().applyScale(delta);

		switch (super.previousIndex) {
		case 1: { // メイン処理
			// selected is set only by onEnter on a release over the pressed target or by a dialog
			// result, and every branch below ends by clearing it.
			if (selected) {
				switch (choice) {
				// When the map cannot interact, only the item check runs; otherwise an item takes
				// precedence, and failing that locateTile decides: -1 just closes the menu, 17
				// plays the error sound and any other value the cancel sound, both then moving to
				// state 102.
				case 0:
					if (!map.canInteract()) {
						super.game.getSoundEffectPlayer().play(
								jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

						if (canUseItem()) {
							finishAction();
						}
					} else {
						if (canUseItem()) {
							super.game.getSoundEffectPlayer().play(
									jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
							finishAction();
							break;
						}

						super.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

						switch (map.locateTile()) {
						case -1:
							sm.getHud().release();
							clearSelection();
							return;
						case 17:
							super.game.getSoundEffectPlayer().play(
									jp.melnozo.amber_project_1.SceneManager.SE_ERROR);

							super.previousIndex = 102;

							sm.getHud().release();
							clearSelection();
							return;
						default:
							super.game.getSoundEffectPlayer().play(
									jp.melnozo.amber_project_1.SceneManager.SE_CANCEL);

							super.previousIndex = 102;

							sm.getHud().release();
							clearSelection();
							return;
						}
					}
					break;
				case 1:
					super.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

					sm.getHud().release();
					clearSelection();

					clearSelection();
					waiting = true;
					// State 2000 waits for the dialog opened as number dialog 2; onEnter stores
					// the picked event id there, or -1.
					super.previousIndex = 2000;

					((GameScreen) super.game.getOverlay()).openNumberDialog(2);
					return;
				case 2:
					super.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

					waitForMessage();
					break;
				case 3:
					super.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

					// The map is paused in state 1000 only while counter 99 is zero.
					if (sm.getScore().getCounter(99) == 0) {
						map.setPaused(true);
					} else {
						map.setPaused(false);
					}
					// State 1000 keeps the map layer updating and drawn until a further selection
					// returns to state 1.
					super.previousIndex = 1000;
					break;
				case 10000: {
					super.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

					SpriteManager layer = sm.getStageLayer();
					// The sprite id is read before the selection is cleared, then passed to the
					// pair dialog; after the dialog the scene resumes in state 1.
					int counter = layer.getSelected().getId();
					layer.getSelected().clearFlag(0);
					layer.clearSelection();

					waiting = true;
					super.currentIndex = 1;
					super.previousIndex = 20001;

					((GameScreen) super.game.getOverlay()).openPairDialog(counter, 2);
					clearSelection();
					return;
				}
				default:
					break;
				}

				sm.getHud().release();
				clearSelection();
				return;
			}

			MainMenu hud = sm.getHud();
			// When isAhead reports true the menu closes and a confirmation dialog opens; state
			// 20002 then chains into waitForMessage, so two dialogs are shown before state 1
			// resumes.
			if (sm.getScore().isAhead()) {
				hud.releaseAll(10, false);

				map.clearModes();

				waiting = true;
				super.previousIndex = 20002;

				((GameScreen) super.game.getOverlay()).openAltDialog(1,
						0, ResourceHelper.getString(R.string.confirm_title),
						ResourceHelper
								.getString(R.string.confirm_bag_memo), true);
				clearSelection();
				return;
			}

			// A map mode set by a layer-10 button in onEnter starts a move: the button is shown
			// pressed and state 100 resolves it.
			if (map.hasMode()) {
				hud.press();

				super.previousIndex = 100;
				return;
			}

			hud.releaseAll(10, false);
			break;
		}
		case 100:
			// A move that does not resolve clears the mode and returns to state 1 without
			// animating.
			if (map.resolveMove()) {

				super.previousIndex = 101;
			} else {

				map.clearModes();
				sm.getHud().release();

				super.previousIndex = 1;
			}
			break;
		case 101:
			if (map.isInside(delta)) {
				// Cooldown slot 0 gets 50 ms, which state 105 waits out before returning to state
				// 1.
				Cooldown.setCooldown(0, 50L);

				// For example, a move in mode 4 goes to state 103 with its event and encounter
				// checks, while mode 2 goes to state 104, which only refreshes the view and plays
				// the transition sound.
				switch (map.getMode()) {
				case 0:
				case 4:
				case 5:
					retreated = false;
					super.previousIndex = 103;
					break;
				default:
					retreated = false;
					super.previousIndex = 104;
					break;
				}
			}
			break;
		case 102:
			if (map.isInside(delta)) {
				// retreated suppresses the transition sound in state 103, and clearMap runs before
				// the checks there.
				retreated = true;
				Cooldown.setCooldown(0, 50L);

				super.previousIndex = 103;

				map.clearModes();
				map.clearMap();
			}
			break;
		case 103: {
			map.applyMode();
			map.updateCamera();
			map.refreshLayer();

			EventScript pm = sm.getItems();
			int curOption = map.currentTile();
			boolean enabled = false;

			// This check accepts tiles 65, 66, 68, 70 and 71 and uses seekOptionEnabled on the
			// score key; a match then runs finishAction as canUseItem's success does.
			switch (curOption) {
			case 65:
			case 66:
			case 68:
			case 70:
			case 71:
				enabled = true;
				break;
			default:
				break;
			}

			GameState s = sm.getScore();
			if (enabled && pm.seekOptionEnabled(s.toKey())) {
				int modeIndex = -1;
				switch (s.getMode()) {
				case 1:
					modeIndex = 0;
					break;
				case 2:
					modeIndex = 1;
					break;
				case 3:
					modeIndex = 2;
					break;
				case 4:
					modeIndex = 3;
					break;
				default:
					break;
				}

				if (pm.getFlag(modeIndex)
						&& pm.selectById(s.getCounters())) {

					finishAction();
					return;
				} else {

					pm.removeCurrent();
				}
			}

			// The event check above runs first; a rolled encounter then sets preemptive true, and
			// reaching the step limit sets it false, both starting flash effect 11 over a 480 by
			// 384 area and moving to state 200.
			if (map.rollEncounter()) {
				preemptive = true;

				super.previousIndex = 200;

				sm.getHud().release();
				map.clearModes();

				RenderBatch batch = sm.getOverlay();
				batch.add(new FlashEffect(11, 0.0f, 0.0f, 480.0f, 384.0f));
				batch.enable();
				return;
			} else if (map.isStepLimitReached()) {
				preemptive = false;

				super.previousIndex = 200;

				sm.getHud().release();
				map.clearModes();

				RenderBatch batch = sm.getOverlay();
				batch.add(new FlashEffect(11, 0.0f, 0.0f, 480.0f, 384.0f));
				batch.enable();
				return;
			} else {
				// With no encounter, state 105 waits for the 50 ms cooldown before state 1.
				if (!retreated) {
					super.game.getSoundEffectPlayer().play(
							jp.melnozo.amber_project_1.SceneManager.SE_TRANSITION);
				}

				super.previousIndex = 105;
			}
			break;
		}
		case 104:
			map.applyMode();
			map.updateCamera();
			map.refreshLayer();

			super.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_TRANSITION);
			super.previousIndex = 105;
			break;
		case 105:
			if (Cooldown.isExpired(0)) {
				super.previousIndex = 1;
			}
			break;
		case 200: // encounter
			// The overlay batch's update result gates the move to state 201, which then disposes
			// the batch.
			if (sm.getOverlay().update(delta)) {
				super.previousIndex = 201;
			}
			break;
		case 201: // encounter
			sm.getOverlay().dispose(super.game.getRenderState());

			// The 800 ms cooldown holds the banner; state 203 waits for it before the fade is
			// stepped.
			Cooldown.setCooldown(0, 800L);

			((GameScreen) super.game.getOverlay()).showBanner(
					ResourceHelper.getString(R.string.encounter_msg_1), 255,
					255, 255);
			super.game.getBgmPlayer().stop2();
			super.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_ENCOUNTER);
			super.previousIndex = 202;
			break;
		case 202: { // encounter
			int curTile = sm.getEffects().getTileKind();
			GameDataStore ds = (GameDataStore) super.game.getPlayTimerHost();
			// The array is read at indices 0, 2, 3, 4 and 5; index 0 is the group id passed to
			// loadEncounterGroups and recorded in value slot 103.
			int[] instance = ds.pickEncounter(curTile);

			int instanceId = instance[0];
			boolean aTrue = instance[2] == 1;
			boolean bTrue = instance[3] == 1;
			int bgId = instance[4];
			int mixId = instance[5];

			TextureManager g = super.game.getRenderState();
			EnemyUnit[] units = ds.loadEncounterGroups(instanceId);
			EnemyManager enemyManager = sm.getPlayerSprites();
			enemyManager.addEnemies(g, super.game.getGlView(), units);
			sm.initMessage();

			boolean preemptive = this.preemptive;
			jp.melnozo.amber_project_1.battle.BattleController battle = sm.getStageBackground();
			battle.setupBattle(g, sm.getStageLayer().getSprites(),
					enemyManager.getEnemies(), curTile, bgId, mixId, -1, -1,
					preemptive, aTrue, bTrue);
			// The preemptive flag is passed to setupBattle and, when true, markFinished is also
			// called on the battle.
			if (this.preemptive) {
				battle.markFinished();
			}
			battle.clearAllyStates();

			GameState s2 = sm.getScore();
			s2.setValue(103, instanceId);
			s2.setValue(100, 3);
			syncState();

			// The fade started here is stepped in state 204 once the cooldown has expired.
			sm.getEnemies().beginBackFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 0.7f);
			super.previousIndex = 203;
			break;
		}
		case 203: // encounter
			if (Cooldown.isExpired(0)) {
				super.previousIndex = 204;
			}
			break;
		case 204: // encounter
			// When the fade completes, HUD types 10 and 11 are replaced by select buttons, and
			// mode 0x28 (40) builds BattleController with id 40000.
			if (sm.getEnemies().stepBackFadeIn(delta)) {
				GameScreen screen = (GameScreen) super.game.getOverlay();
				screen.hideBannerPanel();
				screen.setMessage(ResourceHelper.getString(R.string.battle_now));

				MainMenu hud = sm.getHud();
				hud.removeType(10);
				hud.removeType(11);
				hud.buildSelectButtons();
				hud.showMain();

				screen.hidePanels();

				sm.getStageBackground().applyColorTheme(
						super.game.getBgmPlayer());

				((BattleFlow) super.game.getInput()).setMode(0x28);
			}
			break;
		case 300:
			// States 30002 and 30003 start a fade that differs only in the first three arguments
			// (0 or 1); once stepFadeOut reports completion, commitIndex runs with state 1 queued.
			if (sm.getEnemies().stepFadeOut(delta)) {
				super.commitIndex();
			}
			break;
		case 1000:
			map.updateLayer(delta);

			if (selected) {
				super.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

				super.previousIndex = 1;

				sm.getHud().release();

				clearSelection();
			}
			break;
		case 2000: // waiting for event selection
			if (!waiting) {

				// For example, eventId 5 loads event/event_item_5.txt, falling back to
				// event/event_item_0.txt; -1, set for stream limit 7000000, returns to state 1
				// instead.
				if (eventId >= 0) {
					EventScript pm = sm.getItems();
					boolean loaded = pm.loadAndSelect("event/event_item_"
							+ eventId + ".txt");
					if (!loaded) {
						pm.loadAndSelect("event/event_item_0.txt");
					}

					sm.getHud().release();
					clearSelection();

					sm.getEffects().clearModes();

					syncState();

					((BattleFlow) super.game.getInput()).setMode(0x1e);
				} else {

					super.previousIndex = 1;
				}
			}
			break;
		case 20000:
			// finished is cleared by stream limit 7000006 in onEnter, so this state holds until
			// then, with 50000 queued from state 30000.
			if (!finished) {
				super.commitIndex();
			}
			break;
		case 20001:
			if (!waiting) {
				super.commitIndex();
			}
			break;
		case 20002:
			if (!waiting) {
				waitForMessage();
			}
			break;
		case 20003: {
			GameScreen screen = (GameScreen) super.game.getOverlay();
			// While waiting for selected, the notify panel is refreshed whenever isReady reports
			// true.
			if (screen.isReady(delta)) {
				screen.refreshNotifyPanel();
			}

			if (selected) {
				clearSelection();
				super.commitIndex();
			}
			break;
		}
		case 21003: {
			GameScreen screen = (GameScreen) super.game.getOverlay();
			// The notify panel is refreshed every frame, and the state moves to 20003 once
			// checkFloat reports true.
			if (screen.checkFloat(delta, true)) {
				screen.refreshNotifyPanel();
				clearSelection();

				super.previousIndex = 20003;
			} else {
				screen.refreshNotifyPanel();
			}
			break;
		}
		case 30000:
			// Entry state 30000 opens the status display and parks in 20000 with state 50000
			// queued.
			finished = true;

			super.currentIndex = 50000;
			super.previousIndex = 20000;

			((GameScreen) super.game.getOverlay()).checkAndShowStatus();
			break;
		case 30001:
			// Entry state 30001 goes straight to the command state.
			super.previousIndex = 1;
			break;
		case 30002:
			sm.getEnemies().beginFadeOut(0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

			super.currentIndex = 1;
			super.previousIndex = 300;
			break;
		case 30003:
			sm.getEnemies().beginFadeOut(1.0f, 1.0f, 1.0f, 1.0f, 0.0f);

			super.currentIndex = 1;
			super.previousIndex = 300;
			break;
		case 50000:
			// When counter 0 is at most 1, a flag dialog is shown before state 1; otherwise state
			// 1 follows at once.
			if (sm.getScore().getCounter(0) <= 1) {
				waiting = true;
				super.currentIndex = 1;
				super.previousIndex = 20001;

				((GameScreen) super.game.getOverlay()).openFlagDialog(1, 2, true);
				return;
			}
			super.previousIndex = 1;
			break;
		default:
			break;
		}
	}

	@Override
	public final void draw(final GL10 gl) {
		TextureManager g = super.game.getRenderState();
		SceneManager sm = (SceneManager) super.game.getSceneManager();
		FadeOverlay fade = sm.getEnemies();

		sm.getPickups().draw(gl, g);

		// States 200 to 204 draw the map with drawFrame instead of draw while the encounter
		// sequence runs.
		switch (super.previousIndex) {
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
			sm.getEffects().drawFrame(gl, g);
			break;
		default:
			sm.getEffects().draw(gl, g);
			break;
		}

		gl.glPushMatrix();

		// Everything drawn until glPopMatrix is scaled by the inherited time value on x and y.
		gl.glScalef(super.time, super.time, 1.0f);

		fade.drawBackground(gl);

		sm.getStageLayer().renderAll(gl, g);

		sm.getOverlay().draw(gl, g);
		sm.getGauge().draw(gl, g);
		sm.getHud().draw(gl, g);

		// The fade quad is drawn after the HUD in the same matrix, so it is layered above
		// everything drawn before it this frame.
		fade.drawQuad(gl);

		switch (super.previousIndex) {
		case 1000:
			// The map layer is drawn only in state 1000, the state in which advance updates it.
			sm.getEffects().drawLayer(gl, g);
			break;
		default:
			break;
		}

		gl.glPopMatrix();
	}

	@Override
	protected final void onEnter() {
		// Takes the oldest queued event under super.lock, so at most one event is handled per
		// call.
		synchronized (super.lock) {
			super.currentEvent = null;

			if (super.events.size() > 0) {
				super.currentEvent = super.events.get(0);
				super.events.remove(0);
			}
		}

		if (super.currentEvent != null) {
			touchX = super.currentEvent.getScaleX();
			touchY = super.currentEvent.getScaleY();

			SceneManager sm = (SceneManager) super.game.getSceneManager();
			MainMenu hud = sm.getHud();

			// Kind 0 is pointer down and 1 pointer up; kind 2 drops the current selection once the
			// touch leaves its target, and kind 10 carries a dialog result in getStreamLimit.
			switch (super.currentEvent.getMaxStreams()) {
			case 0: // pointer down
				switch (super.previousIndex) {
				case 1: {
					SpriteManager layer = sm.getStageLayer();
					// A sprite hit takes precedence over the HUD: the sprite is marked with flag 0
					// and choice becomes 10000.
					if (layer.hitTest(touchX, touchY)) {
						// 選択中
						layer.getSelected().setFlag(0);

						choice = 10000;
					} else {
						// 選択ボタンと交差しているかチェック
						int button = hud.pickButton(10, touchX, touchY);
						if (button >= 0) {
							hud.release();
							hud.selectLayer(10, button);

							MapScreen map = sm.getEffects();
							// Layer-10 buttons 0 to 5 set the map mode of the same number, which
							// advance then sees through hasMode in state 1.
							switch (button) {
							case 0:
								map.setMode(0);
								break;
							case 1:
								map.setMode(1);
								break;
							case 2:
								map.setMode(2);
								break;
							case 3:
								map.setMode(3);
								break;
							case 4:
								map.setMode(4);
								break;
							case 5:
								map.setMode(5);
								break;
							default:
								break;
							}
						} else {
							// With no layer-10 button hit, choice takes the layer-11 index or a
							// negative value.
							choice = hud.pick(11, touchX, touchY);
							if (choice >= 0) {
								hud.press();
							}
						}
					}
					break;
				}
				case 101:
				case 102:
				case 103:
				case 104:
				case 105: {
					// 選択ボタンと交差しているかチェック
					int button = hud.pickButton(10, touchX, touchY);
					if (button >= 0) {
						hud.release();
						hud.selectLayer(10, button);

						MapScreen map = sm.getEffects();
						switch (button) {
						case 0:
							map.setMode(0);
							break;
						case 1:
							map.setMode(1);
							break;
						case 2:
							map.setMode(2);
							break;
						case 3:
							map.setMode(3);
							break;
						default:
							break;
						}
					}
					break;
				}
				case 1000:
					// In state 1000, layer 10 is tried before layer 11, and either result sets
					// choice for the release check.
					choice = hud.pick(10, touchX, touchY);
					if (choice >= 0) {
						hud.press();
					} else {
						choice = hud.pick(11, touchX, touchY);
						if (choice >= 0) {
							hud.press();
						}
					}
					break;
				default:
					break;
				}

				break;
			case 1: // pointer up
				switch (super.previousIndex) {
				case 1:
					// 選択中かチェック
					if (choice == 10000) {
						SpriteManager layer = sm.getStageLayer();
						// 同じ場所が押されている場合
						if (layer.getSelected().hitTest(touchX, touchY)) {
							selected = true;
						} else {
							layer.getSelected().clearFlag(0);
							layer.clearSelection();

							clearSelection();
						}
					} else if (choice >= 0) {
						// 選択ボタンと交差しているかチェック
						if (hud.hitsSelected(touchX, touchY)) {
							selected = true;
						} else {
							hud.release();

							clearSelection();
						}
					} else {
						// A release with nothing chosen clears any map mode set at pointer down.
						sm.getEffects().clearModes();
					}
					break;
				case 1000:
					if (choice >= 0) {
						// 選択ボタンと交差しているかチェック
						if (hud.hitsSelected(touchX, touchY)) {
							selected = true;
						} else {
							hud.release();

							clearSelection();
						}
					}
					break;

				default: {
					MapScreen map = sm.getEffects();
					// In other states a release likewise clears a map mode that is set.
					if (map.hasMode()) {
						map.clearModes();
					}
					break;
				}
				}
				break;
			case 2:
				if (choice >= 0) {
					// 選択中かチェック
					if (choice == 10000) {
						SpriteManager layer = sm.getStageLayer();
						if (!layer.getSelected().hitTest(touchX, touchY)) {
							layer.getSelected().clearFlag(0);
							layer.clearSelection();

							clearSelection();
						}
					} else {
						// 選択ボタンと交差しているかチェック
						if (!hud.hitsSelected(touchX, touchY)) {
							hud.release();

							clearSelection();
						}
					}
				}
				break;
			case 10:
				switch (super.previousIndex) {
				case 2000: // waiting for item selection
					switch (super.currentEvent.getStreamLimit()) {
					// Stream limit 7000000 means no item was chosen and becomes eventId -1; any
					// other value is taken as the event id for state 2000.
					case 7000000:
						eventId = -1;
						waiting = false;
						break;

					default:
						eventId = super.currentEvent.getStreamLimit();
						waiting = false;
						break;
					}
					break;
				case 20000:
					if (super.currentEvent.getStreamLimit() == 7000006) {
						finished = false;
					}
					break;
				case 20001:
				case 20002:
					if (super.currentEvent.getStreamLimit() == 7000000) {
						waiting = false;
					}
					break;
				case 20003:
					if (super.currentEvent.getStreamLimit() == 7000002) {

						selected = true;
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
