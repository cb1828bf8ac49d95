/*
 * Creates, holds and frees the game's scene objects and their textures. init builds the core set
 * and loads its textures into the engine's TextureManager. The map screen, battle controller and
 * title screen are made separately by initHud, initMessage and initPickups. update and pauseTimers
 * keep play time in GameDataStore, driven by GameEngine.pause and resume. dispose frees whatever
 * exists and drops the engine reference, so only getters may follow it.
 */
package jp.melnozo.engine;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle.BattleController;
import jp.melnozo.amber_project_1.battle.EffectManager;
import jp.melnozo.amber_project_1.battle2.EnemyManager;
import jp.melnozo.amber_project_1.battle2.SpriteManager;
import jp.melnozo.amber_project_1.corner.MapScreen;
import jp.melnozo.amber_project_1.title.BottomBar;
import jp.melnozo.amber_project_1.title.FadeOverlay;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.amber_project_1.title.MainMenu;
import jp.melnozo.amber_project_1.title.Overlay;
import jp.melnozo.amber_project_1.title.StageGenerator;
import jp.melnozo.amber_project_1.title.TitleScreen;
import jp.melnozo.graphics.GameRenderer;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics2.BitmapCache;
import jp.melnozo.script.EventScript;
import jp.melnozo.script.RenderBatch;
import jp.melnozo.script.SpriteMap;

/**
 * ゲーム内オブジェクトを生成・管理するクラスです。
 */
public class SceneManager {
  private GameEngine engine;
  private BitmapCache textures;

  /**
   * Field names do not match their types or getters; each getter returns the field named in its
   * body, for example getBackdrop returns playerSprites.
   */
  private StageGenerator playerSprites;
  private FadeOverlay stageBackground;
  private MainMenu effects;
  private EventScript stageLayer;
  private SpriteMap backdrop;
  private RenderBatch overlay;
  private EffectManager hud;
  private SpriteManager enemies;
  /**
   * GameState whose start time update uses for play-time accounting.
   */
  private GameState frameTimer;
  private BottomBar bullets;
  private Overlay items;

  /**
   * These four are not created by init; the init methods in section (4) make them, and gauge is
   * made in init.
   */
  private MapScreen score;
  private BattleController message;
  private EnemyManager gauge;
  private TitleScreen pickups;

  public SceneManager(GameEngine engine) {
    this.engine = engine;
  }

  //=========================================
  // (1) ゲームシーン生成
  //=========================================
  public void init() {
    TextureManager tm = engine.getRenderState();

    textures = new BitmapCache();
    // The cache is initialized before anything else in the scene is built.
    textures.initCache();

    playerSprites = new StageGenerator();
    stageBackground = new FadeOverlay();
    effects = new MainMenu();
    stageLayer = new EventScript();
    backdrop = new SpriteMap();
    overlay = new RenderBatch();
    hud = new EffectManager();
    enemies = new SpriteManager();
    gauge = new EnemyManager();
    frameTimer = new GameState();
    bullets = new BottomBar();
    items = new Overlay();

    stageBackground.createQuads();
    effects.load(tm);

    // The damage atlas is loaded here; dispose unloads it only while hud is non-null, so hud must
    // stay set as long as the atlas is loaded.
    tm.loadResource(R.drawable.atlas_damage);

    enemies.initBuffer(tm);
    bullets.load(tm);
  }

  //=========================================
  // (2) プレイ時間の記録・タイマー再開
  //=========================================
  public void update() {
    // Counts time only once the GameState is initialized; a start time of 10000 and a current time
    // of 70000 add 60000 ms.
    if (frameTimer != null && frameTimer.isInitialized()) {
      long duration = System.currentTimeMillis() - frameTimer.getStartTime();
      GameDataStore data = (GameDataStore)engine.getPlayTimerHost();

      data.addPlaytime(duration);
    }
  }

  public void pauseTimers() {
    // Runs on resume, after update recorded the time at pause.
    if (frameTimer != null && frameTimer.isInitialized()) {
      frameTimer.resetTimer();
    }
  }

  //=========================================
  // (3) ゲームシーン破棄
  //=========================================
  public void dispose() {
    // Each step runs only when its field is non-null, so dispose handles whatever subset of the
    // init methods has run.
    TextureManager tm = engine.getRenderState();

    if (stageBackground != null) {
      stageBackground.release();
      stageBackground = null;
    }

    if (effects != null) {
      effects.dispose(tm);
      effects = null;
    }

    if (stageLayer != null) {
      stageLayer.clear();
      stageLayer = null;
    }

    if (backdrop != null) {
      backdrop.dispose(tm);
      backdrop = null;
    }

    if (overlay != null) {
      overlay.dispose(tm);
    }

    if (hud != null) {
      // Pairs with the loadResource call in init.
      tm.unloadResource(R.drawable.atlas_damage);
      hud = null;
    }

    if (enemies != null) {
      enemies.releaseBuffer(tm);
      enemies = null;
    }

    if (bullets != null) {
      bullets.unload(tm);
      bullets = null;
    }

    if (items != null) {
      items.unload(tm);
      items = null;
    }

    if (score != null) {
      score.release(tm);
    }

    if (message != null) {
      message.disposeRenderers(tm);
    }

    if (gauge != null) {
      gauge.releaseBuffer(tm);
    }

    if (pickups != null) {
      pickups.unload(tm);
      pickups = null;
    }

    if (textures != null) {
      textures.clear();
      textures = null;
    }

    // After this, every method that reads engine throws NullPointerException.
    engine = null;
  }

  public BitmapCache getTextures() {
    return textures;
  }

  public StageGenerator getBackdrop() {
    return playerSprites;
  }

  /**
   * Returns the FadeOverlay held in stageBackground.
   */
  public FadeOverlay getEnemies() {
    return stageBackground;
  }

  public MainMenu getHud() {
    return effects;
  }

  public RenderBatch getOverlay() {
    return overlay;
  }

  public EffectManager getMessage() {
    return hud;
  }

  /**
   * Returns the SpriteManager held in enemies.
   */
  public SpriteManager getStageLayer() {
    return enemies;
  }

  public SpriteMap getBullets() {
    return backdrop;
  }

  /**
   * Returns the EventScript held in stageLayer.
   */
  public EventScript getItems() {
    return stageLayer;
  }

  /**
   * Returns the GameState held in frameTimer.
   */
  public GameState getScore() {
    return frameTimer;
  }

  public BottomBar getGauge() {
    return bullets;
  }

  public Overlay getPickups() {
    return items;
  }

  /**
   * Returns the MapScreen held in score, which is null until initHud.
   */
  public MapScreen getEffects() {
    return score;
  }

  public BattleController getStageBackground() {
    return message;
  }

  /**
   * Returns the EnemyManager held in gauge.
   */
  public EnemyManager getPlayerSprites() {
    return gauge;
  }

  public TitleScreen getLayerPickups() {
    return pickups;
  }

  //=========================================
  // (4) 個別オブジェクトの生成・破棄
  //=========================================
  public void initPickups() {
    TextureManager tm = engine.getRenderState();

    pickups = new TitleScreen();
    pickups.load(tm);
  }

  public void disposePickups() {
    TextureManager tm = engine.getRenderState();

    // There is no null check, so disposePickups must follow initPickups or it throws
    // NullPointerException.
    pickups.unload(tm);
    pickups = null;
  }

  public void initMessage() {
    TextureManager tm = engine.getRenderState();

    // An earlier controller's renderers are disposed before it is replaced, so initMessage can be
    // called repeatedly.
    if (message != null) {
      message.disposeRenderers(tm);
      message = null;
    }

    message = new BattleController();
  }

  public void disposeMessage() {
    TextureManager tm = engine.getRenderState();

    if (message != null) {
      message.disposeRenderers(tm);
      message = null;
    }

    if (gauge != null) {
      // Also releases the EnemyManager's enemies, but the EnemyManager itself is kept.
      gauge.releaseEnemies(tm);
    }
  }

  public void initHud() {
    TextureManager tm = engine.getRenderState();
    float scale = ((GameRenderer)engine.getRenderer()).getScale();

    if (score != null) {
      score.release(tm);
      score = null;
    }

    score = new MapScreen();
    // The size is 480x720 times the render scale, truncated to int; a scale of 1.5 gives 720x1080.
    score.resize((int)(480 * scale), (int)(720 * scale), scale);
  }

  public void disposeHud() {
    TextureManager tm = engine.getRenderState();

    if (score != null) {
      score.release(tm);
      score = null;
    }
  }
}
