package jp.melnozo.amber_project_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.melnozo.amber_project_1.popup.AboutPopupView;
import jp.melnozo.amber_project_1.popup.MessagePopupView;
import jp.melnozo.amber_project_1.popup.SaveSlotPopup;
import jp.melnozo.amber_project_1.popup.TypedPopupView;

/** The store stand-in answers unpaid: the premium gates hold, and the reward video opens some. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Test
    public void aSecondSaveNeedsTheFullVersion() {
        GameHarness game = new GameHarness();
        game.newGame("Hero");
        ((SaveSlotPopup) game.popup(1)).onOption(0);
        game.run(300);
        assertTrue(game.popup(1) instanceof MessagePopupView);
    }

    @Test
    public void aPurchaseAttemptLeavesTheGameUnpaid() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        game.guildMenu(6, 1);
        ((AboutPopupView) game.popup(1)).onOptionSelected(0);
        game.run(500);
        assertFalse(SceneManager.isFullVersion());
        assertEquals(60, game.state()); // back in the options menu
    }

    @Test
    public void theRewardVideoOpensTheRoyalSuiteAndTheBlessingThatAreOtherwiseRefused() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        game.guildMenu(4, 3);
        assertTrue(game.popup(1) instanceof MessagePopupView);
        game.leaveMenu(4);

        game.guildMenu(6, 0);
        ((TypedPopupView) game.popup(1)).onOptionSelected(0);
        game.run(500);
        assertTrue(game.score().isPaused());
        game.tap(240, 688);
        game.guildMenu(4, 3);
        assertTrue(game.popup(1) instanceof TypedPopupView);
        game.leaveMenu(4);

        game.guildMenu(4, 0); // the blessing, open now too
        ((TypedPopupView) game.popup(1)).onOptionSelected(0);
        game.run(1500);
        assertEquals(1, game.score().getCounter(96));
    }
}
