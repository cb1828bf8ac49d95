/*
 * Keeps one active scene in the inherited scene field and swaps it on request. update always
 * restarts from BootScene with index 1. setMode disposes whatever scene is current, stores the
 * mode number in index, builds the scene mapped to that number with the stored speed and a fixed
 * id, and calls update on it. Other scenes reach this object through game.getInput() and call
 * setMode to move on; for example, mode 0x28 (40) builds BattleController with id 40000.
 */
package jp.melnozo.amber_project_1.battle3;

import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.SceneManager2;

/**
 * 各シーンを番号で管理し、{@link #setMode(int)} によって遷移先のシーンを切り替えるクラス。
 */
public final class BattleFlow extends SceneManager2 {
    /** 生成する各シーンに渡す速度係数。 */
    private float speed;

    /**
     * {@link BattleFlow} のインスタンスを生成する。
     *
     * @param game ゲームエンジンインスタンス
     */
    public BattleFlow(final GameEngine game) {
        super(game);
    }

    /**
     * ブートシーンからゲームを開始する。
     * 既存のシーンを破棄し、{@link BootScene} を新規作成して更新する。
     */
    @Override
    public final void update() {
        super.index = 1;

        // EncounterPhase and HomeReturnPhase dispose by nulling their game reference, so a
        // replaced scene is cut off before the new one is built.
        if (super.scene != null) {
            super.scene.dispose();
            super.scene = null;
        }

        super.scene = new BootScene(super.game);
        super.scene.update();
    }

    /**
     * 生成するシーンに渡す速度係数を設定する。
     *
     * @param v 速度係数
     */
    public final void setSpeed(final float v) {
        // Read only when setMode constructs a scene, so a new value reaches the next scene built,
        // not the current one.
        speed = v;
    }

    /**
     * 指定番号に対応するシーンに切り替える。
     *
     * <p>現在のシーンを破棄して新しいシーンを生成・更新する。
     * シーン番号と生成されるシーンは以下の通り:
     * <ul>
     *   <li>2: {@link FieldScene}</li>
     *   <li>10, 11: {@link TownScene}</li>
     *   <li>20-23: {@link EncounterPhase}</li>
     *   <li>30, 31: {@link ScriptRunner}</li>
     *   <li>40, 41: {@link BattleController}</li>
     *   <li>50, 51: {@link HomeReturnPhase}</li>
     * </ul>
     *
     * @param v 遷移先のシーン番号
     */
    public final void setMode(final int v) {
        if (super.scene != null) {
            super.scene.dispose();
            super.scene = null;
        }

        // index is updated before construction, so it reflects the requested mode even when no
        // case below matches.
        super.index = v;

        switch (super.index) {
        case 2:
            super.scene = new FieldScene(super.game, speed, -1);
            break;
        case 10:
            super.scene = new TownScene(super.game, speed, 10000);
            break;
        case 11:
            super.scene = new TownScene(super.game, speed, 10001);
            break;
        case 20:
            super.scene = new EncounterPhase(super.game, speed, 30000);
            break;
        case 21:
            super.scene = new EncounterPhase(super.game, speed, 30001);
            break;
        case 22:
            super.scene = new EncounterPhase(super.game, speed, 30002);
            break;
        case 23:
            super.scene = new EncounterPhase(super.game, speed, 30003);
            break;
        case 30:
            // Mode 30 passes 1 and mode 31 passes 0; EncounterPhase and HomeReturnPhase call mode
            // 30 (0x1e) after loading an event script.
            super.scene = new ScriptRunner(super.game, speed, 1);
            break;
        case 31:
            super.scene = new ScriptRunner(super.game, speed, 0);
            break;
        case 40:
            super.scene = new BattleController(super.game, speed, 40000);
            break;
        case 41:
            super.scene = new BattleController(super.game, speed, 40001);
            break;
        case 50:
            super.scene = new HomeReturnPhase(super.game, speed, 1000);
            break;
        case 51:
            super.scene = new HomeReturnPhase(super.game, speed, 1001);
            break;
        default:
            break;
        }

        // Each new scene gets update once here; HomeReturnPhase relies on this to pick its message
        // before its first advance.
        super.scene.update();
    }
}
