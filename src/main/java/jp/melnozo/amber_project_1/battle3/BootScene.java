/*
 * Runs the start-up sequence as a step machine held in previousIndex. Each advance call first
 * takes at most one input event through onEnter, then performs or waits on the current step. The
 * steps go in order: wait for the renderer's scale, check the storage permission and show its
 * dialog, write first-run defaults, reload option data, then play the title music and switch the
 * input handler's mode. The two boolean fields are set when a dialog opens and cleared by onEnter
 * when the matching dialog-response event arrives, which is what lets the waiting steps move on.
 */
package jp.melnozo.amber_project_1.battle3;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Preferences;
import jp.melnozo.engine.Scene;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.amber_project_1.MainActivity;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.graphics.GameRenderer;
import jp.melnozo.graphics.GameView;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * 起動シーンクラス。
 * 
 */
public final class BootScene extends Scene {
	/**
	 * 権限確認ダイアログ表示フラグ。
	 */
	private boolean permissionPending;

	/**
	 * オプション反映失敗表示フラグ。
	 */
	private boolean optionErrorShown;

	/**
	 * Constructor.
	 * 
	 * @param e Engine
	 */
	public BootScene(final GameEngine e) {
		super(e);
	}

	/**
	 * Restarts the scene at step 1, the first step advance handles, so every later step runs again
	 * in order.
	 */
	@Override
	public void update() {
		previousIndex = 1;
	}

	@Override
	public void advance(final float sec) {
		GameRenderer renderer;
		float scale;
		int width;
		int height;
		MainActivity activity;
		Preferences prefs;

		// 入力受付
		onEnter();
		
		// Steps 1, 2, 100, 101 and 102 set the next previousIndex themselves. Steps 3 and 200 move
		// only after onEnter clears their flag, and step 103 keeps its index.
		switch (previousIndex) {
		case 1: // 表示倍率待ち
			renderer = (GameRenderer) this.game.getRenderer();
			// Until the renderer reports a scale, this step does nothing and is retried on the
			// next frame. The overlay layout and the input speed both take that scale.
			if (renderer.hasScale()) {
				// スケーリング確定
				scale = renderer.getScale();
				width = renderer.getWidth();
				height = ((GameView) this.game.getGlView()).getScreenHeight();
				
				((GameScreen) this.game.getOverlay()).configure(scale, width, height);
				((BattleFlow) this.game.getInput()).setSpeed(scale);
				previousIndex = 2;
			}
			break;

		case 2: // 権限確認中
			activity = (MainActivity) this.game.getActivity();
			if (ContextCompat.checkSelfPermission(
					activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {
				// 権限がない
				ActivityCompat.shouldShowRequestPermissionRationale(
						activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Set before the dialog opens so step 3 has something to wait on. onEnter clears
				// it when a dialog response with stream limit 7500000 arrives during step 3.
				this.permissionPending = true;
				this.previousIndex = 3;
				activity.showPurchaseDialog();
			} else {
				previousIndex = 100; // 権限あり
			}
			break;

		case 3: // 権限確認ダイアログ未回答
			if (!this.permissionPending) {
				this.previousIndex = 100;
			}
			break;

		case 100: // 設定初期化
			prefs = this.game.getPrefs();
			// A dataVersion of 0, which is also the default when the key is absent, marks a first
			// run. The database and default settings are written and dataVersion becomes 1, so
			// later launches fall to the default branch and keep the stored settings.
			switch (prefs.getIntValue("dataVersion", 0))
			{
			case 0:
				// 初期データ登録
				((GameDataStore) this.game.getPlayTimerHost()).createDatabase();
				prefs.setBoolean("configBgmMute", false);
				prefs.setFloat("configBgmVolume", 1.0f);
				prefs.setBoolean("configSeMute", false);
				prefs.setFloat("configSeVolume", 1.0f);
				prefs.setBoolean("configBattleEffect", true);
				prefs.setInt("configBattleWait", 3);
				prefs.setInt("optionState", 0);
				prefs.setInt("dataVersion", 1);
				break;
			default:
				break;
			}
			this.previousIndex = 101;
			break;

		case 101: // オプション反映
			jp.melnozo.amber_project_1.SceneManager.clear();
			jp.melnozo.amber_project_1.SceneManager.load((GameDataStore) this.game.getPlayTimerHost());
			((GameScreen) this.game.getOverlay()).refreshLayers();
			((SceneManager) this.game.getSceneManager()).init();
			jp.melnozo.amber_project_1.SceneManager.apply(this.game.getSoundEffectPlayer());
			
			previousIndex = 102;
			break;

		case 102: // 反映待機
			// While the count is 0 this step waits. Once it is positive, an optionState of 1
			// without the full version shows the error dialog and parks at step 200; otherwise
			// boot goes on to step 103.
			if (jp.melnozo.amber_project_1.SceneManager.count() > 0) {
				if ((this.game.getPrefs().getIntValue("optionState", 0) == 1) &&
						(!jp.melnozo.amber_project_1.SceneManager.isFullVersion())) {
					// オプション反映に失敗した場合
					this.optionErrorShown = true;
					// currentIndex holds the step to resume once the error dialog is answered.
					// Step 200 hands over to it through commitIndex.
					this.currentIndex = 103;
					this.previousIndex = 200;
					((GameScreen) this.game.getOverlay()).openAltDialog(1, 201,
							ResourceHelper.getString(R.string.option_applied_error_title),
							ResourceHelper.formatStringInt(R.string.option_applied_error_memo,
									jp.melnozo.amber_project_1.SceneManager.count()),
							true); // エラーメッセージ
					break;
				}
				previousIndex = 103;
			}
			break;

		case 103: // 起動完了
			((SceneManager) this.game.getSceneManager()).initPickups();
			this.game.getBgmPlayer().play(jp.melnozo.amber_project_1.SceneManager.BGM_TITLE, jp.melnozo.amber_project_1.SceneManager.BGM_TITLE);
			((BattleFlow) this.game.getInput()).setMode(2);
			break;

		case 200: // オプション失敗通知表示
			if (!this.optionErrorShown) {
				// 表示確認
				this.commitIndex();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void draw(final GL10 gl) {
		//処理なし
	}

	@Override
	public void dispose() {
		this.game = null;
	}

	@Override
	public void pause() {
		// 処理なし
	}
	
	/**
	 * Takes at most one queued event per call, removing it under lock so the list is not read
	 * while it changes. Only dialog responses (type 10) are acted on, and only while step 3 or 200
	 * is waiting.
	 */
	@Override
	protected void onEnter() {
		// 入力イベントを1件取り出す
		synchronized (this.lock) {
			this.currentEvent = null;
			if (this.events.size() > 0) {
				this.currentEvent = this.events.get(0);
				this.events.remove(0);
			}
		}
		if (this.currentEvent != null) {
			// 入力あり
			switch (this.currentEvent.getMaxStreams()) {
			case 10: // ダイアログ応答
				switch (this.previousIndex) {
				case 3: // 権限確認ダイアログ未回答
					if (this.currentEvent.getStreamLimit() == 7500000) {
						this.permissionPending = false;
					}
					break;

				case 200: // オプション失敗通知表示
					if (this.currentEvent.getStreamLimit() == 7000000) {
						this.optionErrorShown = false;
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
