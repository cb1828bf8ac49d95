/*
 * Checks saves across a restart and their deletion. A game left in the dungeon resumes, in a new
 * harness, where the party stood. A save that has not been cleared shows no star, and it can be
 * deleted from the slot list.
 */
package jp.melnozo.amber_project_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.melnozo.amber_project_1.popup.DeleteSlotPopup;
import jp.melnozo.amber_project_1.popup.SaveSlotPopup;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @Test
    public void continuingAfterARestartResumesInTheDungeonWhereThePartyStood() {
        GameHarness first = new GameHarness();
        first.newGameInGuild("Hero");
        first.enterDungeon();
        first.step(GameHarness.FORWARD);
        first.step(GameHarness.FORWARD);
        // pause and stop are chained to match the player leaving the app before the new harness is
        // built.
        first.lifecycle.pause().stop(); // the player leaves the app

        // A second harness plays the restarted app and finds the save written by the first one.
        GameHarness game = new GameHarness();
        game.tap(40, 40); // the title's load button
        game.loadFirstSave();
        game.arriveInDungeon();
        // Two forward steps from the dungeon entry end at cursor (15, 28).
        assertEquals(15, game.score().getCursorX());
        assertEquals(28, game.score().getCursorY());
        assertEquals(View.VISIBLE, game.visibility("partyPanel")); // the gold and bag line
    }

    @Test
    public void anUnclearedSaveHasNoStarAndAConfirmedDeleteEmptiesTheList() {
        GameHarness game = new GameHarness();
        game.newGame("Hero");
        SaveSlotPopup slots = (SaveSlotPopup) game.popup(1);
        AdapterView<?> list = (AdapterView<?>) GameHarness.find(slots, AdapterView.class);
        // The adapter builds row 0 directly so the test can read its star view without a layout
        // pass.
        View row = list.getAdapter().getView(0, null, (ViewGroup) list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imageStar).getVisibility()); // not cleared
        list.performItemClick(null, 0, 0);
        // With row 0 selected, onConfirmSlot(1) asks for a delete, which opens DeleteSlotPopup at
        // depth 2.
        slots.onConfirmSlot(1);
        game.run(200);
        ((DeleteSlotPopup) game.popup(2)).onOptionClicked(0);
        game.run(200);
        assertEquals(0, game.store().countSaves());
        // The adapter is fetched again: after the delete, the list must be empty as well as the
        // store.
        assertEquals(0, ((AdapterView<?>) GameHarness.find(slots, AdapterView.class)).getAdapter().getCount());
    }
}
