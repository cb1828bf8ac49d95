/*
 * Checks the full-version gates while billing answers unpaid. A second save is refused, and a
 * cancelled purchase and a store error each show their own dialog. The reward video opens menu
 * rows that are otherwise refused. SceneManager.isFullVersion is static, so the tests check that
 * it stays false after each billing path.
 */
package jp.melnozo.amber_project_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.melnozo.amber_project_1.billing.BillingResult;

import jp.melnozo.amber_project_1.popup.AboutPopupView;
import jp.melnozo.amber_project_1.popup.MessagePopupView;
import jp.melnozo.amber_project_1.popup.SaveSlotPopup;
import jp.melnozo.amber_project_1.popup.TypedPopupView;
import jp.melnozo.graphics2.ResourceHelper;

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

    private static String latestDialogTitle() {
        // Reads the title of the most recent alert dialog that Robolectric has recorded.
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void aPurchaseTheUserCancelsShowsTheCancelDialogAndAStoreErrorShowsItsCode() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        game.guildMenu(6, 1);
        ((AboutPopupView) game.popup(1)).onOptionSelected(0);
        game.run(500);
        assertEquals(ResourceHelper.getString(R.string.billing_cancel_title), latestDialogTitle());
        assertFalse(SceneManager.isFullVersion());
        assertEquals(60, game.state()); // back in the options menu

        // A result handler is built directly and given BillingResult(6) with no purchases. The
        // dialog's message must be billing_error_msg formatted with that 6.
        new PurchaseResultHandler(game.activity).onPurchaseResult(new BillingResult(6), null); // the store's error 6
        game.run(100);
        assertEquals(ResourceHelper.getString(R.string.billing_error_title), latestDialogTitle());
        assertEquals(ResourceHelper.formatStringInt(R.string.billing_error_msg, 6),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(SceneManager.isFullVersion());
    }

    @Test
    public void theRewardVideoOpensTheRoyalSuiteAndTheBlessingThatAreOtherwiseRefused() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        game.guildMenu(4, 3);
        // Before the video, row 3 of tab 4 answers only with a message.
        assertTrue(game.popup(1) instanceof MessagePopupView);
        game.leaveMenu(4);

        game.guildMenu(6, 0);
        ((TypedPopupView) game.popup(1)).onOptionSelected(0);
        game.run(500);
        // Once the video has started, score() reports paused.
        assertTrue(game.score().isPaused());
        game.tap(240, 688);
        game.guildMenu(4, 3);
        // After the video, the same row opens its option popup instead of the refusal.
        assertTrue(game.popup(1) instanceof TypedPopupView);
        game.leaveMenu(4);

        game.guildMenu(4, 0); // the blessing, open now too
        ((TypedPopupView) game.popup(1)).onOptionSelected(0);
        // await polls until counter 96 becomes 1, instead of running for a fixed time.
        game.await(() -> game.score().getCounter(96) == 1);
    }
}
