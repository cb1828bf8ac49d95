/*
 * Covers the start of play: the title after a first boot, a new game that saves its hero and ends
 * in the guild, and the name check, which refuses bad names with a toast and keeps the entry open.
 */
package jp.melnozo.amber_project_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.melnozo.amber_project_1.battle3.FieldScene;
import jp.melnozo.amber_project_1.battle3.TownScene;
import jp.melnozo.amber_project_1.popup.NameEntryPopup;
import jp.melnozo.graphics2.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

    @Test
    public void firstBootWaitsOnTheTitle() {
        GameHarness game = new GameHarness();
        // With no save yet, the scene is FieldScene and the harness state is 1, the state the
        // title waits in.
        assertTrue(game.scene() instanceof FieldScene);
        assertEquals(1, game.state());
    }

    @Test
    public void newGameSavesTheHeroThenPlaysThePrologueAndOpeningIntoTheGuild() {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        // Exactly one save is written, and its first stored record carries the name given at
        // entry.
        assertEquals(1, game.store().countSaves());
        assertTrue(game.scene() instanceof TownScene);
        assertEquals("Hero", game.store().loadAllItems()[0].getName());
        assertEquals(View.VISIBLE, game.visibility("partyPanel")); // the gold and bag line
    }

    @Test
    public void aNameWithDigitsOrOnlySpacesIsRefused() {
        GameHarness game = new GameHarness();
        game.tap(240, 300);
        NameEntryPopup entry = (NameEntryPopup) game.popup(1);
        // The name is written to the enteredName preference, and refresh pulls it into the popup,
        // so no typing is needed. onMenuButton(0) then submits it.
        game.activity.controller.getPrefs().setString("enteredName", "Hero1");
        entry.refresh();
        entry.onMenuButton(0);
        game.run(100);
        assertEquals(ResourceHelper.getString(R.string.error_unavailable_characters), ShadowToast.getTextOfLatestToast());

        // An ASCII space followed by an ideographic space (U+3000). Both must count as blank for
        // the blank-name error to appear.
        game.activity.controller.getPrefs().setString("enteredName", " \u3000");
        entry.refresh();
        entry.onMenuButton(0);
        game.run(100);
        assertEquals(ResourceHelper.getString(R.string.error_blank_name), ShadowToast.getTextOfLatestToast());
        // A refused name leaves the entry popup on screen.
        assertTrue(game.popup(1) instanceof NameEntryPopup);
    }
}
