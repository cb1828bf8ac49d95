/*
 * Shows a return-home message and then either hands over to the ending event script or saves and
 * returns to the guild town. update chooses the message for entry id 1000 or 1001 by whether flag
 * 96 is set and resets the state to 0, so it must run before advance. advance then moves through
 * states 0, 1 and 2, waits in 100 after opening the status display, and reacts in state 3. When
 * counter 55 is not 1 it waits again before state 4, while onEnter flips confirmed and busy from
 * dialog results.
 */
package jp.melnozo.amber_project_1.battle3;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Scene;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics2.ResourceHelper;

public final class HomeReturnPhase extends Scene {
    /**
     * busy parks state 100 until onEnter sees stream limit 7000006 there.
     */
    private boolean busy;
    /**
     * Set by stream limit 7000002 while in state 3 and read in that same state.
     */
    private boolean confirmed;
    /**
     * Chosen in update and shown in state 1.
     */
    private String message;

    /**
     * index is 1000 or 1001 when built by BattleFlow for modes 50 and 51.
     */
    public HomeReturnPhase(final GameEngine game, final float speed,
                           final int index) {
        super(game, speed, index);
    }

    @Override
    public final void dispose() {
        super.game = null;
    }

    @Override
    public final void update() {
        // BattleFlow.setMode calls update right after construction, so message is set before the
        // first advance.
        GameState score = ((SceneManager) super.game.getSceneManager())
                .getScore();

        switch (super.previousIndex) {
        case 1000:
            if (score.isFlagSet(96)) {
                message = ResourceHelper
                        .getString(R.string.return_home_blessed);
            } else {
                message = ResourceHelper.getString(R.string.return_home);
            }
            break;
        case 1001:
            if (score.isFlagSet(96)) {
                message = ResourceHelper
                        .getString(R.string.destruction_home_blessed);
            } else {
                message = ResourceHelper.getString(R.string.destruction_home);
            }
            break;
        default:
            break;
        }

        // Both entry ids lead to state 0 here, where advance begins.
        super.previousIndex = 0;
    }

    @Override
    public final void advance(final float delta) {
        onEnter();

        SceneManager sm = (SceneManager) super.game.getSceneManager();

        sm.getStageLayer().applyScale(delta);

        switch (super.previousIndex) {
        case 0:
            sm.getStageLayer().clearModifiers();
            // Counter 99 is reset to 0, which EncounterPhase reads to decide whether its map
            // pauses in state 1000.
            sm.getScore().setCounter(99, 0);
            super.previousIndex = 1;
            break;
        case 1: {
            GameScreen screen = (GameScreen) super.game.getOverlay();
            // The whole message is shown at once with its cursor, then the panel itself.
            screen.showNotifyLine(message, 0);
            screen.refreshNotifyPanel();
            screen.showNotifyPanel();
            super.previousIndex = 2;
            break;
        }
        case 2: {
            GameScreen screen = (GameScreen) super.game.getOverlay();
            confirmed = false;
            busy = true;
            // State 3 is queued in currentIndex while state 100 waits for busy to be cleared.
            super.currentIndex = 3;
            super.previousIndex = 100;
            screen.checkAndShowStatus();
            break;
        }
        case 3: {
            GameScreen screen = (GameScreen) super.game.getOverlay();
            if (screen.isReady(delta)) {
                screen.refreshNotifyPanel();
            }
            if (confirmed) {
                // Counter 55 equal to 1 ends in the event_end script through mode 30, which builds
                // ScriptRunner with argument 1; any other value closes the talk box and continues
                // to state 4.
                if (sm.getScore().getCounter(55) == 1) {
                    GameState s = sm.getScore();
                    // 祝福解除
                    s.setCounter(96, 0);

                    // セーブ
                    ((GameDataStore) super.game.getPlayTimerHost())
                            .saveStage(s, sm.getStageLayer());

                    sm.getItems().loadAndSelect("event/event_end.txt");
                    ((BattleFlow) super.game.getInput()).setMode(30);
                } else {
                    super.game.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

                    // Parks in state 100 again with step 4 queued, waiting for the talk box to close
                    // and clear busy.
                    busy = true;
                    super.currentIndex = 4;
                    super.previousIndex = 100;

                    screen.scaleOut();
                }
            }
            break;
        }
        case 4: {
            GameState s = sm.getScore();
            // Value slot 100 is set to 1 before saving, and mode 11 builds TownScene with id
            // 10001.
            s.setValue(100, 1);
            // 祝福解除
            s.setCounter(96, 0);

            // セーブ
            ((GameDataStore) super.game.getPlayTimerHost()).saveStage(s,
                    sm.getStageLayer());

            ((GameScreen) super.game.getOverlay()).setMessage(
                    ResourceHelper.getString(R.string.area_name_guild));

            super.game.getBgmPlayer().play(jp.melnozo.amber_project_1.SceneManager.BGM_GUILD,
                    jp.melnozo.amber_project_1.SceneManager.BGM_GUILD);
            ((BattleFlow) super.game.getInput()).setMode(11);
            break;
        }
        case 100:
            if (!busy) {
                super.commitIndex();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void draw(final GL10 gl) {
        TextureManager g = super.game.getRenderState();
        SceneManager sm = (SceneManager) super.game.getSceneManager();

        // Only pickups, gauge and HUD are drawn, with no map or stage layer.
        sm.getPickups().draw(gl, g);
        sm.getGauge().draw(gl, g);
        sm.getHud().draw(gl, g);
    }

    @Override
    protected final void onEnter() {
        // Takes the oldest queued event under super.lock; only kind-10 events have any effect
        // here.
        synchronized (super.lock) {
            super.currentEvent = null;

            if (super.events.size() > 0) {
                super.currentEvent = super.events.get(0);
                super.events.remove(0);
            }
        }

        if (super.currentEvent != null) {
            switch (super.currentEvent.getMaxStreams()) {
            case 10:
                switch (super.previousIndex) {
                case 3:
                    if (super.currentEvent.getStreamLimit() == 7000002) {
                        confirmed = true;
                    }
                    break;
                case 100:
                    if (super.currentEvent.getStreamLimit() == 7000006) {
                        busy = false;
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
