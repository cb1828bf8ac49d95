/*
 * Checks ResourceHelper's string lookups against the app's resources after init with the test
 * application.
 */
package jp.melnozo.graphics2;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melnozo.amber_project_1.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    @Before
    public void setUp() {
        ResourceHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void looksUpStringsByBuiltNameAndFormatsArguments() {
        // getStringByNameIndex joins the prefix and the index, menu_trade_ plus 1, and must find
        // the same string as R.string.menu_trade_1.
        assertEquals(ResourceHelper.getString(R.string.menu_trade_1), ResourceHelper.getStringByNameIndex("menu_trade_", 1));
        // formatStringAndInt fills the name and then the number into the battle_log_damage_target
        // string.
        assertEquals("Ann takes 12 damage.", ResourceHelper.formatStringAndInt(R.string.battle_log_damage_target, "Ann", 12));
    }
}
