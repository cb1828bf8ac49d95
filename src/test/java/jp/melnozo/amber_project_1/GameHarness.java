/*
 * Runs MainActivity under Robolectric as one loop on the test thread. The constructor builds the
 * activity, stops the GLSurfaceView's own thread and takes its event queue, so queued GL events,
 * renderer frames and main-looper tasks run in a single fixed order. run, await and until build
 * every wait on that loop and end on scene state read by reflection: Scene's private
 * "previousIndex" and "events". The game moves (newGameInGuild, enterDungeon, step, fight) combine
 * these waits with touches at fixed points of the 480×720 surface. find, field, invoke and
 * invokeDeclared reach views and private members, turning any reflective failure into an
 * AssertionError at the call.
 */
package jp.melnozo.amber_project_1;

import android.Manifest;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.StandInGL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.shared.util.SdkUtils;

import jp.melnozo.amber_project_1.battle2.Actor;
import jp.melnozo.amber_project_1.battle2.SpriteManager;
import jp.melnozo.amber_project_1.battle3.BattleController;
import jp.melnozo.amber_project_1.battle3.EncounterPhase;
import jp.melnozo.amber_project_1.battle3.HomeReturnPhase;
import jp.melnozo.amber_project_1.battle3.ScriptRunner;
import jp.melnozo.amber_project_1.battle3.TownScene;
import jp.melnozo.amber_project_1.popup.ConfirmPopupView;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.popup.NameEntryPopup;
import jp.melnozo.amber_project_1.popup.PrologueView;
import jp.melnozo.amber_project_1.popup.SaveSlotPopup;
import jp.melnozo.amber_project_1.popup.StatView;
import jp.melnozo.amber_project_1.popup.StatusPopup2;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.Scene;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics.GameRenderer;
import jp.melnozo.graphics.GameView;
import jp.melnozo.overlay.BaseOverlayLayout;
import jp.tjkapp.adfurikunsdk.server.LocalAdServer;

/**
 * Runs the game as a device would: MainActivity under Robolectric, frames drawn into the GL
 * stand-in, touches sent to the game view and the popups. The engine times by the wall clock, so
 * timed steps sleep; every wait ends on the game's state, so a slow machine only takes longer.
 */
final class GameHarness {
    /**
     * Kept so a test can drive the activity's lifecycle further.
     */
    final ActivityController<MainActivity> lifecycle;
    final MainActivity activity;
    private final GL10 gl = StandInGL10.create();
    private final GameRenderer renderer;
    /** The GL thread's event queue: the harness is the GL thread, running the queued events before each frame. */
    private final List<Runnable> glEvents;

    /** The ad service's stand-in, which the banner below the game fetches its config from. */
    static final LocalAdServer AD_SERVER = startAdServer();

    /**
     * A static initializer cannot throw IOException, so a failed start becomes an AssertionError,
     * which fails the class's loading and with it every test.
     */
    private static LocalAdServer startAdServer() {
        try {
            return new LocalAdServer();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    GameHarness() {
        // Set before the activity is built, so anything started during setup already sees this
        // address.
        SdkUtils.setServerUrl(AD_SERVER.url());
        // Every data source is reported as 1000 ms long, so ShadowMediaPlayer can prepare any
        // sound the game asks for; without a provider it rejects unknown sources.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, resume and visible.
        lifecycle = Robolectric.buildActivity(MainActivity.class).setup();
        activity = lifecycle.get();
        renderer = (GameRenderer) activity.controller.getRenderer();
        // The queue must be taken before the surface callbacks below, so nothing the game queues
        // from here on runs on another thread.
        glEvents = takeOverGlThread(activity.controller.getGlView());
        renderer.onSurfaceCreated(gl, null);
        // 480×720 is the size that tapHero and findTarget scan and that every button coordinate
        // refers to.
        renderer.onSurfaceChanged(gl, 480, 720);
        // 60 frames let the title screen settle before the first tap.
        frames(60);
    }

    /** Ends the view's own GL thread, so that its queued events run here, in order with the frames. */
    @SuppressWarnings("unchecked")
    private static List<Runnable> takeOverGlThread(GLSurfaceView view) {
        // mGLThread is private to GLSurfaceView. requestExitAndWait ends it so nothing else drains
        // the queue; the live list is returned, so later queueEvent calls land in it.
        Object glThread = field(GLSurfaceView.class, view, "mGLThread");
        try {
            glThread.getClass().getMethod("requestExitAndWait").invoke(glThread);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return (List<Runnable>) field(glThread.getClass(), glThread, "mEventQueue");
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Events are run before each frame; one added while another runs is taken in the same
            // drain.
            while (!glEvents.isEmpty()) {
                glEvents.remove(0).run();
            }
            renderer.onDrawFrame(gl);
            // After the frame the main looper's due tasks run, so UI work posted by the frame runs
            // before the next one.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Frames for the given wall-clock time and until the scene has taken every queued touch and
     * command, with the UI's animations run to their end.
     */
    void run(long millis) {
        // The do-while draws at least one frame even for 0 ms, and keeps going past the time until
        // every queued touch is taken. run(300) gives about 15 frames.
        long end = System.currentTimeMillis() + millis;
        do {
            // The engine times by the wall clock, so each frame is preceded by a real 20 ms sleep.
            sleep(20);
            frames(1);
            // Moves the looper's clock 100 ms per frame so delayed posts and animations reach
            // their end.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (System.currentTimeMillis() < end || !inputTaken());
    }

    /** How long a wait may last: only a hung game, or one that never gets there, takes this long. */
    private static final long PATIENCE_MILLIS = 180_000;

    /** Repeats the action until the game reaches the state. */
    void until(BooleanSupplier reached, Runnable action) {
        // The state is checked before the action, so an action never runs when the state already
        // holds. The timeout message names the scene, its state and the top popup.
        long end = System.currentTimeMillis() + PATIENCE_MILLIS;
        while (!reached.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not reach the awaited state; it stays in "
                        + scene().getClass().getSimpleName() + " state " + state() + ", popup " + popup(1));
            }
            action.run();
        }
    }

    /** Frames until the game reaches the state. */
    void await(BooleanSupplier reached) {
        until(reached, () -> run(50));
    }

    boolean inputTaken() {
        // An empty private "events" list on Scene means every queued touch and command has been
        // handled.
        return ((List<?>) field(Scene.class, scene(), "events")).isEmpty();
    }

    /** The party stands in the dungeon waiting for a button, every touch taken. */
    boolean idleInDungeon() {
        // State 1 of EncounterPhase is the party standing and waiting for a button.
        return scene() instanceof EncounterPhase && state() == 1 && inputTaken();
    }

    /** The guild waits for a tab or an adventurer. */
    boolean idleInGuild() {
        // State 0 of TownScene is the guild waiting for a tab or an adventurer.
        return scene() instanceof TownScene && state() == 0 && inputTaken();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    Scene scene() {
        return activity.controller.getInput().getScene();
    }

    int state() {
        // Unboxes Scene's private previousIndex; the tests compare it with numbers such as 1, 100,
        // 101 and 1000.
        return (Integer) field(Scene.class, scene(), "previousIndex");
    }

    GameScreen screen() {
        return (GameScreen) activity.controller.getOverlay();
    }

    /** The visibility of one of GameScreen's views. */
    int visibility(String view) {
        return ((View) field(GameScreen.class, screen(), view)).getVisibility();
    }

    /**
     * Layer 1 holds the dialog a tap opened and layer 2 one opened from it; null when the layer is
     * empty.
     */
    BaseOverlayLayout popup(int layer) {
        return screen().getView(layer);
    }

    GameState score() {
        return ((SceneManager) activity.controller.getSceneManager()).getScore();
    }

    GameDataStore store() {
        // The play timer host is cast to GameDataStore, which the tests read saves and units from.
        return (GameDataStore) activity.controller.getPlayTimerHost();
    }

    /** A touch on the game view held for the given time; the layout is 480 units wide. */
    void touch(float x, float y, long holdMillis) {
        // The touch goes to the GameView found in the decor view; DOWN and UP share the down time
        // t, and UP comes holdMillis later.
        View view = find(activity.getWindow().getDecorView(), GameView.class);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Frames run during the hold, so a press held 100 ms is seen as held by the engine.
        run(holdMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        // 300 ms more let the touch's result begin before the caller checks it.
        run(300);
    }

    void tap(float x, float y) {
        touch(x, y, 0);
    }

    /** A tap on the message box: it shows the rest of the text, or answers "next". */
    void tapMessage(float x, float y) {
        // notifyPanel is GameScreen's private message box; the touch coordinates are relative to
        // it.
        View panel = (View) field(GameScreen.class, screen(), "notifyPanel");
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(150);
    }

    /** Taps through the event's messages, closing the pages it opens, until another scene runs. */
    void playEvent(Class<?> eventScene) {
        // The scene is checked first, so it returns at once when the event already ended. An open
        // page in layer 1 is closed with setActive(true); otherwise the message box is tapped.
        until(() -> !eventScene.isInstance(scene()), () -> {
            if (popup(1) != null) {
                popup(1).setActive(true);
                run(150);
            } else {
                tapMessage(10, 10);
            }
        });
    }

    /** Answers yes to a talk's question, then taps the way home's message until the next scene runs. */
    void answerYes() {
        // The YES point is tapped until HomeReturnPhase starts, then any spot of the message box
        // until that phase ends.
        until(() -> scene() instanceof HomeReturnPhase, () -> tapMessage(YES[0], YES[1])); // the music fades out meanwhile
        until(() -> !(scene() instanceof HomeReturnPhase), () -> tapMessage(10, 10));
    }

    /** Title → name → face → roll → save list → the new save, as a new player does it. */
    void newGame(String name) {
        newGame(name, -1);
    }

    /** The same, rerolling until the roll gives the class (-1: any). */
    void newGame(String name, int classId) {
        // The tap at (240,300) on the title opens the name entry in layer 1.
        tap(240, 300);
        NameEntryPopup entry = (NameEntryPopup) popup(1);
        enterName(entry, name);
        entry.onMenuButton(0);
        run(200);
        BaseOverlayLayout faces = popup(1);
        ((AdapterView<?>) find(faces, AdapterView.class)).performItemClick(null, 0, 0);
        // onMenuButton is called through reflection on the face picker, whose type is not cast
        // here.
        invoke(faces, "onMenuButton", 0);
        run(200);
        StatusPopup2 roll = (StatusPopup2) popup(1);
        int[] stats = ((StatView) field(StatusPopup2.class, roll, "statView")).getStats();
        // stats[6] is compared with the wanted class; -1 skips the loop, and 500 bounds the
        // rerolls, after which the roll is accepted whatever class it gives.
        for (int i = 0; i < 500 && classId >= 0 && stats[6] != classId; i++) {
            roll.handleOption(1); // reroll
        }
        // Option 0 accepts the roll and leads to the save list that loadFirstSave expects.
        roll.handleOption(0);
        run(200);
    }

    /** A new game played through the prologue and the opening event, up to the guild. */
    void newGameInGuild(String name) {
        newGameInGuild(name, -1);
    }

    void newGameInGuild(String name, int classId) {
        newGame(name, classId);
        loadFirstSave();
        // The prologue is added behind the blackout, so the wait is on the view existing rather
        // than being visible.
        await(() -> find(activity.getWindow().getDecorView(), PrologueView.class) != null); // behind the blackout
        PrologueView prologue = (PrologueView) find(activity.getWindow().getDecorView(), PrologueView.class);
        // navigate(2) is called four times, for pages 1 to 4; navigate(1) then leaves the
        // prologue.
        for (int page = 1; page < 5; page++) {
            prologue.navigate(2);
            run(100);
        }
        prologue.navigate(1);
        run(300);
        // The opening event is played through before waiting for the guild to stand idle.
        playEvent(ScriptRunner.class);
        await(this::idleInGuild);
    }

    /** The guild's explore tab and its confirmation, into the dungeon. */
    void enterDungeon() {
        // (40,600) is tapTab's point for tab 0, 40 + 80 × 0, here the explore tab; option 0 of the
        // confirmation goes in.
        tap(40, 600);
        ((ConfirmPopupView) popup(1)).onOptionSelected(0);
        arriveInDungeon();
    }

    /** Waits for the dungeon, closes its guide, shown on arrival until the first battle, and waits for the party to stand. */
    void arriveInDungeon() {
        // Either the guide is shown (state 20001 with a popup), or the party stands idle at once
        // when no guide appears.
        await(() -> scene() instanceof EncounterPhase && state() == 20001 && popup(1) != null || idleInDungeon());
        if (popup(1) != null) {
            popup(1).setActive(true);
        }
        await(this::idleInDungeon);
    }

    /**
     * One press of a dungeon button (FORWARD, LEFT, RIGHT or EXAMINE) once the party stands idle;
     * it returns when the party stands again, or when the step started an event or a battle.
     */
    void step(float[] button) {
        // Waiting for idle first keeps presses from queueing while the party still moves.
        await(this::idleInDungeon);
        touch(button[0], button[1], 100);
        // It returns as soon as the scene leaves EncounterPhase, so the caller must handle the
        // event or battle that step started.
        await(() -> !(scene() instanceof EncounterPhase) || idleInDungeon());
    }

    /**
     * Dungeon buttons in the 480×720 layout; the battle commands below share some of the same
     * points, and fight uses FORWARD's point as the battle's attack.
     */
    static final float[] FORWARD = { 156, 500 };
    static final float[] LEFT = { 60, 540 };
    static final float[] RIGHT = { 252, 540 };
    static final float[] EXAMINE = { 388, 496 };
    static final float[] TURN_BACK = { 156, 586 };
    /** The dungeon's item command. */
    static final float[] ITEM = { 388, 590 };
    /** The battle's row change, one of its two commands for oneself. */
    static final float[] CHANGE_ROW = { 156, 586 };
    /** The battle's item command. */
    static final float[] BATTLE_ITEM = { 60, 542 };
    /** The battle's skill command. */
    static final float[] SKILL = { 252, 542 };
    /** The battle's escape command. */
    static final float[] ESCAPE = { 388, 590 };
    /** The message box's yes button. */
    static final float[] YES = { 163, 167 };

    /** Taps the hero's sprite, in the guild or the dungeon, which opens the hero's details. */
    void tapHero() {
        // Scans the surface in 8-unit cells, rows top to bottom, and touches the first cell the
        // stage layer hits, at its middle: a hit at (96,400) is touched at (100,404).
        SpriteManager party = ((SceneManager) activity.controller.getSceneManager()).getStageLayer();
        for (int y = 0; y < 720; y += 8) {
            for (int x = 0; x < 480; x += 8) {
                if (party.hitTest(x, y)) {
                    // The selection is cleared before the touch, so the touch opens the detail
                    // rather than acting on an earlier pick.
                    party.clearSelection();
                    touch(x + 4, y + 4, 100);
                    run(500);
                    return;
                }
            }
        }
        throw new AssertionError("the hero is not drawn");
    }

    /**
     * Waits for the battle, closes the first battle's guide and decides the fight for the party:
     * the hero can take every blow, and each monster has one hit point left. It returns when the
     * party may choose its first command.
     */
    void awaitBattleForTheParty() {
        // Waits for either the first battle's guide popup or state 100; the guide is closed with
        // setActive(true).
        await(() -> scene() instanceof BattleController && (popup(1) != null || state() == 100));
        if (popup(1) != null) {
            popup(1).setActive(true);
        }
        SceneManager stage = (SceneManager) activity.controller.getSceneManager();
        ((Actor) stage.getStageLayer().getSprites().get(0)).putValue(110, 999);
        for (Object monster : stage.getPlayerSprites().getEnemies()) {
            ((Actor) monster).putValue(111, ((Actor) monster).getValue(110) - 1);
        }
        // The values are set before the first command, so the first round already uses them.
        await(() -> state() == 100);
    }

    /** Attacks the first target each turn until the battle scene ends. */
    void fight() {
        // Attacks in state 100 and picks the first target in state 101; any other state only runs
        // frames. A battle that never ends fails after PATIENCE_MILLIS.
        until(() -> !(scene() instanceof BattleController), () -> {
            if (state() == 100) {
                touch(FORWARD[0], FORWARD[1], 100);
            } else if (state() == 101) {
                touchTarget();
            } else {
                run(200);
            }
        });
    }

    /** Taps the first target the battle offers: a monster, or the hero for a herb. */
    void touchTarget() {
        float[] target = findTarget();
        touch(target[0], target[1], 100);
    }

    private float[] findTarget() {
        // This BattleController comes from the battle package, not battle3; its hitTestRenderer
        // says whether a point lies on a target.
        jp.melnozo.amber_project_1.battle.BattleController battle =
                ((SceneManager) activity.controller.getSceneManager()).getStageBackground();
        // The same 8-unit scan as tapHero; the first hit, top row first, is the target, touched 4
        // units into its cell.
        for (int y = 0; y < 720; y += 8) {
            for (int x = 0; x < 480; x += 8) {
                if (battle.hitTestRenderer(x, y)) {
                    return new float[] { x + 4, y + 4 };
                }
            }
        }
        throw new AssertionError("no target to tap");
    }

    /** Opens a guild tab (1 companions .. 5 manual, 6 the options button) and taps a row of its menu. */
    void guildMenu(int tab, int row) {
        tapTab(tab);
        ((AdapterView<?>) field(GameScreen.class, screen(), "mainMenuList")).performItemClick(null, row, row);
        run(500);
    }

    /** The guild's tab buttons along the bottom; 6 is the options button below them. */
    private void tapTab(int tab) {
        if (tab == 6) {
            tap(240, 688);
        } else {
            // Tabs are 80 units apart from x 40 at y 600: tab 3 is (280,600); tab 6 is the button
            // at (240,688).
            tap(40 + 80 * tab, 600);
        }
    }

    /** Closes the screen a guild menu row opened, then the tab's menu. */
    void leaveMenu(int tab) {
        // The screen in layer 1 is closed first, then the same tab is tapped again to close its
        // menu.
        popup(1).setActive(true);
        run(400);
        tapTab(tab);
    }

    /**
     * Taps a row of the open trade list (-1: the last), runs the list's action, confirms with the
     * info panel's first button, then closes the list and the trade menu.
     */
    void tradeRow(int row, Runnable action) {
        AdapterView<?> list = (AdapterView<?>) find(popup(1), AdapterView.class);
        // -1 picks the last row: with 6 rows, position 5.
        int position = row < 0 ? list.getAdapter().getCount() - 1 : row;
        list.performItemClick(null, position, position);
        // The action runs between the row's selection and the confirmation, while the info panel
        // is open in layer 2.
        action.run();
        run(300);
        invoke(popup(2), "onButtonClick", 0);
        run(300);
        // Always closes through tab 3, the tab tradeRow is used from.
        leaveMenu(3);
    }

    /** Name entry through EditActivity, as the name field's tap starts it. */
    void enterName(NameEntryPopup entry, String name) {
        ((ViewGroup) entry).getChildAt(1).performClick();
        Intent request = Shadows.shadowOf(activity).getNextStartedActivity();
        // EditActivity is built from the recorded intent, so it gets the same request the game
        // sent.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, request).setup().get();
        ((EditText) edit.findViewById(1)).setText(name);
        ((NameEntryLayout) find(edit.getWindow().getDecorView(), NameEntryLayout.class)).onActionSelected(0);
        // The result is delivered back to MainActivity by hand, with the edit's result code and
        // null data.
        Shadows.shadowOf(activity).receiveResult(request, Shadows.shadowOf(edit).getResultCode(), null);
    }

    /** Picks the first save in the list and plays it. */
    void loadFirstSave() {
        SaveSlotPopup slots = (SaveSlotPopup) popup(1);
        ((AdapterView<?>) find(slots, AdapterView.class)).performItemClick(null, 0, 0);
        slots.onConfirmSlot(0);
        run(200);
    }

    /**
     * Depth-first search in child order that checks the view itself first; returns null when
     * nothing matches.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Object field(Class<?> owner, Object target, String name) {
        try {
            // getDeclaredField looks only at owner itself, not its superclasses, so callers pass
            // the declaring class such as Scene.class rather than the object's runtime class.
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void invokeDeclared(Object target, String method, int arg) {
        try {
            // Looks only at the runtime class's own methods, private ones included, taking one
            // int.
            java.lang.reflect.Method m = target.getClass().getDeclaredMethod(method, int.class);
            m.setAccessible(true);
            m.invoke(target, arg);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void invoke(Object target, String method, int arg) {
        try {
            // getMethod finds public methods only, inherited ones included.
            target.getClass().getMethod(method, int.class).invoke(target, arg);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
