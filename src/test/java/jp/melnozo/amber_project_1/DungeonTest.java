/*
 * Plays whole-game scenarios through GameHarness. Each test starts a new game, plays up to the
 * guild, then walks map 1 by pressing the dungeon's buttons and checks the position, the scene
 * type and the values and counters on GameState. The walking helpers build on each other:
 * walkToTheGuardian starts where walkThroughTheDoor ends. The debug tests replace the note's event
 * in the EventScript map before stepping onto its cell, then answer each debug dialog with choose
 * in the order the script's lines open them. The battles are won because awaitBattleForTheParty
 * leaves every monster one hit point, unless a test lowers the hero's afterwards.
 */
package jp.melnozo.amber_project_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle3.BattleController;
import jp.melnozo.amber_project_1.battle3.EncounterPhase;
import jp.melnozo.amber_project_1.battle3.ScriptRunner;
import jp.melnozo.amber_project_1.battle3.TownScene;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.enemy.AccountIdDialog;
import jp.melnozo.amber_project_1.enemy.EnemySettingsView;
import jp.melnozo.amber_project_1.enemy.ItemPopup;
import jp.melnozo.amber_project_1.enemy.MapPositionDialog;
import jp.melnozo.amber_project_1.enemy.OptionMenu;
import jp.melnozo.amber_project_1.popup.CompanionOverlay;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.popup.ItemSelectPopup;
import jp.melnozo.amber_project_1.popup.ItemSelectPopup2;
import jp.melnozo.amber_project_1.popup.TypedPopupView;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.script.EventItem;
import jp.melnozo.script.EventScript;

/** The old cellar, map 1: start at (15,30) facing north, a note at (15,26), a door at y 22. */
@RunWith(RobolectricTestRunner.class)
public class DungeonTest {

    /**
     * Joins the cursor into one "x,y" string, so a position is checked with a single equals, e.g.
     * "15,30" at the start.
     */
    private static String at(GameState party) {
        return party.getCursorX() + "," + party.getCursorY();
    }

    /** From the guild down the corridor, past the note and through the door to (15,21). */
    private static void walkThroughTheDoor(GameHarness game) {
        // enterDungeon returns only once the party stands idle, so the scene must already be
        // EncounterPhase at the map's start.
        game.enterDungeon();
        assertTrue(game.scene() instanceof EncounterPhase);
        assertEquals("15,30", at(game.score()));

        // Four steps north from (15,30) reach (15,26), the note's cell, which hands the scene to
        // ScriptRunner.
        for (int i = 0; i < 4; i++) {
            game.step(GameHarness.FORWARD);
        }
        assertTrue(game.scene() instanceof ScriptRunner); // the note on the wall
        game.playEvent(ScriptRunner.class);
        // Six presses from (15,26) would pass y 22; the asserted 15,22 shows the door holds the
        // party and the extra presses leave it in place.
        for (int i = 0; i < 6; i++) {
            game.step(GameHarness.FORWARD);
        }
        assertEquals("15,22", at(game.score())); // the door stops the walk
        // Examining the closed door moves the party one cell through it, from y 22 to y 21.
        game.step(GameHarness.EXAMINE);
        assertEquals("15,21", at(game.score()));
    }

    /** Through the door, then north and west to the guardian at (8,18). */
    private static void walkToTheGuardian(GameHarness game) {
        walkThroughTheDoor(game);
        // Three steps north from (15,21) reach (15,18); LEFT turns west, and seven steps take x
        // from 15 to 8.
        for (int i = 0; i < 3; i++) {
            game.step(GameHarness.FORWARD);
        }
        game.step(GameHarness.LEFT);
        for (int i = 0; i < 7; i++) {
            game.step(GameHarness.FORWARD);
        }
        assertEquals("8,18", at(game.score()));
    }

    @Test
    public void walksPastTheNoteAndThroughTheDoorIsCutOffFleeingTheGuardianBeatsItAndEndsTheGameInTheDepths() {
        GameHarness game = new GameHarness();
        // The class argument makes newGame reroll until the rolled class equals 0.
        game.newGameInGuild("Hero", 0); // a fighter, whose first skill takes a target
        walkToTheGuardian(game);
        game.awaitBattleForTheParty();
        // The escape command opens a popup; its option 0 confirms the escape.
        game.touch(GameHarness.ESCAPE[0], GameHarness.ESCAPE[1], 100);
        ((TypedPopupView) game.popup(1)).onOptionSelected(0);
        // The guardian's encounter allows no escape by command: the party runs, the guardian
        // cuts it off and the next round begins.
        game.await(() -> ((java.util.List<?>) GameHarness.field(GameScreen.class, game.screen(), "logLines"))
                .contains(ResourceHelper.getString(R.string.battle_log_escape_b)));
        // The scene staying BattleController shows the escape failed and the battle went on.
        assertTrue(game.scene() instanceof BattleController);
        // Value 2 is the gold; it must rise after the win.
        int money = game.score().getValue(2);
        // State 100 is the round's command choice, when touches on the command buttons are taken.
        game.await(() -> game.state() == 100);
        game.touch(GameHarness.SKILL[0], GameHarness.SKILL[1], 100); // the skill command
        // The skill list sits inside GameScreen's private detailView, found depth-first as its
        // first AdapterView.
        AdapterView<?> skills = (AdapterView<?>) GameHarness.find(
                (View) GameHarness.field(GameScreen.class, game.screen(), "detailView"), AdapterView.class);
        // A row view from the adapter is passed rather than null, as the list's click handling
        // gets a real view.
        skills.performItemClick(skills.getAdapter().getView(0, null, (ViewGroup) skills), 0, 0);
        game.run(500);
        // State 101 is target choice, which fight answers with touchTarget.
        assertEquals(101, game.state()); // the first skill waits for its target
        game.fight();
        // playEvent checks its condition before acting, so it returns at once when no win event
        // started.
        game.playEvent(ScriptRunner.class); // a win event, where the encounter names one
        assertTrue(game.scene() instanceof EncounterPhase);
        assertTrue(game.score().getValue(2) > money);

        // Three more steps reach the stairs, whose event moves the party to area 2; value 101
        // holds the area number.
        for (int i = 0; i < 3; i++) {
            game.step(GameHarness.FORWARD);
        }
        game.playEvent(ScriptRunner.class); // the stairs down
        game.await(game::idleInDungeon);
        assertEquals(2, game.score().getValue(101));
        assertEquals("5,5", at(game.score()));

        // Three steps from (5,5) reach the end of the depths, whose question answerYes accepts.
        for (int i = 0; i < 3; i++) {
            game.step(GameHarness.FORWARD);
        }
        // The end of the depths sets flag 55; going home from there plays the ending.
        game.answerYes();
        assertTrue(game.scene() instanceof ScriptRunner);
        game.playEvent(ScriptRunner.class);
        assertTrue(game.scene() instanceof TownScene);
        // Counter 55 at 2 marks the ending as played.
        assertEquals(2, game.score().getCounter(55));
        // Column 3 of the first save list row is read as its star, set by the ending.
        assertEquals(1, game.store().loadSaveList()[0][3]); // the save list's star
    }

    @Test
    public void answeringYesAtTheEntranceTakesThePartyHomeToTheGuild() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        game.enterDungeon();
        // Forward, turn back and forward again bring the party back onto (15,30), whose entrance
        // event asks about going home.
        game.step(GameHarness.FORWARD);
        game.step(GameHarness.TURN_BACK);
        game.step(GameHarness.FORWARD);
        assertTrue(game.scene() instanceof ScriptRunner);
        game.answerYes();
        assertTrue(game.scene() instanceof TownScene);
        // Value 100 at 1 is how the game records a save made in the guild.
        assertEquals(1, game.score().getValue(100)); // saved as in the guild
        game.await(game::idleInGuild);
        assertHomeInTheOpen(game);
    }

    /** Home in the guild, no black cover hides the game and no talk box is left over. */
    private static void assertHomeInTheOpen(GameHarness game) {
        // Both views must be GONE: a visible blackoutView would hide the guild and a visible
        // notifyPanel would be a message left over from the dungeon.
        assertEquals(View.GONE, game.visibility("blackoutView"));
        assertEquals(View.GONE, game.visibility("notifyPanel"));
    }


    /** The number of goods the shop lists. */
    private static int shopGoods(GameHarness game) {
        // Expects the guild idle: tab 3 row 0 opens the shop's list in popup layer 1, and
        // leaveMenu closes the list and the tab.
        game.guildMenu(3, 0);
        int goods = ((AdapterView<?>) GameHarness.find(game.popup(1), AdapterView.class)).getAdapter().getCount();
        game.leaveMenu(3);
        return goods;
    }

    @Test
    public void theOldMansGiftGoesIntoTheBagAndRaisesTheShopsStock() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        // The shop's count is taken before the gift so the later count can be compared with it.
        int plainGoods = shopGoods(game);
        walkThroughTheDoor(game);
        // From (15,21), four steps north reach (15,17); RIGHT faces east and one step meets the
        // old man's cell.
        for (int i = 0; i < 4; i++) {
            game.step(GameHarness.FORWARD);
        }
        game.step(GameHarness.RIGHT);
        game.step(GameHarness.FORWARD);
        assertTrue(game.scene() instanceof ScriptRunner); // the old man at (16,17)
        game.playEvent(ScriptRunner.class);
        assertEquals(1, game.score().getValue(0)); // his gift in the bag
        // Counter 100 at 1 records that the old man's event has run.
        assertEquals(1, game.score().getCounter(100));

        // Back south through the door to the entrance: the note on the way, and the corridor's step
        // limit, reached on the way back, brings a fight.
        game.step(GameHarness.TURN_BACK);
        game.step(GameHarness.FORWARD);
        game.step(GameHarness.LEFT);
        for (int i = 0; i < 4; i++) {
            game.step(GameHarness.FORWARD);
        }
        game.step(GameHarness.EXAMINE);
        assertEquals("15,22", at(game.score()));
        // Each pass is one step south; a battle is fought out, and any other event before the
        // entrance (the note) is played. At (15,30) the entrance's question is left for answerYes.
        // playEvent returns at once on a plain step, as the scene is still EncounterPhase.
        game.until(() -> at(game.score()).equals("15,30"), () -> {
            game.step(GameHarness.FORWARD);
            if (game.scene() instanceof BattleController) {
                game.awaitBattleForTheParty();
                game.fight();
            } else if (!at(game.score()).equals("15,30")) {
                game.playEvent(ScriptRunner.class);
            }
        });
        game.answerYes();
        game.await(game::idleInGuild);
        // The shop must now list more goods than before the gift.
        assertTrue(shopGoods(game) > plainGoods);
    }

    /** Puts a developer's event, which no shipped script holds, in place of the note and walks onto it. */
    @SuppressWarnings("unchecked")
    private static void walkOntoADebugEvent(GameHarness game, String... lines) {
        // The dungeon must be entered first, so the scene manager holds map 1's EventScript when
        // the note's entry is replaced.
        game.enterDungeon();
        EventItem debug = new EventItem();
        // "1_15_26" is the same key the map's events map is written with below, so this item takes
        // the place of the note at (15,26).
        debug.setFields("1_15_26", "1", "1", "1", "1", "1", "0>=0");
        for (String line : lines) {
            debug.addLine(line);
        }
        EventScript events = ((jp.melnozo.engine.SceneManager) game.activity.controller.getSceneManager()).getItems();
        ((Map<String, Object>) GameHarness.field(EventScript.class, events, "events")).put("1_15_26", debug);
        // Four steps north from the start land on (15,26).
        for (int i = 0; i < 4; i++) {
            game.step(GameHarness.FORWARD);
        }
    }

    /**
     * Waits for the script's debug dialog, sets its spinners in order, presses its first button and
     * lets the script go on to its next dialog or to its end.
     */
    private static void choose(GameHarness game, Class<?> dialogType, int... positions) {
        // The dialog may appear some frames after the previous one closes, so the wait ends only
        // on the expected type in layer 1.
        game.await(() -> dialogType.isInstance(game.popup(1)));
        ViewGroup dialog = game.popup(1);
        // Spinners are matched to positions in child order and other children are skipped; the
        // loop stops at the last position, so spinners past it keep their selection and extra
        // positions are ignored.
        for (int i = 0, spinner = 0; i < dialog.getChildCount() && spinner < positions.length; i++) {
            if (dialog.getChildAt(i) instanceof Spinner) {
                ((Spinner) dialog.getChildAt(i)).setSelection(positions[spinner++]);
            }
        }
        // Frames let the spinners' selection listeners run before the button reads them.
        game.run(300);
        // The first Button found depth-first is pressed.
        GameHarness.find(dialog, Button.class).performClick();
        // && binds before ||: the wait ends on a new dialog in layer 1, or once the script scene
        // has ended.
        game.await(() -> game.popup(1) != null && game.popup(1) != dialog || !(game.scene() instanceof ScriptRunner));
    }

    @Test
    public void aScriptsDebugDialogsSetAFlagGiveAnItemAndMoveThePartyToTheChosenCell() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        walkOntoADebugEvent(game, "@debugFlg", "@debugItem", "@debugMove");
        // The first spinner is given 42 and the second 7, which the test reads back as counter 42
        // at 7.
        choose(game, OptionMenu.class, 42, 7);
        assertEquals(7, game.score().getCounter(42));
        choose(game, ItemPopup.class, 1); // the second relic
        assertEquals(1, game.score().getValue(0)); // in the bag
        // Three spinners give the area and the x and y cell; the asserts read area 104 and (1,1).
        choose(game, MapPositionDialog.class, 9, 1, 1); // area 104, the last listed, (1,1)
        game.await(game::idleInDungeon);
        assertEquals(104, game.score().getValue(101));
        assertEquals("1,1", at(game.score()));
    }

    /** The battle a debug picker started holds these monsters, in order, and attacking wins it. */
    private static void winTheBattleAgainst(GameHarness game, int... monsterIds) {
        // The battle's monsters are read from the scene manager's enemy list, in the order the
        // picker placed them.
        java.util.List<?> monsters = ((jp.melnozo.engine.SceneManager) game.activity.controller.getSceneManager())
                .getPlayerSprites().getEnemies();
        assertTrue(game.scene() instanceof BattleController);
        assertEquals(monsterIds.length, monsters.size());
        for (int i = 0; i < monsterIds.length; i++) {
            // Each monster is matched by position to its expected id, so both order and count must
            // agree.
            assertEquals(monsterIds[i], ((EnemyUnit) monsters.get(i)).getId());
        }
        game.awaitBattleForTheParty();
        game.fight();
        // The party stands in the dungeon again after the won battle.
        game.await(game::idleInDungeon);
    }

    @Test
    public void aScriptsDebugEnemyPickerStartsABattleWithThePickedMonsters() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        walkOntoADebugEvent(game, "@debugEnemy");
        choose(game, EnemySettingsView.class, 1, 0, 0, 0, 0, 3); // the first front slot, the first back slot
        winTheBattleAgainst(game, 1000, 1002);
    }

    @Test
    public void aScriptsDebugEncounterPickerStartsTheLastListedEncounter() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        walkOntoADebugEvent(game, "@debugEncounter");
        choose(game, AccountIdDialog.class, 320); // encounter 1017: one 1001
        winTheBattleAgainst(game, 1001);
    }

    private static int herbUses(GameHarness game) {
        // The bag's first unit is read as the herb; value 600 is its uses left, 3 when bought.
        int[] bag = game.store().loadUnitIds(-1, false);
        return game.store().loadUnitById(bag[0]).getValue(600);
    }

    /** The hero's detail, tapped in the guild, puts the herb in the last carrying slot. */
    private static void carryTheHerbIntoBattle(GameHarness game) {
        // Expects the guild idle with the herb in the bag. The detail opens in layer 1, and mode 1
        // shows the equipment.
        game.tapHero();
        CompanionOverlay detail = (CompanionOverlay) game.popup(1);
        detail.setMode(1); // the equipment
        game.run(300);
        // The private onEquipItemClick is called on slot 5, the last carrying slot; the item
        // picker opens in layer 2.
        GameHarness.invokeDeclared(detail, "onEquipItemClick", 5);
        game.run(300);
        ItemSelectPopup picker = (ItemSelectPopup) game.popup(2);
        ((AdapterView<?>) GameHarness.find(picker, AdapterView.class)).performItemClick(null, 0, 0);
        // Selecting the first row and then action 0 with true equips the herb into slot 5.
        picker.onAction(0, true); // equip
        game.run(300);
        // setActive(true) closes the detail, leaving the guild ready for walkToTheGuardian.
        detail.setActive(true);
        game.run(500);
    }

    /** The shop's last plain good, a herb with three uses, goes into the bag. */
    private static void buyAHerb(GameHarness game) {
        game.guildMenu(3, 0);
        // tradeRow with -1 picks the last row, needs no extra action, confirms the buy and closes
        // the shop.
        game.tradeRow(-1, () -> { }); // the last of the plain goods
    }

    @Test
    public void theMinimapOpensAndAHerbFromTheShopIsUsedOnTheHeroInTheDungeon() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        buyAHerb(game);
        assertEquals(3, herbUses(game));

        game.enterDungeon();
        // The tap at (240,200) lies on the dungeon view: state 1000 is the minimap, and the second
        // tap returns to state 1, idle.
        game.tap(240, 200); // a tap on the view shows the minimap, the next one closes it
        assertEquals(1000, game.state());
        game.tap(240, 200);
        assertEquals(1, game.state());
        // The dungeon's item button opens the bag as an ItemSelectPopup2 in layer 1.
        game.touch(GameHarness.ITEM[0], GameHarness.ITEM[1], 100);
        game.run(500);
        ItemSelectPopup2 bag = (ItemSelectPopup2) game.popup(1);
        ((AdapterView<?>) GameHarness.find(bag, AdapterView.class)).performItemClick(null, 0, 0);
        // Action 0 is use; the hero is then picked as the target on the status view.
        bag.onActionChosen(0); // use
        game.run(500);
        View targets = (View) GameHarness.field(GameScreen.class, game.screen(), "statusView");
        // faceDests holds the party's face rectangles on the status view; index 0 is the hero,
        // touched at its centre.
        RectF hero = ((RectF[]) GameHarness.field(targets.getClass(), targets, "faceDests"))[0];
        targets.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hero.centerX(), hero.centerY(), 0));
        targets.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, hero.centerX(), hero.centerY(), 0));
        game.run(500);
        // One use taken leaves 2 of the herb's 3.
        assertEquals(2, herbUses(game));
    }

    @Test
    public void aCarriedHerbIsUsedInBattleAndADefeatHalvesTheGoldAndSendsThePartyHome() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        buyAHerb(game);
        carryTheHerbIntoBattle(game);
        walkToTheGuardian(game);
        game.awaitBattleForTheParty();
        // The carried items list opens in GameScreen's private shopView.
        game.touch(GameHarness.BATTLE_ITEM[0], GameHarness.BATTLE_ITEM[1], 100); // the item command
        AdapterView<?> carried = (AdapterView<?>) GameHarness.find(
                (View) GameHarness.field(GameScreen.class, game.screen(), "shopView"), AdapterView.class);
        // Row 5 matches slot 5, where carryTheHerbIntoBattle equipped the herb.
        carried.performItemClick(carried.getAdapter().getView(5, null, (ViewGroup) carried), 5, 5);
        game.await(() -> game.state() == 101);
        // With the herb chosen, touchTarget's scan hits the hero first.
        game.touchTarget(); // the herb's target: the hero
        game.await(() -> game.state() == 100);
        GameSession hero = (GameSession) ((jp.melnozo.engine.SceneManager) game.activity.controller.getSceneManager())
                .getStageLayer().getSprites().get(0);
        // The hero is sprite 0 of the stage layer; its slot 5 herb must have gone from 3 uses to
        // 2.
        assertEquals(2, hero.getSlots()[5].getValue(600));

        // awaitBattleForTheParty set value 110 to 999, so value 111 becomes 998, the same
        // one-point-left setting the harness gives monsters.
        hero.putValue(111, hero.getValue(110) - 1); // one hit point left
        int money = game.score().getValue(2);
        // Changing row in place of attacking lets the monsters win; other states only run frames.
        game.until(() -> !(game.scene() instanceof BattleController), () -> {
            if (game.state() == 100) {
                game.touch(GameHarness.CHANGE_ROW[0], GameHarness.CHANGE_ROW[1], 100); // no attack
            } else {
                game.run(200);
            }
        });
        // The defeat's messages are tapped through until the guild scene runs.
        game.until(() -> game.scene() instanceof TownScene, () -> game.tapMessage(10, 10));
        game.await(game::idleInGuild);
        assertHomeInTheOpen(game);
        // money / 2 is integer division, so an odd amount such as 25 expects 12.
        assertEquals(money / 2, game.score().getValue(2));
    }

    @Test
    public void pacingTheCorridorMeetsMonstersWithinItsStepLimitAndBeatingThemPays() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        game.enterDungeon();
        // Two steps take the party to (15,28), so each turn back and forward below moves one cell
        // between (15,28) and (15,29).
        game.step(GameHarness.FORWARD);
        game.step(GameHarness.FORWARD);
        // steps counts the cells walked since entering, 2 after the two steps above.
        int steps = 2; // between (15,28) and (15,29), clear of the entrance and the note
        // Map 1 draws its limit from 13 to 14 steps in its encounter zone, which this corridor is.
        while (steps < 14 && game.scene() instanceof EncounterPhase) {
            game.step(GameHarness.TURN_BACK);
            game.step(GameHarness.FORWARD);
            steps++;
        }
        // Fewer than 13 cells would mean a battle before the smallest limit.
        assertTrue(steps >= 13);
        assertTrue(game.scene() instanceof BattleController);
        game.awaitBattleForTheParty();
        // bannerPanel is GameServer's private view of the battle's opening message, and must be
        // hidden once the party may choose.
        assertEquals(View.GONE, game.visibility("bannerPanel")); // "Monsters appear!" is gone
        int money = game.score().getValue(2);
        game.fight();
        assertTrue(game.scene() instanceof EncounterPhase);
        assertTrue(game.score().getValue(2) > money);
    }

    private static int charges(GameHarness game, int card) {
        // Reads the level of entry card in loadEnemies for the first of loadAllItems; the test
        // takes that level as the skill's charges.
        return game.store().loadEnemies(game.store().loadAllItems()[0].getId())[card].getLevel();
    }

    @Test
    public void aPriestCastsHealInTheDungeonWithOneOfItsCharges() {
        GameHarness game = new GameHarness();
        // Class 5 is rerolled for, as the priest.
        game.newGameInGuild("Hero", 5); // a priest
        game.guildMenu(2, 0); // learn the class's first skill, Heal, into the second slot
        // An ACTION_UP alone, at (50,40) on the popup's view with id 2, is enough to open the
        // skill list.
        game.popup(1).findViewById(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 40, 0));
        game.run(200);
        AdapterView<?> skills = (AdapterView<?>) GameHarness.find(game.popup(1), AdapterView.class);
        // Row 1 picks the second slot and row 0 then picks the class's first skill; the
        // confirmation in layer 2 takes option 0.
        skills.performItemClick(null, 1, 1);
        skills.performItemClick(null, 0, 0);
        game.run(300);
        GameHarness.invoke(game.popup(2), "selectOption", 0);
        game.run(300);
        game.leaveMenu(2);
        // The learned skill is the last entry of the list, so its index is the length minus one.
        int learned = game.store().loadEnemies(game.store().loadAllItems()[0].getId()).length - 1;
        int before = charges(game, learned);

        game.enterDungeon();
        game.tapHero();
        CompanionOverlay detail = (CompanionOverlay) game.popup(1);
        // Mode 2 shows the skills; the private onSkillItemClick picks slot 1, and confirmSkill
        // asks for a target.
        detail.setMode(2); // the skills
        game.run(300);
        GameHarness.invokeDeclared(detail, "onSkillItemClick", 1);
        detail.confirmSkill();
        game.run(500);
        View targets = (View) GameHarness.field(GameScreen.class, game.screen(), "statusView");
        RectF hero = ((RectF[]) GameHarness.field(targets.getClass(), targets, "faceDests"))[0];
        // The hero's face on the status view is touched down and up at its centre, as the herb
        // test does.
        targets.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hero.centerX(), hero.centerY(), 0));
        targets.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, hero.centerX(), hero.centerY(), 0));
        // 1500 ms of frames let the cast finish before the charges are read.
        game.run(1500);
        assertEquals(before - 1, charges(game, learned));
    }
}
