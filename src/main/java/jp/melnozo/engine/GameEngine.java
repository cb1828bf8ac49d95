/*
 * Builds and owns the game's subsystems and passes Activity lifecycle events on to them. The
 * constructor sets up ResourceHelper first, then creates the renderer and a GL view that draws
 * only on request, reads audio settings from preferences, creates the scene objects, and starts
 * the FrameTimer last. That thread then drives rendering through getGlView. pause and resume fan
 * out to the timer, music, sound effects and play-time tracking. destroy stops the timer thread
 * before tearing down the view and scenes.
 */
package jp.melnozo.engine;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.battle3.BattleFlow;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.graphics.GameRenderer;
import jp.melnozo.graphics.GameView;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics2.ResourceHelper;

public class GameEngine {
  // コンテキスト系
  private Context activity
      , appContext;

  // ユーティリティ系
  private FrameTimer frameTimer;
  private Preferences prefs;
  private ToastHelper helper;
  private BgmPlayer bgmPlayer;
  private SoundEffectPlayer soundEffectPlayer;

  private GameScreen ads;
  private SceneManager sceneManager;

  private GameDataStore playTimer;
  private SceneManager2 input;

  // グラフィックス系
  private TextureManager renderState;
  private GameView glView;
  private GameRenderer renderer;

  public GameEngine(Context activity) {
    // アクティビティ参照を保持し、
    // アプリケーションコンテキストでリソースヘルパーを初期化する
    this.activity = activity;
    // activity keeps the constructor argument for getActivity, and appContext goes to every
    // long-lived helper.
    this.appContext = activity.getApplicationContext();
    // Must run before the audio players are used, since they fetch assets through
    // ResourceHelper.getAssets.
    ResourceHelper.init(appContext);

    // レンダラーを生成
    renderer = new GameRenderer(this);

    // ゲームビューを生成
    glView = new GameView(appContext, this);
    glView.setRenderer(renderer);
    // With RENDERMODE_WHEN_DIRTY, frames are drawn only when FrameTimer calls requestRender.
    glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    // テクスチャマネージャを生成
    renderState = new TextureManager();

    // SharedPreferencesラッパーを生成
    prefs = new Preferences(appContext);

    // トーストヘルパを生成
    helper = new ToastHelper(appContext);

    // BGMプレーヤーを生成
    boolean mute = prefs.getBoolean("configBgmMute", false);
    // When nothing is stored yet, music starts unmuted at full volume; the sound effect settings
    // below use the same defaults.
    float volume = prefs.getFloat("configBgmVolume", 1.0f);
    bgmPlayer = new BgmPlayer(appContext, mute, volume);

    // 効果音プレーヤーを生成
    mute = prefs.getBoolean("configSeMute", false);
    volume = prefs.getFloat("configSeVolume", 1.0f);
    soundEffectPlayer = new SoundEffectPlayer(appContext, 20, mute, volume);

    // ゲームシーンを生成
    input = new BattleFlow(this);

    // 広告マネージャを生成
    ads = new GameScreen(this, appContext, glView);

    // ゲームデータストアを生成
    playTimer = new GameDataStore(appContext);

    // シーンマネージャを生成
    sceneManager = new SceneManager(this);

    // フレームタイマを生成
    frameTimer = new FrameTimer(this, /*targetFps*/30);

    // フレームタイマを開始
    frameTimer.start();
  }

  /**
   * アクティビティオブジェクトを取得します.
   */
  public Activity getActivity() {
    // Throws ClassCastException if the engine was built with a Context that is not an Activity.
    return (Activity)activity;
  }

  /**
   * グラフィックビューを取得します.
   */
  public GLSurfaceView getGlView() {
    return glView;
  }

  /**
   * グラフィックレンダラを取得します.
   */
  public GLSurfaceView.Renderer getRenderer() {
    return renderer;
  }

  /**
   * フレームタイマを取得します.
   */
  public FrameTimer getFrameTimer() {
    return frameTimer;
  }

  /**
   * テクスチャマネージャを取得します.
   */
  public TextureManager getRenderState() {
    return renderState;
  }

  /**
   * SharedPreferencesラッパーを取得します.
   */
  public Preferences getPrefs() {
    return prefs;
  }

  /**
   * トーストヘルパを取得します.
   */
  public ToastHelper getHelper() {
    return helper;
  }

  /**
   * BGMプレーヤーを取得します.
   */
  public BgmPlayer getBgmPlayer() {
    return bgmPlayer;
  }

  /**
   * 効果音プレーヤーを取得します.
   */
  public SoundEffectPlayer getSoundEffectPlayer() {
    return soundEffectPlayer;
  }

  /**
   * 広告マネージャを取得します.
   */
  public com.google.android.gms.ads.internal.overlay.m getOverlay() {
    return ads;
  }

  /**
   * シーンマネージャを取得します.
   */
  public SceneManager getSceneManager() {
    return sceneManager;
  }

  /**
   * ゲームデータストアを取得します.
   */
  public com.google.android.gms.ads.internal.overlay.m getPlayTimerHost() {
    // Returns the GameDataStore; SceneManager.update casts it back to add play time.
    return playTimer;
  }

  /**
   * ゲームシーンを取得します.
   */
  public SceneManager2 getInput() {
    return input;
  }

  /**
   * 広告レイアウト親ゾーンを取得します.
   */
  public RelativeLayout getAdLayout() {
    return ads.getRootLayout();
  }

  /**
   * レンダリングスケールを取得します.
   */
  public float getRenderScale() {
    return renderer.getScale();
  }

  /**
   * フレームタイマー、BGMプレーヤー、
   * 効果音プレーヤー、ゲームシーンを休止して、
   * プレイ時間を記録します.
   */
  public void pause() {
    // Stops render requests, releases the music slots while keeping their paths, releases the
    // SoundPool, pauses the scene, then adds elapsed play time.
    frameTimer.pauseLoop();
    bgmPlayer.pausePlayback();
    soundEffectPlayer.release();
    input.pause();
    sceneManager.update();
  }

  /**
   * フレームタイマー、BGMプレーヤー、
   * 効果音プレーヤー、タイマーを再開させます.
   */
  public void resume() {
    // Music restarts from its intro if paths were kept, the SoundPool is rebuilt and its sounds
    // reloaded, and the GameState timer is reset.
    frameTimer.resumeLoop();
    bgmPlayer.resumePlayback();
    soundEffectPlayer.reloadAll();
    sceneManager.pauseTimers();
  }

  /**
   * 各コンポーネントを解放します.
   * この後、エンジンの初期化をやり直すには、
   * このクラスのコンストラクタを呼ぶ必要があります.
   */
  public void destroy() {
    frameTimer.stopLoop();

    try {
      // Waiting for run to exit ensures no requestRender reaches the view after it is detached and
      // nulled below.
      frameTimer.join();
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }

    frameTimer.release();
    frameTimer = null;

    // The view is paused before it is detached.
    glView.onPause();
    glView.detach();
    glView = null;

    renderer.detach();
    renderer = null;

    input.dispose();
    input = null;

    ads.release();
    ads = null;

    playTimer.release();
    playTimer = null;

    sceneManager.dispose();
    sceneManager = null;
  }
}
