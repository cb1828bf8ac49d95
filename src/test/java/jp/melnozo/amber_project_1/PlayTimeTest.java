/*
 * Checks that play time, kept as the third number of the first save-list row, grows only while the
 * app runs and not while it is paused.
 */
package jp.melnozo.amber_project_1;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTimeTest {

    private static long playTime(GameHarness game) {
        return game.store().loadSaveList()[0][2];
    }

    @Test
    public void timeAwayFromTheAppIsNotPlayTime() throws InterruptedException {
        GameHarness game = new GameHarness();
        game.newGameInGuild("Hero");
        game.lifecycle.pause();
        long before = playTime(game);
        assertTrue(before > 0);

        Thread.sleep(1500); // away
        game.lifecycle.resume();
        game.run(300);
        game.lifecycle.pause();
        long played = playTime(game) - before;
        // About 300 ms of run lies between resume and pause, so the gain must be at least 300 and
        // below the 1500 ms sleep. A clock that kept counting while paused would add the 1500.
        assertTrue(String.valueOf(played), played >= 300 && played < 1500);
    }
}
