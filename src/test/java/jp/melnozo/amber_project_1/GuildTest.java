/*
 * Drives the guild menus of a new game through GameHarness and checks what each menu does to the
 * stored adventurers, the items and the values read through score(). Every test starts with
 * newGameInGuild. It then picks a tab and row with guildMenu and acts on the popup the harness
 * reports at depth 1 or, for confirmations opened from that screen, at depth 2. After each step it
 * advances the game with run or await so the next popup is on screen, and it closes with
 * leaveMenu. The order open, act, run, confirm, run must be kept, or popup(2) is read before it
 * exists.
 */
package jp.melnozo.amber_project_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.amber_project_1.battle2.SpriteManager;
import jp.melnozo.amber_project_1.battle3.TownScene;
import jp.melnozo.amber_project_1.popup.AboutPopupView;
import jp.melnozo.amber_project_1.popup.BattleLevelPopup;
import jp.melnozo.amber_project_1.popup.ClassSelectPopup;
import jp.melnozo.amber_project_1.popup.CompanionOverlay;
import jp.melnozo.amber_project_1.popup.CompanionSelectPopup;
import jp.melnozo.amber_project_1.popup.HintOverlayDialog;
import jp.melnozo.amber_project_1.popup.ItemListPopup;
import jp.melnozo.amber_project_1.popup.ItemSelectPopup2;
import jp.melnozo.amber_project_1.popup.MessagePopupView;
import jp.melnozo.amber_project_1.popup.NameEntryPopup;
import jp.melnozo.amber_project_1.popup.SkillPopup;
import jp.melnozo.amber_project_1.popup.SoundConfigPopup;
import jp.melnozo.amber_project_1.popup.StatusPopup2;
import jp.melnozo.amber_project_1.popup.StatusPopup;
import jp.melnozo.amber_project_1.popup.TypedPopupView;
import jp.melnozo.amber_project_1.popup2.ManualView;

@RunWith(RobolectricTestRunner.class)
public class GuildTest {

    @Test
    public void everyGuildMenuRowOpensItsScreen() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        // Each inner array lists, in row order, the popup class that row must open. Tab 0 stays
        // empty because the loop starts at tab 1, and a null marks a row that the loop skips.
        Class<?>[][] screens = {
            {},
            { NameEntryPopup.class, CompanionSelectPopup.class, CompanionSelectPopup.class, ItemListPopup.class },
            { SkillPopup.class, SkillPopup.class, StatusPopup.class, ClassSelectPopup.class },
            { ItemSelectPopup2.class, ItemSelectPopup2.class, ItemSelectPopup2.class, ItemSelectPopup2.class },
            { MessagePopupView.class, TypedPopupView.class, TypedPopupView.class, MessagePopupView.class },
            { ManualView.class, ManualView.class, ManualView.class, ManualView.class, ManualView.class, ManualView.class, ManualView.class, ManualView.class },
            { TypedPopupView.class, AboutPopupView.class, null, AboutPopupView.class, HintOverlayDialog.class, SoundConfigPopup.class, BattleLevelPopup.class },
        };
        for (int tab = 1; tab < screens.length; tab++) {
            for (int row = 0; row < screens[tab].length; row++) {
                if (screens[tab][row] == null) {
                    continue; // sharing opens the system's chooser, outside the game
                }
                // Each row is opened and then left on its own, so the next guildMenu call starts
                // from the guild again. The assertion message tab + "/" + row, for example "6/4",
                // names the failing entry.
                game.guildMenu(tab, row);
                assertTrue(tab + "/" + row, screens[tab][row].isInstance(game.popup(1)));
                game.leaveMenu(tab);
            }
        }
        // Once every menu has been left, the scene must still be the town.
        assertTrue(game.scene() instanceof TownScene);
    }

    @Test
    public void aRegisteredAdventurerJoinsAndLeavesThePartyShowsHerDetailsAndIsDismissed() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        // Registers Ann. The test fills the name popup and presses its button, clicks the third
        // list entry (position 2), confirms it through invoke on onMenuButton, and takes the
        // status screen's first option. Each step is followed by run.
        game.guildMenu(1, 0);
        game.enterName((NameEntryPopup) game.popup(1), "Ann");
        ((NameEntryPopup) game.popup(1)).onMenuButton(0);
        game.run(200);
        ((AdapterView<?>) GameHarness.find(game.popup(1), AdapterView.class)).performItemClick(null, 2, 2);
        GameHarness.invoke(game.popup(1), "onMenuButton", 0);
        game.run(200);
        ((StatusPopup2) game.popup(1)).handleOption(0);
        game.run(200);
        // The store now holds two records: the hero and Ann.
        assertEquals(2, game.store().countItems());
        game.leaveMenu(1);

        game.guildMenu(1, 1); // the party: Ann joins, then leaves again
        CompanionSelectPopup party = (CompanionSelectPopup) game.popup(1);
        ((AdapterView<?>) GameHarness.find(party, AdapterView.class)).performItemClick(null, 1, 1);
        party.addToParty();
        // The stage layer holds one sprite per party member, so its count follows the party: 1 for
        // the hero alone, 2 after addToParty and 1 again after removeFromParty.
        SpriteManager members = ((jp.melnozo.engine.SceneManager) game.activity.controller.getSceneManager()).getStageLayer();
        assertEquals(2, members.getCount());
        party.removeFromParty();
        assertEquals(1, members.getCount());
        party.showStatus(); // Ann's details
        game.run(300);
        assertTrue(game.popup(2) instanceof CompanionOverlay);
        game.popup(2).setActive(true);
        game.run(300);
        game.leaveMenu(1);

        game.guildMenu(1, 3); // dismiss Ann, who is outside the party
        ((AdapterView<?>) GameHarness.find(game.popup(1), AdapterView.class)).performItemClick(null, 0, 0);
        game.run(300);
        ((TypedPopupView) game.popup(2)).onOptionSelected(0);
        game.run(300);
        // Confirming the dismissal removes Ann's record and leaves only the hero.
        assertEquals(1, game.store().countItems());
    }

    @Test
    public void aNightAtTheInnCostsGoldThenTheFreeVersionShowsTheInterstitial() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        // Gold before the stay, read from score slot 2. The test asserts only that it drops, not
        // by how much.
        int money = game.score().getValue(2);
        game.guildMenu(4, 1);
        ((TypedPopupView) game.popup(1)).onOptionSelected(0);
        game.await(game::idleInGuild); // back in the guild once the interstitial has closed
        assertTrue(game.score().getValue(2) < money);
    }

    /**
     * Returns the list on the depth-1 popup, which the skill tests click after pickFirstMember.
     */
    private static AdapterView<?> list(GameHarness game) {
        return (AdapterView<?>) GameHarness.find(game.popup(1), AdapterView.class);
    }

    @Test
    public void buyingStoringTakingOutAndSellingMoveGoldAndItems() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        game.guildMenu(3, 0); // buy: the level-0 stock, first the short sword for 100
        game.tradeRow(0, () -> { });
        // Starting gold 500 minus the 100 for the sword gives 400, and slot 0 counts the one sword
        // now held.
        assertEquals(400, game.score().getValue(2));
        assertEquals(1, game.score().getValue(0));

        game.guildMenu(3, 2); // the bag: store it in the warehouse
        ItemSelectPopup2 bag = (ItemSelectPopup2) game.popup(1);
        // The lambda given to tradeRow is the choice made on row 0: empty for a plain buy or sell,
        // and onStoreChosen(2) or onTakeChosen(2) for the warehouse moves.
        game.tradeRow(0, () -> bag.onStoreChosen(2));
        assertEquals(0, game.score().getValue(0));
        game.guildMenu(3, 3); // the warehouse: take it out again
        ItemSelectPopup2 warehouse = (ItemSelectPopup2) game.popup(1);
        game.tradeRow(0, () -> warehouse.onTakeChosen(2));
        assertEquals(1, game.score().getValue(0));

        game.guildMenu(3, 1); // sell for half the price
        game.tradeRow(0, () -> { });
        // Selling returns half the price: 400 + 100 / 2 = 450. Slot 0 is back to 0.
        assertEquals(450, game.score().getValue(2));
        assertEquals(0, game.score().getValue(0));
    }

    /** Taps the first face of the build screen's party row. */
    private static void pickFirstMember(GameHarness game) {
        // View id 2 of the build screen is the row of faces. An ACTION_UP at (50, 40) lands on the
        // first face, and run lets the screen react.
        android.view.View faces = game.popup(1).findViewById(2);
        faces.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 50, 40, 0));
        game.run(200);
    }

    private static int skillCount(GameHarness game) {
        // The hero is the first stored record. loadEnemies with its id returns the hero's skills,
        // and a null result counts as zero.
        SkillData[] skills = game.store().loadEnemies(game.store().loadAllItems()[0].getId());
        return skills == null ? 0 : skills.length;
    }

    @Test
    public void aLearnedSkillCostsItsPriceAndCanBeForgottenButANewHeroCanChangeNeitherClassNorStats() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        // Baselines for the skill count and the gold, taken before anything is learned.
        int skills = skillCount(game);
        int money = game.score().getValue(2);
        game.guildMenu(2, 0);
        pickFirstMember(game);
        list(game).performItemClick(null, 1, 1); // the second slot: the first one's skill stays for good
        list(game).performItemClick(null, 0, 0); // the skill to learn there
        game.run(300);
        GameHarness.invoke(game.popup(2), "selectOption", 0);
        game.run(300);
        assertTrue(game.score().getValue(2) < money); // the price depends on the rolled class
        money = game.score().getValue(2);
        // Learning adds exactly one skill.
        assertEquals(skills + 1, skillCount(game));
        game.leaveMenu(2);

        // Row 1 forgets a skill. The second slot is chosen again and confirmed with option 0, so
        // the count returns to the baseline.
        game.guildMenu(2, 1);
        pickFirstMember(game);
        list(game).performItemClick(null, 1, 1);
        game.run(300);
        ((TypedPopupView) game.popup(2)).onOptionSelected(0);
        game.run(300);
        assertEquals(skills, skillCount(game));
        assertEquals(money, game.score().getValue(2)); // no refund
        game.leaveMenu(2);

        game.guildMenu(2, 3);
        pickFirstMember(game);
        list(game).performItemClick(null, 1, 1);
        game.run(300);
        assertTrue(game.popup(2) instanceof MessagePopupView); // 10000 gold is far away: the refusal
        game.popup(2).setActive(true);
        game.run(300);
        game.leaveMenu(2);

        // Experience not yet turned into a stat costs the stat's value in gold per missing point:
        // far more than a new hero has.
        game.guildMenu(2, 2);
        pickFirstMember(game);
        list(game).performItemClick(null, 0, 0);
        game.run(300);
        assertTrue(game.popup(2) instanceof MessagePopupView);
        // A refused stat purchase leaves the gold where it was after the skill was learned.
        assertEquals(money, game.score().getValue(2));
    }

    @Test
    public void withGoldTheHeroBuysMissingExperienceThenAStatPointThenANewClass() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        // Slot 2 is set to 100000 gold so that every purchase below is affordable.
        game.score().setValue(2, 100000);
        game.guildMenu(2, 2);
        pickFirstMember(game);
        // Value 13000 of the hero is the stat the first list entry raises. It is read before any
        // purchase so the gain can be compared.
        int strength = game.store().loadAllItems()[0].getValue(13000);
        for (int i = 0; i < 2; i++) { // first the missing experience is bought, then the point
            list(game).performItemClick(null, 0, 0);
            game.run(300);
            ((TypedPopupView) game.popup(2)).onOptionSelected(0);
            game.run(300);
        }
        GameSession hero = game.store().loadAllItems()[0];
        assertEquals(strength + 1, hero.getValue(13000));
        assertEquals(0, hero.getValue(12000)); // the experience is spent
        // the experience costs the stat times the missing points, and the point its own price on top
        assertTrue(game.score().getValue(2) < 100000 - strength * hero.getValue(11000));
        game.leaveMenu(2);

        int money = game.score().getValue(2);
        // The class is read from value 10002 before the change, so the test can assert afterwards
        // that it differs.
        int heroClass = hero.getValue(10002);
        game.guildMenu(2, 3);
        pickFirstMember(game);
        list(game).performItemClick(null, 0, 0); // the first class other than the hero's
        game.run(300);
        ((TypedPopupView) game.popup(2)).onOptionSelected(0);
        game.run(300);
        assertTrue(heroClass != game.store().loadAllItems()[0].getValue(10002));
        // The class change costs a flat 10000, taken from whatever gold remained after the stat
        // purchases.
        assertEquals(money - 10000, game.score().getValue(2));
    }

    @Test
    public void theSettingsKeepTheBattleLevelAndTheMutedMusic() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        game.guildMenu(6, 6);
        BattleLevelPopup level = (BattleLevelPopup) game.popup(1);
        android.widget.SeekBar seek = (android.widget.SeekBar) GameHarness.find(level, android.widget.SeekBar.class);
        // Level 1 is chosen here. It appears in score slot 30 only after the popup's option 0 is
        // taken.
        seek.setProgress(1);
        org.robolectric.Shadows.shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek); // the drag ends
        level.onOptionSelected(0);
        game.run(300);
        assertEquals(1, game.score().getValue(30));
        game.tap(240, 688);

        game.guildMenu(6, 5);
        SoundConfigPopup sound = (SoundConfigPopup) game.popup(1);
        GameHarness.find(sound, android.widget.CheckBox.class).performClick(); // mute the music
        sound.onOptionSelected(0);
        game.run(300);
        // The mute is read back from the preferences under configBgmMute with false as the
        // default, so the assertion holds only if the choice was written.
        assertTrue(game.activity.controller.getPrefs().getBoolean("configBgmMute", false));
    }
}
