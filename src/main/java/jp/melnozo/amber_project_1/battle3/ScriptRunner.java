/*
 * Runs map event scripts as a state machine that advances once per frame. Each call to advance
 * first takes one queued input event through onEnter and then switches on previousIndex. In state
 * 1 it reads one script line from the EventScript returned by getItems, looks up the command word
 * in commandCodes and performs it. The other states wait for a fade, a sprite animation, a
 * cooldown, a music fade or player input, then return to state 1 or call commitIndex. Commands
 * that must resume somewhere other than state 1 store that target in currentIndex before they
 * enter a wait state. The flags messageReceived, choiceIndex, waiting and dialogOpen are written
 * by onEnter and read by the wait states, and a missing line, a failed jump or @return leads to
 * state 13000, which hands control back to the map through resumeArea.
 */
package jp.melnozo.amber_project_1.battle3;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import com.common.util.GlContext;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.MainActivity;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle.BattleController;
import jp.melnozo.amber_project_1.battle2.EnemyManager;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.battle2.SpriteManager;
import jp.melnozo.amber_project_1.corner.MapScreen;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.title.FadeOverlay;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.amber_project_1.title.MainMenu;
import jp.melnozo.engine.BgmPlayer;
import jp.melnozo.engine.ChannelConfig;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Scene;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;
import jp.melnozo.graphics2.Cooldown;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.script.AnimatedSprite;
import jp.melnozo.script.EventScript;
import jp.melnozo.script.FlashEffect;
import jp.melnozo.script.RenderBatch;
import jp.melnozo.script.SpriteMap;

/**
 * Relies on members inherited from Scene: game, time, previousIndex (the current state),
 * currentIndex (the state passed to commitIndex), lock, events and currentEvent.
 */
public final class ScriptRunner extends Scene {
	/**
	 * Maps each script command word to the numeric code that the switch in state 1 handles, with
	 * the codes grouped by hundreds per kind of command. A word that is not a key is skipped
	 * without effect, and the state stays 1, so the next frame reads the next line. "/" is the
	 * only key without a leading "@"; it closes a block through jumpToBlockEnd.
	 */
	private static Map commandCodes = new HashMap();
	static {
		commandCodes.put("@scaleInTalk", Integer.valueOf(100));
		commandCodes.put("@hideTalk", Integer.valueOf(101));
		commandCodes.put("@resetTalk", Integer.valueOf(102));
		commandCodes.put("@talk", Integer.valueOf(103));
		commandCodes.put("@talkColor", Integer.valueOf(104));
		commandCodes.put("@talkNoWait", Integer.valueOf(105));
		commandCodes.put("@talkAppend", Integer.valueOf(106));
		commandCodes.put("@talkAppendNoWait", Integer.valueOf(107));
		commandCodes.put("@talkAppendYesNo", Integer.valueOf(108));
		commandCodes.put("@talkYesNo", Integer.valueOf(109));
		commandCodes.put("@useItem", Integer.valueOf(110));
		commandCodes.put("@setName", Integer.valueOf(200));
		commandCodes.put("@showMsgBar", Integer.valueOf(201));
		commandCodes.put("@hideMsgBar", Integer.valueOf(202));
		commandCodes.put("@showNavi", Integer.valueOf(203));
		commandCodes.put("@slideInNavi", Integer.valueOf(204));
		commandCodes.put("@hideNavi", Integer.valueOf(205));
		commandCodes.put("@setNavi", Integer.valueOf(206));
		commandCodes.put("@setNaviNoWait", Integer.valueOf(207));
		commandCodes.put("@resetNavi", Integer.valueOf(208));
		commandCodes.put("@popup", Integer.valueOf(250));
		commandCodes.put("@popupYesNo", Integer.valueOf(251));
		commandCodes.put("@detectDoor", Integer.valueOf(300));
		commandCodes.put("@detectFarDoor", Integer.valueOf(301));
		commandCodes.put("@loadChara", Integer.valueOf(400));
		commandCodes.put("@removeChara", Integer.valueOf(401));
		commandCodes.put("@offsetChara", Integer.valueOf(402));
		commandCodes.put("@setBodyChara", Integer.valueOf(403));
		commandCodes.put("@setFaceChara", Integer.valueOf(404));
		commandCodes.put("@showChara", Integer.valueOf(405));
		commandCodes.put("@hideChara", Integer.valueOf(406));
		commandCodes.put("@fadeInChara", Integer.valueOf(407));
		commandCodes.put("@fadeOutChara", Integer.valueOf(408));
		commandCodes.put("@slideRightChara", Integer.valueOf(409));
		commandCodes.put("@slideLeftChara", Integer.valueOf(410));
		commandCodes.put("@showPartyFace", Integer.valueOf(500));
		commandCodes.put("@hidePartyFace", Integer.valueOf(501));
		commandCodes.put("@showBattleCover", Integer.valueOf(600));
		commandCodes.put("@hideBattleCover", Integer.valueOf(601));
		commandCodes.put("@fadeInBattleCover", Integer.valueOf(602));
		commandCodes.put("@fadeOutBattleCover", Integer.valueOf(603));
		commandCodes.put("@fadeInFieldCover", Integer.valueOf(604));
		commandCodes.put("@fadeOutFieldCover", Integer.valueOf(605));
		commandCodes.put("@fadeOutAllCover", Integer.valueOf(606));
		commandCodes.put("@changeLandscape", Integer.valueOf(700));
		commandCodes.put("@hideLandscapeParts", Integer.valueOf(701));
		commandCodes.put("@changeMap", Integer.valueOf(800));
		commandCodes.put("@changeMapAndReplaceMinimap", Integer.valueOf(801));
		commandCodes.put("@upStairs", Integer.valueOf(802));
		commandCodes.put("@downStairs", Integer.valueOf(803));
		commandCodes.put("@chute", Integer.valueOf(804));
		commandCodes.put("@warp", Integer.valueOf(805));
		commandCodes.put("@changePosition", Integer.valueOf(806));
		commandCodes.put("@changeDirection", Integer.valueOf(807));
		commandCodes.put("@randomMap", Integer.valueOf(808));
		commandCodes.put("@openDoor", Integer.valueOf(900));
		commandCodes.put("@goAhead", Integer.valueOf(901));
		commandCodes.put("@turnBack", Integer.valueOf(902));
		commandCodes.put("@turnLeft", Integer.valueOf(903));
		commandCodes.put("@turnRight", Integer.valueOf(904));
		commandCodes.put("@hpDamageDice", Integer.valueOf(950));
		commandCodes.put("@hpDamageRest", Integer.valueOf(951));
		commandCodes.put("@takeAllMoney", Integer.valueOf(952));
		commandCodes.put("@playBgm", Integer.valueOf(1000));
		commandCodes.put("@stopBgm", Integer.valueOf(1001));
		commandCodes.put("@fadeOutBgm", Integer.valueOf(1002));
		commandCodes.put("@playSe", Integer.valueOf(1010));
		commandCodes.put("@showEffect", Integer.valueOf(1020));
		commandCodes.put("@shakeCamera", Integer.valueOf(1030));
		commandCodes.put("@referEvent", Integer.valueOf(2000));
		commandCodes.put("@referEventResume", Integer.valueOf(2001));
		commandCodes.put("@changeFlg", Integer.valueOf(2100));
		commandCodes.put("@changeSaveFlg", Integer.valueOf(2101));
		commandCodes.put("@incFlg", Integer.valueOf(2102));
		commandCodes.put("@getItem", Integer.valueOf(2150));
		commandCodes.put("@replaceItem", Integer.valueOf(2151));
		commandCodes.put("@dropItem", Integer.valueOf(2152));
		commandCodes.put("@replaceUsedItem", Integer.valueOf(2153));
		commandCodes.put("@dropUsedItem", Integer.valueOf(2154));
		commandCodes.put("@ifFlg", Integer.valueOf(2200));
		commandCodes.put("@ifFlgAll", Integer.valueOf(2201));
		commandCodes.put("@switchFlg", Integer.valueOf(2202));
		commandCodes.put("@switchDirection", Integer.valueOf(2203));
		commandCodes.put("@isGetItem", Integer.valueOf(2210));
		commandCodes.put("@isHaveItem", Integer.valueOf(2211));
		commandCodes.put("@isPosition", Integer.valueOf(2212));
		commandCodes.put("@isMap", Integer.valueOf(2213));
		commandCodes.put("@isSingle", Integer.valueOf(2214));
		commandCodes.put("@isWipedOut", Integer.valueOf(2220));
		commandCodes.put("@goto", Integer.valueOf(2250));
		commandCodes.put("/", Integer.valueOf(2251));
		commandCodes.put("@return", Integer.valueOf(2252));
		commandCodes.put("@setState", Integer.valueOf(2300));
		commandCodes.put("@wait", Integer.valueOf(2400));
		commandCodes.put("@waitDebug", Integer.valueOf(2401));
		commandCodes.put("@moveToGuild", Integer.valueOf(2600));
		commandCodes.put("@moveToGuildB", Integer.valueOf(2601));
		commandCodes.put("@moveToBeforeGuild", Integer.valueOf(2602));
		commandCodes.put("@encounter", Integer.valueOf(2603));
		commandCodes.put("@saveCompanion", Integer.valueOf(3000));
		commandCodes.put("@saveWipedOut", Integer.valueOf(3001));
		commandCodes.put("@opening", Integer.valueOf(10000));
		commandCodes.put("@ending", Integer.valueOf(10001));
		commandCodes.put("@openReview", Integer.valueOf(20000));
		commandCodes.put("@debugEnemy", Integer.valueOf(900000));
		commandCodes.put("@debugEncounter", Integer.valueOf(900001));
		commandCodes.put("@debugMove", Integer.valueOf(900002));
		commandCodes.put("@debugFlg", Integer.valueOf(900003));
		commandCodes.put("@debugItem", Integer.valueOf(900004));
	}
	private static Map naviIds = new HashMap();
	static {
		naviIds.put("navi_1", Integer.valueOf(1));
		naviIds.put("momoka", Integer.valueOf(2));
		naviIds.put("kaguya", Integer.valueOf(3));
	}
	/**
	 * -1 means that no choice has been made. onEnter sets it to 0 or 1 together with
	 * messageReceived, and state 10003 jumps to the else branch only for 1.
	 */
	private int choiceIndex = -1;
	/**
	 * Set by onEnter when a confirm event arrives, and polled by wait states 10002, 10003 and
	 * 10005 and by the debug states. resetState and the debug commands clear it before they wait,
	 * so an earlier press cannot end a new wait.
	 */
	private boolean messageReceived;
	/**
	 * Set to true by each command that parks in state 10001, and cleared only by an event with
	 * stream limit 7000006 in onEnter. State 10001 calls commitIndex as soon as it is false.
	 */
	private boolean waiting;
	private boolean naviVisible;
	/**
	 * Staging slots for showLandscape: landscape id, map id, x, y and restore pattern. The move
	 * commands fill them before the fade starts, and states 5000 and 5001 read them after the fade
	 * ends.
	 */
	private int[] landscapeArgs = new int[5];
	/**
	 * True while a dialog opened by handleDialogResult, returnToTitle or opening preset 2 is up.
	 * State 10006 waits until onEnter clears it on stream limit 7000000.
	 */
	private boolean dialogOpen;

	/**
	 * Passes the engine, the scale value and the scene number to Scene. The scale value is later
	 * read as time by draw.
	 */
	public ScriptRunner(GameEngine game, float time, int scene) {
		super(game, time, scene);
	}

	/**
	 * array[0] is a counter id and the remaining entries are candidate values. The method returns
	 * the position of the first candidate equal to that counter, so the first candidate yields 1,
	 * matching jumpToCase numbering. Example: [7,0,3,5] with counter 7 equal to 3 returns 2; with
	 * counter 7 equal to 9 it returns -1. When values repeat, the earlier one wins, and an array
	 * holding only the id returns -1.
	 */
	private int indexOfFlagValue(int[] array) {
		int value = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore().getCounter(array[0]);
		int i = 1;
		int n = array.length;
		for (; i < n; i++) {
			if (value == array[i]) return i;
		}
		return -1;
	}

	/**
	 * Makes three passes over the stage sprites. The first pass rolls a threshold for each actor
	 * in state 0 and updates its gauge. The second pass looks for any actor in state 0 that is
	 * still alive. If none is found, the third pass writes value 1000 = 1 on every actor,
	 * including those not in state 0. With an empty list, nothing is written.
	 */
	private void stepActors(int anim, int press, int release) {
		List sprites = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getStageLayer().getSprites();
		Iterator i = sprites.iterator();
		while (i.hasNext()) {
			GameSession actor = (GameSession)i.next();
			if (actor.isState(0)) {
				// The dice result plus the fixed addend forms the threshold. For example, a roll
				// of 7 with release 2 gives 9, and onTurnStart runs only when canUseSkill rejects
				// that threshold.
				int threshold = GlContext.rollDice(anim, press) + release;
				if (! actor.canUseSkill(threshold)) actor.onTurnStart();
				actor.updateGauge();
			}
		}
		// Starts as true and becomes false at the first live actor in state 0. With no such actor,
		// the marking loop below runs.
		boolean gameOver = true;
		i = sprites.iterator();
		while (i.hasNext()) {
			GameSession actor = (GameSession)i.next();
			if (actor.isState(0) && actor.isAlive()) {
				gameOver = false;
				break;
			}
		}
		if (gameOver) {
			i = sprites.iterator();
			while (i.hasNext()) {
				GameSession actor = (GameSession)i.next();
				actor.putValue(1000, 1);
			}
		}
	}

	/**
	 * The pattern slot is set to -1, so showLandscape skips restoring encounter blobs for these
	 * moves.
	 */
	private void setLandscapeArgs(int landscapeId, int mapId, int x, int y) {
		landscapeArgs[0] = landscapeId;
		landscapeArgs[1] = mapId;
		landscapeArgs[2] = x;
		landscapeArgs[3] = y;
		landscapeArgs[4] = -1;
	}

	private void setLandscapeArgs(int landscapeId, int mapId, int x, int y, int pattern) {
		landscapeArgs[0] = landscapeId;
		landscapeArgs[1] = mapId;
		landscapeArgs[2] = x;
		landscapeArgs[3] = y;
		landscapeArgs[4] = pattern;
	}

	/**
	 * Switches to the map staged in landscapeArgs after a move fade. saveLayer and the disposal of
	 * chara sprites run before any GameState value changes. Next the method writes landscape id
	 * 101, places the player, sets value 100 to 2 and loads the map. It then reloads the landscape
	 * image and event list named by the new map's values, saves the map and picks the input mode.
	 */
	private void showLandscape(boolean battle) {
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		MapScreen mapScreen = manager.getEffects();
		GameDataStore db = (GameDataStore)game.getPlayTimerHost();
		mapScreen.saveLayer(db);
		TextureManager textures = game.getRenderState();
		manager.getBullets().dispose(textures);
		int landscapeId = landscapeArgs[0];
		int mapId = landscapeArgs[1];
		int x = landscapeArgs[2];
		int y = landscapeArgs[3];
		GameState state = manager.getScore();
		state.setValue(101, landscapeId);
		// A positive y uses setPosition(mapId, x, y); zero or a negative y uses setCursor(mapId,
		// x). Example: {3,12,4,-1,-1} calls setCursor(12,4), which is how the debug move passes
		// its layout.
		if (y > 0) {
			state.setPosition(mapId, x, y);
		} else {
			state.setCursor(mapId, x);
		}
		state.setValue(100, 2);
		mapScreen.load(textures, db, state);
		int pattern = landscapeArgs[4];
		// Restores only for a positive pattern and a non-null blob array, and converts the element
		// at index 2 to ints.
		if (pattern > 0) {
			byte[][] blobs = db.loadEncounterBlobs(pattern);
			if (blobs != null) {
				mapScreen.restore(GlContext.toInts(blobs[2]));
			}
		}
		// The image name comes from map value 2 after loading. For example, a value of 5 gives
		// landscape/landscape_5.png.
		manager.getPickups().reload(
			textures,
			("landscape/landscape_" + mapScreen.getValue(2) + ".png")
		);
		GameScreen screen = (GameScreen)game.getOverlay();
		// The area name comes from the new map's value 0, looked up with the area_name_ prefix.
		screen.setMessage(ResourceHelper.getStringByNameIndex("area_name_", mapScreen.getValue(0)));
		EventScript mapScript = manager.getItems();
		// The running event is removed and the list cleared before the new event_list file is
		// loaded, so no entry from the old map remains.
		mapScript.removeCurrent();
		mapScript.clear();
		mapScript.loadScript("event/event_list_" + mapScreen.getValue(1) + ".txt");
		manager.getEffects().save(db);
		screen.hideBannerPanel();
		BattleFlow input = (BattleFlow)game.getInput();
		// true comes from state 5000 (ordinary moves) and sets input mode 22; false comes from
		// state 5001 (warp) and sets mode 23.
		if (battle) {
			input.setMode(22);
		} else {
			input.setMode(23);
		}
	}

	private static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean checkConditions(String[] args) {
		int comparator = -1;
		String[] parts = null;
		for (int i = 0, n = args.length - 1; i < n; i++) {
			String p0 = args[i + 1];
			if (p0.indexOf("==") > 0) {
				comparator = 0; parts = p0.split("==");
			} else if (p0.indexOf("!=") > 0) {
				comparator = 1; parts = p0.split("!=");
			} else if (p0.indexOf(">=") > 0) {
				comparator = 2; parts = p0.split(">=");
			} else if (p0.indexOf("<=") > 0) {
				comparator = 3; parts = p0.split("<=");
			} else if (p0.indexOf(">") > 0) {
				comparator = 4; parts = p0.split(">");
			} else if (p0.indexOf("<") > 0) {
				comparator = 5; parts = p0.split("<");
			} else {
				// Resetting here prevents the previous argument's operator and parts from being
				// reused.
				comparator = -1; parts = null;
			}
			GameState state = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
			boolean success = false;
			if (comparator >= 0) {
				// The left side is read as a counter id through getCounter; the right side is
				// compared as a literal. A non-numeric side throws NumberFormatException out of
				// advance.
				int a = state.getCounter(Integer.parseInt(parts[0]));
				int b = Integer.parseInt(parts[1]);
				switch (comparator) {
				case 0: if (a == b) success = true; break;
				case 1: if (a != b) success = true; break;
				case 2: if (a >= b) success = true; break;
				case 3: if (a <= b) success = true; break;
				case 4: if (a > b) success = true; break;
				case 5: if (a < b) success = true; break;
				}
			}
			// Returns at the first failed condition, so later arguments are not evaluated.
			if (! success) return false;
		}
		return true;
	}

	/**
	 * Opens a popup and parks the script in state 10006 until onEnter clears dialogOpen on stream
	 * limit 7000000. resetState drops any earlier input. Result 1 opens the flag dialog and 2 the
	 * small popup. Any other value restores dialogOpen to false and the state to 1, so the next
	 * line runs on the next frame.
	 */
	private void handleDialogResult(int result) {
		dialogOpen = true;
		previousIndex = 10006;
		resetState();
		GameScreen screen = (GameScreen)game.getOverlay();
		switch (result) {
		case 1:
			screen.openFlagDialog(1, 100, true);
			break;

		case 2:
			screen.showSmallPopup();
			break;

		default:
			dialogOpen = false;
			previousIndex = 1;
			break;
		}
	}

	/**
	 * encounterId and groupId choose the source of the encounter array, which holds six entries.
	 * [0] names the enemy group loaded as EnemyUnit[], [1], [4] and [5] are battle settings, and
	 * [2] and [3] are options that hold only when they equal 1. The enemies are added before
	 * setupBattle, which receives enemyLoader.getEnemies(), and initMessage runs before both. All
	 * five caller values go to setupBattle alongside the encounter data.
	 */
	private void startBattleEncounter(int encounterId, int groupId, int firstSetting, int secondSetting, int specialFlag) {
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		GameDataStore db = (GameDataStore)game.getPlayTimerHost();
		// A positive id picks a fixed encounter, otherwise one is taken from the group
		int[] encounter;
		if (encounterId > 0) {
			encounter = db.loadEncounter(encounterId);
		} else {
			encounter = db.pickEncounter(groupId);
		}
		int enemyGroup = encounter[0];
		int battleSetting = encounter[1];
		boolean firstOption = encounter[2] == 1;
		boolean secondOption = encounter[3] == 1;
		int extraSetting = encounter[4];
		int finalSetting = encounter[5];
		EnemyUnit[] units = db.loadEncounterGroups(enemyGroup);
		TextureManager textures = game.getRenderState();
		EnemyManager enemyLoader = manager.getPlayerSprites();
		enemyLoader.addEnemies(textures, game.getGlView(), units);
		manager.initMessage();
		boolean special = specialFlag == 1;
		BattleController battle = manager.getStageBackground();
		battle.setupBattle(textures, manager.getStageLayer().getSprites(), enemyLoader.getEnemies(),
			battleSetting, extraSetting, finalSetting, firstSetting, secondSetting, special, firstOption, secondOption);
		battle.clearAllyStates();
		// Both branches start the same back fade with a 0.7 last argument. The fourth value is 0.5
		// when the background is already visible and 0 otherwise.
		if (manager.getEnemies().isBackgroundVisible()) {
			manager.getEnemies().beginBackFadeIn(0.0f, 0.0f, 0.0f, 0.5f, 0.7f);
		} else {
			manager.getEnemies().beginBackFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 0.7f);
		}
		// State 10000 waits for cooldown 0, which @encounter sets to 800 ms, and then calls
		// commitIndex. That leads to 13300, which steps the back fade and runs showBattleStart
		// when the fade finishes.
		currentIndex = 13300;
		previousIndex = 10000;
	}

	private void showNaviChara(String name) {
		int type = -1;
		if (naviIds.containsKey(name)) {
			type = ((Integer)naviIds.get(name)).intValue();
		}
		TextureManager textures = game.getRenderState();
		SpriteMap bullets = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getBullets();
		AnimatedSprite chara = null;
		switch (type) {
		case 1:
			chara = new AnimatedSprite(
				textures, "creature/chara_navi_1.png", true
			);
			chara.setFrames(new TextureRegion[] {
				new TextureRegion(0.0f, 0.0f, 0.3984375f, 0.78125f),
			}, 204.0f, 400.0f);
			chara.setSecondFrames(new TextureRegion[] {
				new TextureRegion(0.40625f, 0.0f, 0.16796875f, 0.13671875f),
				new TextureRegion(0.40625f, 0.14453125f, 0.16796875f, 0.13671875f),
				new TextureRegion(0.40625f, 0.2890625f, 0.16796875f, 0.13671875f),
				new TextureRegion(0.40625f, 0.43359375f, 0.16796875f, 0.13671875f),
				new TextureRegion(0.40625f, 0.578125f, 0.16796875f, 0.13671875f),
				new TextureRegion(0.58203125f, 0.0f, 0.16796875f, 0.13671875f),
				new TextureRegion(0.58203125f, 0.14453125f, 0.16796875f, 0.13671875f),
				new TextureRegion(0.58203125f, 0.2890625f, 0.16796875f, 0.13671875f),
				new TextureRegion(0.58203125f, 0.43359375f, 0.16796875f, 0.13671875f),
			}, 86.0f, 70.0f, 37.0f, 145.0f);
			chara.setPosition(152.0f, 0.0f);
			break;

		case 2:
			chara = new AnimatedSprite(
				textures, "creature/chara_momoka.png", true
			);
			chara.setFrames(new TextureRegion[] {
				new TextureRegion(0.0f, 0.0f, 0.3203125f, 0.78125f),
			}, 164.0f, 400.0f);
			chara.setSecondFrames(new TextureRegion[] {
				new TextureRegion(0.328125f, 0.0f, 0.17382812f, 0.125f),
				new TextureRegion(0.328125f, 0.1328125f, 0.17382812f, 0.125f),
				new TextureRegion(0.328125f, 0.265625f, 0.17382812f, 0.125f),
				new TextureRegion(0.328125f, 0.3984375f, 0.17382812f, 0.125f),
			}, 89.0f, 64.0f, 41.0f, 152.0f);
			chara.setPosition(165.0f, 0.0f);
			break;

		case 3:
			chara = new AnimatedSprite(
				textures, "creature/chara_kaguya.png", true
			);
			chara.setFrames(new TextureRegion[] {
				new TextureRegion(0.0f, 0.0f, 0.3984375f, 0.78125f),
			}, 204.0f, 400.0f);
			chara.setSecondFrames(new TextureRegion[] {
				new TextureRegion(0.40625f, 0.0f, 0.1640625f, 0.1484375f),
				new TextureRegion(0.40625f, 0.15625f, 0.1640625f, 0.1484375f),
				new TextureRegion(0.40625f, 0.3125f, 0.1640625f, 0.1484375f),
				new TextureRegion(0.40625f, 0.46875f, 0.1640625f, 0.1484375f),
				new TextureRegion(0.40625f, 0.625f, 0.1640625f, 0.1484375f),
			}, 84.0f, 76.0f, 41.0f, 145.0f);
			chara.setPosition(165.0f, 0.0f);
			break;
		}
		// An unknown name leaves chara null, so nothing is stored and the call has no effect.
		if (chara != null) {
			bullets.add(name, chara);
		}
	}

	private boolean checkFlagsEqual(String[] args) {
		GameState state = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
		int value = Integer.parseInt(args[1]);
		for (int i = 2, n = args.length; i < n; i++) {
			if (value != state.getCounter(Integer.parseInt(args[i]))) return false;
		}
		return true;
	}

	/**
	 * Parks in state 10003 after resetState. There, a confirm with choiceIndex 1 jumps to the else
	 * branch and any other confirm continues. Type 1 opens the review string dialog; any other
	 * type restores state 1, so the script continues immediately.
	 */
	private void showReview(int type) {
		previousIndex = 10003;
		resetState();
		GameScreen screen = (GameScreen)game.getOverlay();
		switch (type) {
		case 1:
			screen.openStringDialog(1, 8, ResourceHelper.getString(R.string.review_title), ResourceHelper.getString(R.string.review_text), true);
			break;

		default:
			previousIndex = 1;
			break;
		}
	}

	private void applyItemChange(String[] args) {
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		boolean hasUnit = (Integer.parseInt(args[2]) == 1);
		GameDataStore db = (GameDataStore)game.getPlayTimerHost();
		ItemData unit = null;
		if (hasUnit) {
			unit = db.loadUnitAt(Integer.parseInt(args[1]));
		}
		GameState state = manager.getScore();
		if (args.length >= 5) {
			for (int i = 0, n = (args.length - 3) / 2; i < n; i++) {
				state.setCounter(
					Integer.parseInt(args[i * 2 + 3]),
					Integer.parseInt(args[i * 2 + 4])
				);
			}
		}
		db.addUnit(unit, state);
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.showParty(state.getScores());
	}

	/**
	 * Layout is args[1] owner slot, args[2] unit id, args[3] load flag, then pairs from args[4].
	 * The counters are applied whether or not a unit was loaded, but the replacement runs only
	 * with a loaded unit.
	 */
	private void applyItemGrant(String[] args) {
		GameState state = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
		int slot = Integer.parseInt(args[1]);
		GameDataStore db = (GameDataStore)game.getPlayTimerHost();
		boolean hasUnit = (Integer.parseInt(args[3]) == 1);
		ItemData loadedUnit = null;
		if (hasUnit) {
			int unitId = Integer.parseInt(args[2]);
			loadedUnit = db.loadUnitAt(unitId);
		}
		if (args.length >= 6) {
			for (int i = 0, n = (args.length - 4) / 2; i < n; i++) {
				state.setCounter(
					Integer.parseInt(args[i * 2 + 4]),
					Integer.parseInt(args[i * 2 + 5])
				);
			}
		}
		if (loadedUnit != null) {
			db.replaceUnitOfOwner(slot, loadedUnit, state);
		}
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.showParty(state.getScores());
	}

	/**
	 * Menu item 1 plays BGM_GUILD for both arguments, item 3 plays the ALT intro and loop pair,
	 * and item 2 hands the player to the map screen's drawOverlay. Any other value does nothing.
	 * The ending command also calls this with 1.
	 */
	private void handleMapMenu(int menuItem) {
		BgmPlayer bgm = game.getBgmPlayer();
		switch (menuItem) {
		case 1:
			bgm.play(jp.melnozo.amber_project_1.SceneManager.BGM_GUILD, jp.melnozo.amber_project_1.SceneManager.BGM_GUILD);
			break;

		case 2:
			jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
			manager.getEffects().drawOverlay(game.getBgmPlayer());
			break;

		case 3:
			bgm.play(jp.melnozo.amber_project_1.SceneManager.ALT_BGM_INTRO, jp.melnozo.amber_project_1.SceneManager.ALT_BGM_LOOP);
			break;
		}
	}

	/**
	 * Subtracts the amount from each actor in state 0 by writing value 111. Example: HP 40 with
	 * amount 15 becomes 25. No lower bound is applied here, and a negative amount raises HP.
	 * Unlike stepActors, this method does not mark a wipe-out.
	 */
	private void applyDamageToActors(int amount) {
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		List sprites = manager.getStageLayer().getSprites();
		for (int i = 0, n = sprites.size(); i < n; i++) {
			GameSession actor = (GameSession)sprites.get(i);
			if (actor.isState(0)) {
				actor.putValue(111, actor.getHp() - amount);
				actor.updateGauge();
			}
		}
	}

	/**
	 * Replaces the player's current item, whose id is read before any counter changes. Layout is
	 * args[1] unit index, args[2] load flag, then pairs from args[3]. Without a loaded unit, only
	 * the counters change.
	 */
	private void applyItemRemove(String[] args) {
		GameState state = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
		int playerId = state.getPlayer().getItemId();
		boolean hasUnit = (Integer.parseInt(args[2]) == 1);
		ItemData unit = null;
		GameDataStore db = (GameDataStore)game.getPlayTimerHost();
		if (hasUnit) {
			unit = db.loadUnitAt(Integer.parseInt(args[1]));
		}
		if (args.length >= 5) {
			for (int i = 0, n = (args.length - 3) / 2; i < n; i++) {
				state.setCounter(
					Integer.parseInt(args[i * 2 + 3]),
					Integer.parseInt(args[i * 2 + 4])
				);
			}
		}
		if (unit != null) {
			db.replaceUnit(playerId, unit, state);
		}
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.showParty(state.getScores());
	}

	private void applyPartyChange(String[] args) {
		GameState state = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
		int slot = Integer.parseInt(args[1]);
		if (args.length >= 4) {
			for (int i = 0, n = (args.length - 2) / 2; i < n; i++) {
				state.setCounter(
					Integer.parseInt(args[i * 2 + 2]),
					Integer.parseInt(args[i * 2 + 3])
				);
			}
		}
		GameDataStore db = (GameDataStore)game.getPlayTimerHost();
		db.removeUnitByOwner(slot, state);
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.showParty(state.getScores());
	}

	private void applyItemDrop(String[] args) {
		GameState state = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
		int removeId = state.getPlayer().getItemId();
		if (args.length >= 3) {
			for (int i = 0, n = (args.length - 1) / 2; i < n; i++) {
				state.setCounter(
					Integer.parseInt(args[i * 2 + 1]),
					Integer.parseInt(args[i * 2 + 2])
				);
			}
		}
		GameDataStore db = (GameDataStore)game.getPlayTimerHost();
		db.removeUnit(removeId, state);
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.showParty(state.getScores());
		state.clearRefs();
	}

	/**
	 * Called before each wait for a new confirm, so input left over from an earlier prompt cannot
	 * end it.
	 */
	private void resetState() {
		messageReceived = false;
		choiceIndex = -1;
	}

	/**
	 * Uses the same 10006 wait as handleDialogResult and then calls onBillingReady on the
	 * activity. The script continues once a 7000000 event clears dialogOpen.
	 */
	private void returnToTitle() {
		dialogOpen = true;
		previousIndex = 10006;
		resetState();
		MainActivity activity = (MainActivity)game.getActivity();
		activity.onBillingReady();
	}

	private int getClassIndex() {
		int value = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore().getValue(12);
		switch (value) {
		case 1: return 1;
		case 2: return 2;
		case 3: return 3;
		case 4: return 4;
		}
		return -1;
	}

	private boolean noActorsActive() {
		List sprites = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getStageLayer().getSprites();
		for (int i = 0, n = sprites.size(); i < n; i++) {
			GameSession actor = (GameSession)sprites.get(i);
			if (actor.isState(0)) return false;
		}
		return true;
	}

	/**
	 * Sets score value 2 to zero and refreshes the party display so the change is shown at once.
	 */
	private void clearMoney() {
		GameState state = ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
		state.setValue(2, 0);
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.showParty(state.getScores());
	}

	/**
	 * Handler for state 13000. It sets value 100 to 2, saves the map, drops the current event and
	 * the chara sprites, restores the area name and switches input to mode 21. It does not change
	 * previousIndex.
	 */
	private void resumeArea() {
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		manager.getScore().setValue(100, 2);
		manager.getEffects().save((GameDataStore)game.getPlayTimerHost());
		manager.getItems().removeCurrent();
		manager.getBullets().dispose(game.getRenderState());
		MapScreen mapScreen = manager.getEffects();
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.setMessage(ResourceHelper.getStringByNameIndex("area_name_", mapScreen.getValue(0)));
		BattleFlow input = (BattleFlow)game.getInput();
		input.setMode(21);
	}

	private void showGuildArea() {
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		TextureManager textures = game.getRenderState();
		manager.getScore().setValue(100, 5);
		manager.getEffects().save((GameDataStore)game.getPlayTimerHost());
		manager.getPickups().reload(textures, "landscape/landscape_main.png");
		MainMenu hud = manager.getHud();
		hud.removeType(10);
		hud.removeType(11);
		hud.buildMainButtons();
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.setMessage(ResourceHelper.getString(R.string.area_name_guild));
		screen.setText(ResourceHelper.getString(R.string.navi_main), false);
		screen.showStatusPanel();
		screen.hideNotifyPanel();
		manager.getEnemies().hideBackground();
		EventScript mapScript = manager.getItems();
		mapScript.removeCurrent();
		mapScript.clear();
		manager.getBullets().dispose(game.getRenderState());
		manager.disposeHud();
		BattleFlow input = (BattleFlow)game.getInput();
		input.setMode(50);
	}

	/**
	 * Works like showGuildArea, but it saves the map at the player's item slot through saveAt,
	 * calls clearRefs after reading that slot, and refreshes the party display.
	 */
	private void showGuildReturn() {
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		TextureManager textures = game.getRenderState();
		GameState state = manager.getScore();
		int slot = state.getPlayer().getItemId();
		state.setValue(100, 5);
		GameDataStore db = (GameDataStore)game.getPlayTimerHost();
		manager.getEffects().saveAt(db, slot);
		state.clearRefs();
		manager.getPickups().reload(textures, "landscape/landscape_main.png");
		MainMenu hud = manager.getHud();
		hud.removeType(10);
		hud.removeType(11);
		hud.buildMainButtons();
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.showParty(state.getScores());
		screen.setMessage(ResourceHelper.getString(R.string.area_name_guild));
		screen.setText(ResourceHelper.getString(R.string.navi_main), false);
		screen.showStatusPanel();
		screen.hideNotifyPanel();
		manager.getEnemies().hideBackground();
		EventScript mapScript = manager.getItems();
		mapScript.removeCurrent();
		mapScript.clear();
		manager.getBullets().dispose(game.getRenderState());
		manager.disposeHud();
		BattleFlow input = (BattleFlow)game.getInput();
		input.setMode(50);
	}

	/**
	 * Runs once the battle back fade in state 13300 completes. It removes HUD types 10, 11 and 30
	 * and builds the selection buttons, applies the battle colour theme with the music player, and
	 * switches to input mode 40.
	 */
	private void showBattleStart() {
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.hideBannerPanel();
		screen.hideNotifyPanel();
		screen.setMessage(ResourceHelper.getString(R.string.battle_now));
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		manager.getItems().removeCurrent();
		manager.getBullets().dispose(game.getRenderState());
		MainMenu hud = manager.getHud();
		hud.removeType(10);
		hud.removeType(11);
		hud.removeType(30);
		hud.buildSelectButtons();
		screen.hidePanels();
		manager.getStageBackground().applyColorTheme(game.getBgmPlayer());
		BattleFlow input = (BattleFlow)game.getInput();
		input.setMode(40);
	}

	/**
	 * Halves the score only when counter 96 is 0. Value 100 is set to 6 before saveFullState, so
	 * the saved state carries it.
	 */
	private void saveWipedOut() {
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		GameState state = manager.getScore();
		int flg = state.getCounter(96);
		if (flg == 0) {
			state.halveScore();
		}
		state.setValue(100, 6);
		SpriteManager sprites = manager.getStageLayer();
		GameDataStore db = (GameDataStore)game.getPlayTimerHost();
		db.saveFullState(state, sprites);
	}

	/**
	 * Like showGuildArea, but it also stops any running fade, shows the guild destruction area
	 * name and switches to input mode 51. It does not write value 100 or save the map.
	 */
	private void showGuildDestruction() {
		GameScreen screen = (GameScreen)game.getOverlay();
		screen.hideBannerPanel();
		screen.hideNotifyPanel();
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		manager.getItems().removeCurrent();
		manager.getBullets().dispose(game.getRenderState());
		MainMenu hud = manager.getHud();
		hud.removeType(10);
		hud.removeType(11);
		hud.buildMainButtons();
		FadeOverlay enemies = manager.getEnemies();
		enemies.hideBackground();
		enemies.stopFade();
		TextureManager textures = game.getRenderState();
		manager.getPickups().reload(textures, "landscape/landscape_main.png");
		screen.setText(ResourceHelper.getString(R.string.navi_main), false);
		screen.showStatusPanel();
		screen.setMessage(ResourceHelper.getString(R.string.area_name_guild_destruction));
		manager.disposeHud();
		BattleFlow input = (BattleFlow)game.getInput();
		input.setMode(51);
	}

	/**
	 * Unused; all per-frame work happens in advance.
	 */
	@Override
	public final void update() {}

	@Override
	public final void advance(float tick) {
		// Runs first so that input arriving this frame is already visible to the wait states in
		// the switch below.
		onEnter();
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		// The landscape, status panel and party sprite scaling update every frame, whatever the
		// state.
		manager.getPickups().update(tick);
		if (naviVisible) {
			GameScreen screen = (GameScreen)game.getOverlay();
			screen.updateStatus(tick);
		}
		SpriteManager sprites = manager.getStageLayer();
		sprites.applyScale(tick);
		GameState state;
		EventScript mapScript;
		GameScreen screen;
		switch (previousIndex) {
		// Entry state. It waits in 10001 for a 7000006 event to clear waiting, then commits to
		// state 1 to start reading lines.
		case 0:
			waiting = true;
			currentIndex = 1;
			previousIndex = 10001;
			screen = (GameScreen)game.getOverlay();
			screen.checkAndShowStatus();
			break;

		// Handles one script line per frame. Commands that set no new state leave it at 1, so the
		// next line is read on the following frame.
		case 1:
		{
			mapScript = manager.getItems();
			String line = mapScript.nextLine();
			if (line != null) {
				// Script lines have the form @command(arg,arg,...)
				String[] args = line.split("\\(|\\)|,");
				String command = args[0];
				if (commandCodes.containsKey(command)) {
					switch (((Integer)commandCodes.get(command)).intValue()) {
					// Message command
					case 100:
						screen = (GameScreen)game.getOverlay();
						// When the list is visible, the line is consumed and nothing happens.
						if (! screen.isListVisible()) {
							waiting = true;
							currentIndex = 1;
							previousIndex = 10001;
							screen.scaleIn(true);
						}
						break;

					case 101:
						screen = (GameScreen)game.getOverlay();
						screen.hideNotifyPanel();
						break;

					case 102:
						screen = (GameScreen)game.getOverlay();
						screen.clearPanels();
						break;

					case 103:
						// The message comes from "talk_" plus args[1]. The optional args[2]
						// selects a talk_name_ entry; when it is absent or negative, null goes to
						// setMessage.
						String msgKey = ResourceHelper.getStringByNameSuffix("talk_", args[1]);
						int naviIndex = -1;
						if (args.length >= 3) {
							naviIndex = Integer.parseInt(args[2]);
						}
						String naviName = null;
						if (naviIndex >= 0) {
							naviName = ResourceHelper.getStringByNameIndex("talk_name_", naviIndex);
						}
						screen = (GameScreen)game.getOverlay();
						screen.showNotify(msgKey, 0);
						screen.setMessage(naviName);
						// State 1000 waits for the text to finish, then state 10002 waits for a
						// confirm.
						previousIndex = 1000;
						break;

					case 104:
						msgKey = ResourceHelper.getStringByNameSuffix("talk_", args[1]);
						// The colour value is passed as given to showNotify; plain @talk passes 0.
						int color = Integer.parseInt(args[2]);
						naviIndex = -1;
						if (args.length >= 4) {
							naviIndex = Integer.parseInt(args[3]);
						}
						naviName = null;
						if (naviIndex >= 0) {
							naviName = ResourceHelper.getStringByNameIndex("talk_name_", naviIndex);
						}
						screen = (GameScreen)game.getOverlay();
						screen.showNotify(msgKey, color);
						screen.setMessage(naviName);
						previousIndex = 1000;
						break;

					case 105:
						msgKey = ResourceHelper.getStringByNameSuffix("talk_", args[1]);
						naviIndex = -1;
						if (args.length >= 3) {
							naviIndex = Integer.parseInt(args[2]);
						}
						naviName = null;
						if (naviIndex >= 0) {
							naviName = ResourceHelper.getStringByNameIndex("talk_name_", naviIndex);
						}
						screen = (GameScreen)game.getOverlay();
						screen.showNotify(msgKey, 0);
						screen.setMessage(naviName);
						// State 1001 returns to state 1 as soon as the text finishes, with no
						// confirm.
						previousIndex = 1001;
						break;

					case 106:
						msgKey = ResourceHelper.getStringByNameSuffix("talk_", args[1]);
						screen = (GameScreen)game.getOverlay();
						// The append variants use the one-argument showNotify and leave the name
						// bar unchanged.
						screen.showNotify(msgKey);
						previousIndex = 1000;
						break;

					case 107:
						msgKey = ResourceHelper.getStringByNameSuffix("talk_", args[1]);
						screen = (GameScreen)game.getOverlay();
						screen.showNotify(msgKey);
						previousIndex = 1001;
						break;

					case 108:
						msgKey = ResourceHelper.getStringByNameSuffix("talk_", args[1]);
						screen = (GameScreen)game.getOverlay();
						screen.showNotify(msgKey);
						// State 1002 shows the yes/no buttons when the text finishes, then waits
						// in 10003.
						previousIndex = 1002;
						break;

					case 109:
						msgKey = ResourceHelper.getStringByNameSuffix("talk_", args[1]);
						naviIndex = -1;
						if (args.length >= 3) {
							naviIndex = Integer.parseInt(args[2]);
						}
						naviName = null;
						if (naviIndex >= 0) {
							naviName = ResourceHelper.getStringByNameIndex("talk_name_", naviIndex);
						}
						screen = (GameScreen)game.getOverlay();
						screen.showNotify(msgKey, 0);
						screen.setMessage(naviName);
						previousIndex = 1002;
						break;

					case 110:
						// With no player item, nothing is shown, previousIndex stays 1 and the
						// script continues.
						ItemData player = manager.getScore().getPlayer();
						if (player != null) {
							msgKey = ResourceHelper.getStringWithArg(R.string.talk_use_item_skill, player.getDisplayName());
							screen = (GameScreen)game.getOverlay();
							screen.showNotify(msgKey, 0);
							previousIndex = 1000;
						}
						break;

					// Message bar command
					case 200:
						naviName = null;
						// Accepts three forms. "@setName(2)" gives talk_name_ index 2.
						// "@setName(-1)" gives the current area's name from map value 0.
						// "@setName(cave)" looks up "area_name_" plus "cave".
						if (isInteger(args[1])) {
							int areaIndex = Integer.parseInt(args[1]);
							if (areaIndex >= 0) {
								naviName = ResourceHelper.getStringByNameIndex("talk_name_", areaIndex);
							} else {
								int currentAreaIndex = manager.getEffects().getValue(0);
								naviName = ResourceHelper.getStringByNameIndex("area_name_", currentAreaIndex);
							}
						} else {
							naviName = ResourceHelper.getStringByNameSuffix("area_name_", args[1]);
						}
						screen = (GameScreen)game.getOverlay();
						screen.setMessage(naviName);
						break;

					case 201:
						screen = (GameScreen)game.getOverlay();
						naviName = ResourceHelper.getStringByName(args[1]);
						// Colour code 2 gives (255,255,0), 3 gives (255,51,102), and anything else
						// gives white. @encounter uses the same codes.
						switch (Integer.parseInt(args[2])) {
						case 2:
							screen.showBanner(naviName, 255, 255, 0);
							break;

						case 3:
							screen.showBanner(naviName, 255, 51, 102);
							break;

						default:
							screen.showBanner(naviName, 255, 255, 255);
							break;
						}
						break;

					case 202:
						screen = (GameScreen)game.getOverlay();
						screen.hideBannerPanel();
						break;

					// Navi command
					case 203:
						screen = (GameScreen)game.getOverlay();
						screen.showStatusPanel();
						break;

					case 204:
						// The slide-in parks in 10001 until a 7000006 event clears waiting, then
						// commits to state 1.
						waiting = true;
						currentIndex = 1;
						previousIndex = 10001;
						screen = (GameScreen)game.getOverlay();
						screen.slideInPanel();
						naviVisible = true;
						break;

					case 205:
						naviVisible = false;
						screen = (GameScreen)game.getOverlay();
						screen.hideStatusPanel();
						break;

					case 206:
						msgKey = ResourceHelper.getStringByNameSuffix("navi_", args[1]);
						screen = (GameScreen)game.getOverlay();
						screen.setText(msgKey, true);
						// Clears old input, then state 10005 updates the bar each frame until a
						// confirm arrives.
						resetState();
						previousIndex = 10005;
						break;

					case 207:
						msgKey = ResourceHelper.getStringByNameSuffix("navi_", args[1]);
						screen = (GameScreen)game.getOverlay();
						screen.setText(msgKey, false);
						break;

					case 208:
						screen = (GameScreen)game.getOverlay();
						// Clears the navi text immediately, without waiting.
						screen.setText("", false);
						break;

					// Popup command
					case 250:
						int result = Integer.parseInt(args[1]);
						handleDialogResult(result);
						break;

					case 251:
						int choice = Integer.parseInt(args[1]);
						showReview(choice);
						break;

					// Detect door command
					case 300:
					{
						MapScreen mapScreen = manager.getEffects();
						// The position, direction and width go both to the passable check and to
						// the map update.
						int posX = Integer.parseInt(args[1]);
						int posY = Integer.parseInt(args[2]);
						int direction = Integer.parseInt(args[3]);
						int width = Integer.parseInt(args[4]);
						// A passable spot shows the detect banner, sets cooldown 0 to 800 ms and
						// updates the map, and state 10004 hides the banner when the cooldown
						// expires. Otherwise the script goes straight into the door sequence at
						// state 4000.
						if (mapScreen.isPassable(posX, posY, direction)) {
							Cooldown.setCooldown(0, 800L);
							screen = (GameScreen)game.getOverlay();
							screen.showBanner(ResourceHelper.getString(R.string.detect_door), 255, 255, 255);
							GameDataStore db = (GameDataStore)game.getPlayTimerHost();
							mapScreen.update(db, posX, posY, direction, width);
							previousIndex = 10004;
						} else {
							previousIndex = 4000;
						}
					}
					break;

					case 301:
					{
						MapScreen mapScreen = manager.getEffects();
						int posX = Integer.parseInt(args[1]);
						int posY = Integer.parseInt(args[2]);
						int direction = Integer.parseInt(args[3]);
						int width = Integer.parseInt(args[4]);
						// Performs the same check and update without a banner or wait; a blocked
						// spot does nothing.
						if (mapScreen.isPassable(posX, posY, direction)) {
							GameDataStore db = (GameDataStore)game.getPlayTimerHost();
							mapScreen.update(db, posX, posY, direction, width);
						}
					}
					break;

					// Chara command
					case 400:
						// This and the following chara commands act on the SpriteMap entry named
						// by args[1].
						showNaviChara(args[1]);
						break;

					case 401:
						manager.getBullets().remove(args[1], game.getRenderState());
						break;

					case 402:
						manager.getBullets().setPosition(args[1], Float.parseFloat(args[2]), Float.parseFloat(args[3]));
						break;

					case 403:
						manager.getBullets().setFrameIndex(args[1], Integer.parseInt(args[2]));
						break;

					case 404:
						manager.getBullets().setSecondFrameIndex(args[1], Integer.parseInt(args[2]));
						break;

					case 405:
						manager.getBullets().show(args[1]);
						break;

					case 406:
						manager.getBullets().hide(args[1]);
						break;

					case 407:
						// Fades and slides wait in states 2000 to 2003 until the matching
						// SpriteMap update returns true, then return to state 1.
						manager.getBullets().fadeIn(args[1], Long.parseLong(args[2]));
						previousIndex = 2000;
						break;

					case 408:
						manager.getBullets().fadeOut(args[1], Long.parseLong(args[2]));
						previousIndex = 2001;
						break;

					case 409:
						manager.getBullets().slideIn(args[1], Long.parseLong(args[2]), Float.parseFloat(args[3]));
						previousIndex = 2002;
						break;

					case 410:
						manager.getBullets().slideOut(args[1], Long.parseLong(args[2]), Float.parseFloat(args[3]));
						previousIndex = 2003;
						break;

					// Party face command
					case 500:
						// Toggles the party sprite layer without waiting.
						sprites.enable();
						break;

					case 501:
						sprites.disable();
						break;

					// Battle cover command
					case 600:
					{
						FadeOverlay screenFx = manager.getEnemies();
						// Shows the battle cover at once with a fixed 0.5 fourth value, without
						// waiting.
						screenFx.showBackground(0.0f, 0.0f, 0.0f, 0.5f);
					}
					break;

					case 601:
					{
						FadeOverlay screenFx = manager.getEnemies();
						screenFx.hideBackground();
					}
					break;

					case 602:
					{
						FadeOverlay screenFx = manager.getEnemies();
						// All five fade values come from the script. currentIndex is set to 1
						// because state 3000 ends through commitIndex, as do 3001 to 3003.
						screenFx.beginBackFadeIn(
							Float.parseFloat(args[1]),
							Float.parseFloat(args[2]),
							Float.parseFloat(args[3]),
							Float.parseFloat(args[4]),
							Float.parseFloat(args[5])
						);
						currentIndex = 1;
						previousIndex = 3000;
					}
					break;

					case 603:
					{
						FadeOverlay screenFx = manager.getEnemies();
						screenFx.beginBackFadeOut(
							Float.parseFloat(args[1]),
							Float.parseFloat(args[2]),
							Float.parseFloat(args[3]),
							Float.parseFloat(args[4]),
							Float.parseFloat(args[5])
						);
						currentIndex = 1;
						previousIndex = 3001;
					}
					break;

					case 604:
					{
						FadeOverlay screenFx = manager.getEnemies();
						screenFx.beginFadeIn(
							Float.parseFloat(args[1]),
							Float.parseFloat(args[2]),
							Float.parseFloat(args[3]),
							Float.parseFloat(args[4]),
							Float.parseFloat(args[5])
						);
						currentIndex = 1;
						previousIndex = 3002;
					}
					break;

					case 605:
					{
						FadeOverlay screenFx = manager.getEnemies();
						screenFx.beginFadeOut(
							Float.parseFloat(args[1]),
							Float.parseFloat(args[2]),
							Float.parseFloat(args[3]),
							Float.parseFloat(args[4]),
							Float.parseFloat(args[5])
						);
						currentIndex = 1;
						previousIndex = 3003;
					}
					break;

					// Same as state 0: waits for a 7000006 event, then resumes at state 1.
					case 606:
						waiting = true;
						currentIndex = 1;
						previousIndex = 10001;
						screen = (GameScreen)game.getOverlay();
						screen.checkAndShowStatus();
						break;

					// Landscape command
					case 700:
						// The landscape file name is built directly from args[1], for example
						// "@changeLandscape(7)" loads landscape/landscape_7.png.
						String resId = "landscape/landscape_" + args[1] + ".png";
						manager.getPickups().reload(game.getRenderState(), resId);
						break;

					case 701:
						manager.getPickups().hideParts();
						break;

					// Move command
					case 800:
						// Layout is landscape id, map id, x, y and an optional banner string name
						// in args[5]. After the fade in state 3002, commitIndex leads to 5000,
						// where showLandscape(true) switches the map.
						if (args.length >= 6) {
							screen = (GameScreen)game.getOverlay();
							String moveNotify = ResourceHelper.getStringByName(args[5]);
							screen.showBanner(moveNotify, 255, 255, 255);
						}
						setLandscapeArgs(
							Integer.parseInt(args[1]),
							Integer.parseInt(args[2]),
							Integer.parseInt(args[3]),
							Integer.parseInt(args[4])
						);
						FadeOverlay enemies = manager.getEnemies();
						enemies.beginFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
						currentIndex = 5000;
						previousIndex = 3002;
						break;

					case 801:
						// Layout is landscape id, map id, x, y and restore pattern in args[1..5],
						// one counter id/value pair in args[6..7], and an optional banner name in
						// args[8]. The counter is set before the fade starts.
						if (args.length >= 9) {
							screen = (GameScreen)game.getOverlay();
							String moveNotify = ResourceHelper.getStringByName(args[8]);
							screen.showBanner(moveNotify, 255, 255, 255);
						}
						manager.getScore().setCounter(
							Integer.parseInt(args[6]),
							Integer.parseInt(args[7])
						);
						setLandscapeArgs(
							Integer.parseInt(args[1]),
							Integer.parseInt(args[2]),
							Integer.parseInt(args[3]),
							Integer.parseInt(args[4]),
							Integer.parseInt(args[5])
						);
						enemies = manager.getEnemies();
						enemies.beginFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
						currentIndex = 5000;
						previousIndex = 3002;
						break;

					case 802:
					{
						screen = (GameScreen)game.getOverlay();
						// Stairs and chute differ only in the banner string; each stages four
						// values and follows the same fade to state 5000 as @changeMap.
						String moveNotify = ResourceHelper.getString(R.string.go_up_the_stairs);
						screen.showBanner(moveNotify, 255, 255, 255);
						setLandscapeArgs(
							Integer.parseInt(args[1]),
							Integer.parseInt(args[2]),
							Integer.parseInt(args[3]),
							Integer.parseInt(args[4])
						);
						FadeOverlay screenFx = manager.getEnemies();
						screenFx.beginFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
						currentIndex = 5000;
						previousIndex = 3002;
					}
					break;

					case 803:
					{
						screen = (GameScreen)game.getOverlay();
						String moveNotify = ResourceHelper.getString(R.string.go_down_the_stairs);
						screen.showBanner(moveNotify, 255, 255, 255);
						setLandscapeArgs(
							Integer.parseInt(args[1]),
							Integer.parseInt(args[2]),
							Integer.parseInt(args[3]),
							Integer.parseInt(args[4])
						);
						FadeOverlay screenFx = manager.getEnemies();
						screenFx.beginFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
						currentIndex = 5000;
						previousIndex = 3002;
					}
					break;

					case 804:
					{
						screen = (GameScreen)game.getOverlay();
						String moveNotify = ResourceHelper.getString(R.string.chute);
						screen.showBanner(moveNotify, 255, 255, 255);
						setLandscapeArgs(
							Integer.parseInt(args[1]),
							Integer.parseInt(args[2]),
							Integer.parseInt(args[3]),
							Integer.parseInt(args[4])
						);
						FadeOverlay screenFx = manager.getEnemies();
						screenFx.beginFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
						currentIndex = 5000;
						previousIndex = 3002;
					}
					break;

					case 805:
					{
						screen = (GameScreen)game.getOverlay();
						String moveNotify = ResourceHelper.getString(R.string.warp);
						screen.showBanner(moveNotify, 255, 255, 255);
						setLandscapeArgs(
							Integer.parseInt(args[1]),
							Integer.parseInt(args[2]),
							Integer.parseInt(args[3]),
							Integer.parseInt(args[4])
						);
						FadeOverlay screenFx = manager.getEnemies();
						// Unlike the other moves, the warp passes 1.0 for its first three fade
						// values and resumes at 5001, so showLandscape runs with false and sets
						// input mode 23.
						screenFx.beginFadeIn(1.0f, 1.0f, 1.0f, 0.0f, 1.0f);
						currentIndex = 5001;
						previousIndex = 3002;
					}
					break;

					case 806:
					{
						// Moves within the current map without a fade by passing (x, y, direction)
						// to setPosition, then refreshes the camera and layer.
						int x = Integer.parseInt(args[1]);
						int y = Integer.parseInt(args[2]);
						int direction = Integer.parseInt(args[3]);
						manager.getScore().setPosition(x, y, direction);
						MapScreen mapScreen = manager.getEffects();
						mapScreen.updateCamera();
						mapScreen.refreshLayer();
					}
					break;

					case 807:
					{
						int dir = Integer.parseInt(args[1]);
						// A value of zero or below chooses a direction with GlContext.randomInt(1,
						// 4).
						if (dir <= 0) {
							dir = GlContext.randomInt(1, 4);
						}
						manager.getScore().setMode(dir);
						MapScreen mapScreen = manager.getEffects();
						mapScreen.updateCamera();
					}
					break;

					case 808:
					{
						FadeOverlay screenFx = manager.getEnemies();
						// Fades like the other moves, but the state handed to commitIndex is 5002.
						screenFx.beginFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
						currentIndex = 5002;
						previousIndex = 3002;
					}
					break;

					// Door and step command
					case 900:
						// The door and step commands only pick the state that runs the movement on
						// the next frame: door 4000, ahead 4010, back 4011, left 4012, right 4013.
						previousIndex = 4000;
						break;

					case 901:
						previousIndex = 4010;
						break;

					case 902:
						previousIndex = 4011;
						break;

					case 903:
						previousIndex = 4012;
						break;

					case 904:
						previousIndex = 4013;
						break;

					// Party command
					case 950:
					{
						int anim = Integer.parseInt(args[1]);
						int press = Integer.parseInt(args[2]);
						int release = Integer.parseInt(args[3]);
						// The three values pass unchanged to stepActors as dice parameters and
						// addend.
						stepActors(anim, press, release);
					}
					break;

					case 951:
						int amount = Integer.parseInt(args[1]);
						// Takes effect at once, without waiting.
						applyDamageToActors(amount);
						break;

					// Money command
					case 952:
						clearMoney();
						break;

					// Bgm command
					case 1000:
						int menuItem = Integer.parseInt(args[1]);
						handleMapMenu(menuItem);
						break;

					case 1001:
						game.getBgmPlayer().stop2();
						break;

					case 1002:
						long duration = Long.parseLong(args[1]);
						// State 3300 steps the music fade each frame and commits to state 1 once
						// it reports done.
						game.getBgmPlayer().startFade(duration);
						currentIndex = 1;
						previousIndex = 3300;
						break;

					// Play se command
					case 1010:
						// The sound is played by the name given in args[1].
						game.getSoundEffectPlayer().play(args[1]);
						break;

					// Show effect command
					case 1020:
						RenderBatch overlay = manager.getOverlay();
						int assetIndex = Integer.parseInt(args[1]);
						// The effect covers 480 by 384 from the origin. State 3100 waits until the
						// batch update returns true, then state 3101 disposes the batch and
						// returns to state 1.
						FlashEffect flash = new FlashEffect(assetIndex, 0.0f, 0.0f, 480.0f, 384.0f);
						overlay.add(flash);
						overlay.enable();
						previousIndex = 3100;
						break;

					// Shake command
					case 1030:
						MapScreen mapScreen = manager.getEffects();
						int amplitudeX = Integer.parseInt(args[1]);
						int periodX = Integer.parseInt(args[2]);
						int amplitudeY = Integer.parseInt(args[3]);
						int periodY = Integer.parseInt(args[4]);
						int repeatCount = Integer.parseInt(args[5]);
						int timeLimit = Integer.parseInt(args[6]);
						// Passes six integers to setFrustum. State 3200 then waits until the
						// camera is aligned again.
						mapScreen.setFrustum(
							amplitudeX, periodX, amplitudeY, periodY, repeatCount, timeLimit
						);
						previousIndex = 3200;
						break;

					// Event and flag command
					case 2000:
						// The current event is removed and the one named in args[1] is referenced.
						// The state stays 1.
						mapScript.removeCurrent();
						mapScript.referEvent(args[1]);
						break;

					case 2001:
						mapScript.removeCurrent();
						mapScript.referEvent(args[1]);
						state = manager.getScore();
						// The id of the newly referenced event is written to value 102 before the
						// snapshot is saved, so the saved progress includes it.
						state.setValue(102, mapScript.getCurrent().getId());
						GameDataStore db = (GameDataStore)game.getPlayTimerHost();
						db.saveProgress(state.snapshot());
						break;

					case 2100:
						state = manager.getScore();
						// Pairs start at args[1]. Example: "@changeFlg(5,1,6,0)" gives 5 entries
						// and n = 2, so counters 5 = 1 and 6 = 0.
						for (int i = 0, n = args.length / 2; i < n; i++) {
							state.setCounter(
								Integer.parseInt(args[i * 2 + 1]),
								Integer.parseInt(args[i * 2 + 2])
							);
						}
						break;

					case 2101:
						state = manager.getScore();
						for (int i = 0, n = args.length / 2; i < n; i++) {
							state.setCounter(
								Integer.parseInt(args[i * 2 + 1]),
								Integer.parseInt(args[i * 2 + 2])
							);
						}
						// Same pairs as @changeFlg, followed by a progress save.
						db = (GameDataStore)game.getPlayTimerHost();
						db.saveProgress(state.snapshot());
						break;

					case 2102:
						state = manager.getScore();
						// Example: counter 4 at 2 and "@incFlg(4,3)" leave counter 4 at 5; a
						// negative step decreases it.
						int flg = state.getCounter(Integer.parseInt(args[1]));
						flg += Integer.parseInt(args[2]);
						state.setCounter(Integer.parseInt(args[1]), flg);
						break;

					// Item command
					case 2150:
						applyItemChange(args);
						break;

					case 2151:
						applyItemGrant(args);
						break;

					case 2152:
						applyPartyChange(args);
						break;

					case 2153:
						applyItemRemove(args);
						break;

					case 2154:
						applyItemDrop(args);
						break;

					// Flow command
					case 2200:
						// A true condition falls through to the next line. A false one jumps to
						// the else branch, and when none exists the event ends through state
						// 13000.
						if (! checkConditions(args) && ! mapScript.jumpToElse()) {
							previousIndex = 13000;
						}
						break;

					case 2201:
						if (! checkFlagsEqual(args) && ! mapScript.jumpToElse()) {
							previousIndex = 13000;
						}
						break;

					case 2202:
						// Copies the counter id and candidate values into an int array for
						// indexOfFlagValue. A match jumps to that case number, otherwise to the
						// default. A failed jump ends the event.
						int[] flgs = new int[args.length - 1];
						for (int i = 0; i < flgs.length; i++) {
							flgs[i] = Integer.parseInt(args[i + 1]);
						}
						int index = indexOfFlagValue(flgs);
						if (index > 0) {
							if (! mapScript.jumpToCase(index)) {
								previousIndex = 13000;
							}
						} else {
							if (! mapScript.jumpToDefault()) {
								previousIndex = 13000;
							}
						}
						break;

					case 2203:
						// Branches on getClassIndex with the same case/default jumps as
						// @switchFlg.
						index = getClassIndex();
						if (index > 0) {
							if (! mapScript.jumpToCase(index)) {
								previousIndex = 13000;
							}
						} else {
							if (! mapScript.jumpToDefault()) {
								previousIndex = 13000;
							}
						}
						break;

					case 2210:
						int id = Integer.parseInt(args[1]);
						db = (GameDataStore)game.getPlayTimerHost();
						// Goes to the else branch when no unit of owner args[1] exists.
						if (! db.hasUnitOfOwner(id) && ! mapScript.jumpToElse()) {
							previousIndex = 13000;
						}
						break;

					case 2211:
						// Passes the party sprite ids with args[1] to the data store check.
						int[] itemTypes = sprites.getIds();
						db = (GameDataStore)game.getPlayTimerHost();
						if (! db.hasUnitsIn(Integer.parseInt(args[1]), itemTypes) && ! mapScript.jumpToElse()) {
							previousIndex = 13000;
						}
						break;

					case 2212:
						state = manager.getScore();
						int mapX = Integer.parseInt(args[1]);
						int mapY = Integer.parseInt(args[2]);
						int layerId = Integer.parseInt(args[3]);
						// Requires the map (value 101) and cursor x and y to match args[1..3]. The
						// current mode 1 to 4 then selects which of args[4..7] must equal 1.
						// Example: "@isPosition(2,5,3,1,0,0,0)" holds only at that spot in mode 1.
						boolean cursorMatch1 = (
							mapX == state.getValue(101) &&
							mapY == state.getCursorX() &&
							layerId == state.getCursorY()
						);
						boolean positionMatch1 = false;
						if (cursorMatch1) {
							switch (state.getMode()) {
							case 1:
								positionMatch1 = (Integer.parseInt(args[4]) == 1);
								break;

							case 2:
								positionMatch1 = (Integer.parseInt(args[5]) == 1);
								break;

							case 3:
								positionMatch1 = (Integer.parseInt(args[6]) == 1);
								break;

							case 4:
								positionMatch1 = (Integer.parseInt(args[7]) == 1);
								break;
							}
						}
						if (! positionMatch1 && ! mapScript.jumpToElse()) {
							previousIndex = 13000;
						}
						break;

					case 2213:
						int layerId2 = Integer.parseInt(args[1]);
						// Compares args[1] with value 101, the landscape id that showLandscape
						// stores.
						if (layerId2 != manager.getScore().getValue(101) && ! mapScript.jumpToElse()) {
							previousIndex = 13000;
						}
						break;

					case 2214:
						// Takes the else branch when the party has more than one member.
						if (sprites.getCount() > 1 && ! mapScript.jumpToElse()) {
							previousIndex = 13000;
						}
						break;

					case 2220:
						if (! noActorsActive() && ! mapScript.jumpToElse()) {
							previousIndex = 13000;
						}
						break;

					case 2250:
						String label = args[1];
						// A missing label ends the event.
						if (! mapScript.jumpToLabel(label)) {
							previousIndex = 13000;
						}
						break;

					case 2251:
						// "/" moves past the end of the current block; when that fails, the event
						// ends.
						if (! mapScript.jumpToBlockEnd()) {
							previousIndex = 13000;
						}
						break;

					case 2252:
						// Ends the event through resumeArea on the next frame.
						previousIndex = 13000;
						break;

					case 2300:
					{
						int slot = Integer.parseInt(args[1]);
						// Jumps straight to any numbered state of this switch, for example
						// "@setState(11000)" to save progress.
						previousIndex = slot;
					}
					break;

					// Wait command
					case 2400:
						long cooldown = Long.parseLong(args[1]);
						// Cooldown 0 runs for args[1] milliseconds. State 10000 commits to state 1
						// when it expires.
						Cooldown.setCooldown(0, cooldown);
						currentIndex = 1;
						previousIndex = 10000;
						break;

					case 2401:
						previousIndex = 1234567;
						break;

					// Guild move and encounter command
					case 2600:
						// Parks in 10001 until a 7000006 event clears waiting. It then commits to
						// 13100, which fades the music for 2000 ms and reaches showGuildArea
						// through 3300 and 131001.
						waiting = true;
						currentIndex = 13100;
						previousIndex = 10001;
						screen = (GameScreen)game.getOverlay();
						screen.hideInfo();
						break;

					case 2601:
						waiting = true;
						// Same path through 131002 and 131003, ending in showGuildReturn.
						currentIndex = 131002;
						previousIndex = 10001;
						screen = (GameScreen)game.getOverlay();
						screen.hideInfo();
						break;

					case 2602:
						waiting = true;
						// Ends in showGuildDestruction after the 7000006 event.
						currentIndex = 13200;
						previousIndex = 10001;
						screen = (GameScreen)game.getOverlay();
						screen.hideInfo();
						break;

					case 2603:
					{
						// The music stops and the encounter sound plays before the banner, which
						// uses encounter_msg_ index args[1] and the colour code in args[2]. Then
						// args[3..7] pass to startBattleEncounter. Example: args[3] = 0 and
						// args[4] = 5 make it call pickEncounter(5).
						game.getBgmPlayer().stop2();
						game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_ENCOUNTER);
						screen = (GameScreen)game.getOverlay();
						int msgIndex = Integer.parseInt(args[1]);
						String msg = ResourceHelper.getStringByNameIndex("encounter_msg_", msgIndex);
						int colorId = Integer.parseInt(args[2]);
						switch (colorId) {
						case 2:
							screen.showBanner(msg, 255, 255, 0);
							break;

						case 3:
							screen.showBanner(msg, 255, 51, 102);
							break;

						default:
							screen.showBanner(msg, 255, 255, 255);
							break;
						}
						screen.clearPanels();
						Cooldown.setCooldown(0, 800L);
						int minGroup = Integer.parseInt(args[3]);
						int maxGroup = Integer.parseInt(args[4]);
						int minCount = Integer.parseInt(args[5]);
						int maxCount = Integer.parseInt(args[6]);
						int powerLimit = Integer.parseInt(args[7]);
						startBattleEncounter(minGroup, maxGroup, minCount, maxCount, powerLimit);
					}
					break;

					// Save command
					case 3000:
						// Saves the current party sprite formation at once.
						db = (GameDataStore)game.getPlayTimerHost();
						db.saveFormation(sprites);
						break;

					case 3001:
						saveWipedOut();
						break;

					// Opening and ending command
					case 10000:
						// Preset 1 shows the party and main buttons with start disabled. Preset 2
						// waits on a flag dialog in 10006. Preset 3 re-enables start, sets counter
						// 0 = 1 and value 100 = 1, saves and switches to input mode 11. Any other
						// preset does nothing.
						int preset = Integer.parseInt(args[1]);
						switch (preset) {
						case 1:
							screen = (GameScreen)game.getOverlay();
							screen.showParty(
								((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore().getScores()
							);
							MainMenu hud = manager.getHud();
							hud.buildMainButtons();
							hud.setStartEnabled(false);
							break;

						case 2:
							dialogOpen = true;
							previousIndex = 10006;
							screen = (GameScreen)game.getOverlay();
							screen.openFlagDialog(1, 1, true);
							break;

						case 3:
							hud = manager.getHud();
							hud.setStartEnabled(true);
							state = manager.getScore();
							state.setCounter(0, 1);
							state.setValue(100, 1);
							db = (GameDataStore)game.getPlayTimerHost();
							db.saveProgress(state.snapshot());
							BattleFlow input = (BattleFlow)game.getInput();
							input.setMode(11);
							break;
						}
						break;

					case 10001:
						// Option 1 adds 200000 to the score, sets counter 55 = 2 and value 100 =
						// 1, saves, marks the game cleared, plays the guild music and switches to
						// input mode 11.
						int option = Integer.parseInt(args[1]);
						switch (option) {
						case 1:
							screen = (GameScreen)game.getOverlay();
							screen.setMessage(ResourceHelper.getString(R.string.area_name_guild));
							state = manager.getScore();
							state.addScore(200000);
							state.setCounter(55, 2);
							state.setValue(100, 1);
							db = (GameDataStore)game.getPlayTimerHost();
							db.saveProgress(state.snapshot());
							db.markCleared();
							handleMapMenu(1);
							screen.showParty(state.getScores());
							BattleFlow input = (BattleFlow)game.getInput();
							input.setMode(11);
							break;
						}
						break;

					// Review command
					case 20000:
						// Parks in 10006 until the dialog's 7000000 event arrives.
						returnToTitle();
						break;

					// Debug command
					case 900000:
						// Each debug popup clears messageReceived and waits in the state with its
						// own code, where onEnter accepts only stream limit 7000002.
						screen = (GameScreen)game.getOverlay();
						screen.showLargePopup();
						messageReceived = false;
						previousIndex = 900000;
						break;

					case 900001:
						screen = (GameScreen)game.getOverlay();
						screen.showLargeAltPopup();
						messageReceived = false;
						previousIndex = 900001;
						break;

					case 900002:
						screen = (GameScreen)game.getOverlay();
						screen.showLargeCenterPopup();
						messageReceived = false;
						previousIndex = 900002;
						break;

					case 900003:
						screen = (GameScreen)game.getOverlay();
						screen.showLargeSidePopup();
						messageReceived = false;
						previousIndex = 900003;
						break;

					case 900004:
						screen = (GameScreen)game.getOverlay();
						screen.showLargeTopPopup();
						messageReceived = false;
						previousIndex = 900004;
						break;
					}
				}
			} else {
				// When no line is left, the event ends.
				previousIndex = 13000;
			}
			break;
		}

		// checkFloat with true. When it reports done, the panel is refreshed, input is cleared,
		// and state 10002 waits for the confirm.
		case 1000:
			screen = (GameScreen)game.getOverlay();
			if (screen.checkFloat(tick, true)) {
				screen.refreshNotifyPanel();
				resetState();
				previousIndex = 10002;
			} else {
				screen.refreshNotifyPanel();
			}
			break;

		// When the text finishes, the script returns to state 1 with no confirm.
		case 1001:
			screen = (GameScreen)game.getOverlay();
			if (screen.checkFloat(tick, false)) {
				screen.refreshNotifyPanel();
				previousIndex = 1;
			} else {
				screen.refreshNotifyPanel();
			}
			break;

		// When the text finishes, the yes/no buttons are shown and the answer waits in 10003.
		case 1002:
			screen = (GameScreen)game.getOverlay();
			if (screen.checkFloat(tick, false)) {
				resetState();
				screen.showYesNoButtons();
				previousIndex = 10003;
			} else {
				screen.refreshNotifyPanel();
			}
			break;

		case 2000:
		{
			SpriteMap bullets = manager.getBullets();
			if (bullets.updateAll(tick)) {
				previousIndex = 1;
			}
		}
		break;

		case 2001:
		{
			SpriteMap bullets = manager.getBullets();
			if (bullets.updateFade(tick)) {
				previousIndex = 1;
			}
		}
		break;

		case 2002:
		{
			SpriteMap bullets = manager.getBullets();
			if (bullets.updateSlideIn(tick)) {
				previousIndex = 1;
			}
		}
		break;

		case 2003:
		{
			SpriteMap bullets = manager.getBullets();
			if (bullets.updateSlideOut(tick)) {
				previousIndex = 1;
			}
		}
		break;

		// The four cover fades end with commitIndex, so each resumes at the currentIndex set by
		// the command that started it (state 1 for the cover commands, 5000 to 5002 for moves).
		case 3000:
		{
			FadeOverlay screenFx = manager.getEnemies();
			if (screenFx.stepBackFadeIn(tick)) {
				commitIndex();
			}
		}
		break;

		case 3001:
		{
			FadeOverlay screenFx = manager.getEnemies();
			if (screenFx.stepBackFadeOut(tick)) {
				commitIndex();
			}
		}
		break;

		case 3002:
		{
			FadeOverlay screenFx = manager.getEnemies();
			if (screenFx.stepFadeIn(tick)) {
				commitIndex();
			}
		}
		break;

		case 3003:
		{
			FadeOverlay screenFx = manager.getEnemies();
			if (screenFx.stepFadeOut(tick)) {
				commitIndex();
			}
		}
		break;

		case 3100:
		{
			RenderBatch overlay = manager.getOverlay();
			if (overlay.update(tick)) {
				previousIndex = 3101;
			}
		}
		break;

		// Runs for one frame to release the effect's resources before the script continues.
		case 3101:
		{
			RenderBatch overlay = manager.getOverlay();
			overlay.dispose(game.getRenderState());
			previousIndex = 1;
		}
		break;

		case 3200:
		{
			MapScreen mapScreen = manager.getEffects();
			if (mapScreen.isCameraAligned()) {
				previousIndex = 1;
			}
		}
		break;

		// Shared by @fadeOutBgm and the guild paths; commitIndex picks the next step from
		// currentIndex.
		case 3300:
		{
			BgmPlayer bgm = game.getBgmPlayer();
			if (bgm.fade(tick)) {
				commitIndex();
			}
		}
		break;

		case 4000:
		{
			MapScreen mapScreen = manager.getEffects();
			if (mapScreen.canInteract()) {
				// Tile 17 plays the special door sound, -1 ends the event, and any other tile
				// plays the normal door sound. Both sounds lead to 4001, where the opening
				// animation runs.
				switch (mapScreen.locateTile()) {
				case 17:
					game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SPECIAL_DOOR);
					previousIndex = 4001;
					break;

				case -1:
					previousIndex = 13000;
					break;

				default:
					game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_DOOR);
					previousIndex = 4001;
					break;
				}
			} else {
				// When the map cannot be interacted with, the event ends.
				previousIndex = 13000;
			}
		}
		break;

		case 4001:
		{
			MapScreen mapScreen = manager.getEffects();
			if (mapScreen.isInside(tick)) {
				// After the door animation, the modes and map are cleared before 4101 applies the
				// move.
				mapScreen.clearModes();
				mapScreen.clearMap();
				previousIndex = 4101;
			}
		}
		break;

		case 4010:
		{
			MapScreen mapScreen = manager.getEffects();
			// Step modes are 0 for ahead, 2 for back, 3 for left and 1 for right. resolveMove runs
			// before 4100 animates the result.
			mapScreen.setMode(0);
			mapScreen.resolveMove();
			previousIndex = 4100;
		}
		break;

		case 4011:
		{
			MapScreen mapScreen = manager.getEffects();
			mapScreen.setMode(2);
			mapScreen.resolveMove();
			previousIndex = 4100;
		}
		break;

		case 4012:
		{
			MapScreen mapScreen = manager.getEffects();
			mapScreen.setMode(3);
			mapScreen.resolveMove();
			previousIndex = 4100;
		}
		break;

		case 4013:
		{
			MapScreen mapScreen = manager.getEffects();
			mapScreen.setMode(1);
			mapScreen.resolveMove();
			previousIndex = 4100;
		}
		break;

		case 4100:
		{
			MapScreen mapScreen = manager.getEffects();
			if (mapScreen.isInside(tick)) {
				mapScreen.clearModes();
				previousIndex = 4101;
			}
		}
		break;

		case 4101:
		{
			MapScreen mapScreen = manager.getEffects();
			// Applies the resolved mode, then updates the camera and layer before the next line is
			// read.
			mapScreen.applyMode();
			mapScreen.updateCamera();
			mapScreen.refreshLayer();
			previousIndex = 1;
		}
		break;

		case 5000:
			// Does not change previousIndex; the input mode set inside showLandscape takes over
			// from here.
			showLandscape(true);
			break;

		case 5001:
			showLandscape(false);
			break;

		case 10000:
			// Shared by @wait and the encounter paths; it commits once cooldown 0 has expired.
			if (Cooldown.isExpired(0)) {
				commitIndex();
			}
			break;

		case 10001:
			// Waits for onEnter to clear waiting on stream limit 7000006.
			if (! waiting) {
				commitIndex();
			}
			break;

		case 10002:
			screen = (GameScreen)game.getOverlay();
			// The panel keeps refreshing while the confirm is awaited. A confirm plays the decide
			// sound and returns to state 1.
			if (screen.isReady(tick)) {
				screen.refreshNotifyPanel();
			}
			if (messageReceived) {
				game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_DECIDE);
				previousIndex = 1;
			}
			break;

		case 10003:
			if (messageReceived) {
				game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_DECIDE);
				// choiceIndex 1 (from 7000004) jumps to the else branch and ends the event if
				// there is none. Any other confirm continues with the next line.
				switch (choiceIndex) {
				case 1:
					mapScript = manager.getItems();
					if (mapScript.jumpToElse()) {
						previousIndex = 1;
					} else {
						previousIndex = 13000;
					}
					break;

				default: previousIndex = 1;
				}
			}
			break;

		case 10004:
			// Hides the detect banner once the 800 ms cooldown set by @detectDoor has expired.
			if (Cooldown.isExpired(0)) {
				screen = (GameScreen)game.getOverlay();
				screen.hideBannerPanel();
				previousIndex = 1;
			}
			break;

		case 10005:
			// Updates the navi bar each frame until a confirm arrives.
			screen = (GameScreen)game.getOverlay();
			screen.updateBar(tick);
			if (messageReceived) {
				previousIndex = 1;
			}
			break;

		case 10006:
			// dialogOpen is cleared only by a 7000000 event in onEnter.
			if (! dialogOpen) {
				previousIndex = 1;
			}
			break;

		// Save flags
		case 11000:
			state = manager.getScore();
			// Reached only through @setState. It saves a snapshot, then commits to currentIndex.
			GameDataStore db = (GameDataStore)game.getPlayTimerHost();
			db.saveProgress(state.snapshot());
			commitIndex();
			break;

		// Leave the event
		case 13000:
			resumeArea();
			break;

		case 13100:
			// Starts a 2000 ms music fade. State 3300 then commits to 131001, where showGuildArea
			// runs.
			game.getBgmPlayer().startFade(2000L);
			currentIndex = 131001;
			previousIndex = 3300;
			break;

		case 13200:
			showGuildDestruction();
			break;

		case 13300:
		{
			FadeOverlay screenFx = manager.getEnemies();
			// The back fade started by startBattleEncounter or the debug encounter is stepped
			// here, and showBattleStart runs when it ends.
			if (screenFx.stepBackFadeIn(tick)) {
				showBattleStart();
			}
		}
		break;

		case 131001:
			showGuildArea();
			break;

		case 131002:
			// Same music fade as 13100, but it commits to 131003 for showGuildReturn.
			game.getBgmPlayer().startFade(2000L);
			currentIndex = 131003;
			previousIndex = 3300;
			break;

		case 131003:
			showGuildReturn();
			break;

		case 900000:
		case 900001:
			if (messageReceived) {
				// After the debug popup is confirmed, the encounter banner shows and cooldown 0 is
				// set to 800 ms. The script then waits in 10000 before entering 13300.
				screen = (GameScreen)game.getOverlay();
				screen.showBanner(ResourceHelper.getString(R.string.encounter_msg_1), 255, 255, 255);
				screen.clearPanels();
				Cooldown.setCooldown(0, 800L);
				currentIndex = 13300;
				previousIndex = 10000;
			}
			break;

		case 900002:
			if (messageReceived) {
				// The layout's first three values become landscape id, map id and x. y is -1, so
				// showLandscape uses setCursor, and the fade then leads to 5000 like a normal
				// move.
				int[] pos = manager.getScore().getLayout();
				setLandscapeArgs(pos[0], pos[1], pos[2], -1);
				FadeOverlay screenFx = manager.getEnemies();
				screenFx.beginFadeIn(0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
				currentIndex = 5000;
				previousIndex = 3002;
			}
			break;

		case 900003:
		case 900004:
			// These debug popups only wait for a confirm before continuing the script.
			if (messageReceived) {
				previousIndex = 1;
			}
			break;
		}
	}

	/**
	 * Draws the landscape first. When a map screen exists, the map is drawn unscaled and the
	 * layers above it are drawn inside a matrix scaled by time on x and y. Without a map, the same
	 * layers are drawn unscaled. Within each branch, the background cover goes under the chara
	 * sprites, and the fade quad is drawn last, over the HUD.
	 */
	@Override
	public final void draw(GL10 gl) {
		TextureManager textures = game.getRenderState();
		jp.melnozo.engine.SceneManager manager = (jp.melnozo.engine.SceneManager)game.getSceneManager();
		FadeOverlay enemies = manager.getEnemies();
		manager.getPickups().draw(gl, textures);
		MapScreen mapScreen = manager.getEffects();
		if (mapScreen != null) {
			mapScreen.draw(gl, textures);
			gl.glPushMatrix();
			// The push/pop pair keeps this scale from carrying over to later drawing.
			gl.glScalef(time, time, 1.0f);
			enemies.drawBackground(gl);
			SpriteMap bullets = manager.getBullets();
			bullets.draw(gl, textures);
			SpriteManager sprites = manager.getStageLayer();
			sprites.renderAll(gl, textures);
			RenderBatch overlay = manager.getOverlay();
			overlay.draw(gl, textures);
			manager.getGauge().draw(gl, textures);
			MainMenu hud = manager.getHud();
			hud.draw(gl, textures);
			enemies.drawQuad(gl);
			gl.glPopMatrix();
		} else {
			enemies.drawBackground(gl);
			SpriteMap bullets = manager.getBullets();
			bullets.draw(gl, textures);
			SpriteManager sprites = manager.getStageLayer();
			sprites.renderAll(gl, textures);
			RenderBatch overlay = manager.getOverlay();
			overlay.draw(gl, textures);
			manager.getGauge().draw(gl, textures);
			MainMenu hud = manager.getHud();
			hud.draw(gl, textures);
			enemies.drawQuad(gl);
		}
	}

	@Override
	public final void dispose() {
		// Releases only the engine reference. advance and draw dereference game, so neither may
		// run after this.
		game = null;
	}

	@Override
	public final void pause() {}

	/**
	 * Takes at most one queued event per frame: the oldest is removed under lock and handled
	 * outside it. Only events with max streams 10 are acted on, and the meaning of the stream
	 * limit depends on the current state.
	 */
	@Override
	protected final void onEnter() {
		synchronized (lock) {
			currentEvent = null;
			if (events.size() > 0) {
				currentEvent = (ChannelConfig)events.get(0);
				events.remove(0);
			}
		}
		if (currentEvent != null) {
			switch (currentEvent.getMaxStreams()) {
			case 10:
				switch (previousIndex) {
				// While a dialog is open, only 7000000 matters, and it ends the 10006 wait.
				case 10006:
					switch (currentEvent.getStreamLimit()) {
					case 7000000: dialogOpen = false; break;
					}
					break;

				// The debug popup states accept only a plain confirm.
				case 900000:
				case 900001:
				case 900002:
				case 900003:
				case 900004:
					switch (currentEvent.getStreamLimit()) {
					case 7000002: messageReceived = true; break;
					}
					break;

				default:
					switch (currentEvent.getStreamLimit()) {
					// 7000002 is a plain confirm, 7000003 and 7000004 are confirms with choice 0
					// or 1, and 7000006 releases the 10001 wait. Other values are ignored.
					case 7000002: messageReceived = true; break;
					case 7000003: choiceIndex = 0; messageReceived = true; break;
					case 7000004: choiceIndex = 1; messageReceived = true; break;
					case 7000006: waiting = false; break;
					}
					break;
				}
				break;
			}
		}
	}
}
