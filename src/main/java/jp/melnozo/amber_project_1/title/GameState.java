/*
 * Holds the game's progress in two integer-keyed maps plus a few references and layout fields, and
 * saves or loads that progress as one flat int array. The values map holds the scores (keys 0–2),
 * the cursor position and facing (10–12), the last pick (20–21) and other ids. The counters map
 * holds indexed values and flags. snapshot and restore share one layout, the SLOT_KEYS order
 * followed by counters 0..100, so the two must change together. Getters that unbox values.get
 * directly need their key to be present first, while getValue and getCounter fall back to 0.
 */
package jp.melnozo.amber_project_1.title;

import java.util.HashMap;
import java.util.Map;

import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.battle2.SkillData;

public final class GameState {

    /**
     * Maps Integer ids to Integer values; the maps are raw, so every read casts and unboxes.
     */
    private Map values;
    /**
     * Indices 0..100 are the range that snapshot copies and restore fills.
     */
    private Map counters;

    private ItemData player;
    private SkillData enemy;

    private GameSession stage;

    private StringBuffer keyBuilder;

    /**
     * Wall-clock milliseconds, set only by restore and resetTimer.
     */
    private long startTime;

    private int stageIndex;
    private int subIndex;
    private int variant;

    private boolean paused;

    // Keys of the values written by snapshot() and read by restore().
    private static final int[] SLOT_KEYS = {
        0, 1, 2, 10, 11, 12, 20, 21, 30, 100, 101, 102, 103,
    };

    public static final int SLOT_COUNT = SLOT_KEYS.length;

    /**
     * Becomes true only through restore; nothing here clears it.
     */
    private boolean initialized;

    public GameState() {
        values = new HashMap();
        counters = new HashMap();
        keyBuilder = new StringBuffer();
        paused = false;
    }

    public int[] snapshot() {
        // Holds 114 slots: the 13 SLOT_KEYS values first, then counters 0 to 100 in order; any
        // missing key throws NullPointerException on unboxing.
        int[] buf = new int[SLOT_COUNT + 101];
        int idx = 0;

        for (int i = 0; i < SLOT_COUNT; i++) {
            buf[idx++] = (int) values.get(SLOT_KEYS[i]);
        }

        for (int i = 0; i < 101; i++) {
            buf[idx++] = (int) counters.get(i);
        }

        return buf;
    }

    public void restore(int[] data) {
        // data must hold at least SLOT_COUNT + 101 entries in snapshot's layout; any extra entries
        // are ignored.
        for (int i = 0; i < SLOT_COUNT; i++) {
            values.put(SLOT_KEYS[i], data[i]);
        }

        int offset = SLOT_COUNT;
        for (int i = 0; i < 101; i++) {
            counters.put(i, data[offset + i]);
        }

        // Restoring restarts the timer rather than keeping a saved time.
        startTime = System.currentTimeMillis();
        initialized = true;
    }

    public void resume() {
        paused = false;
    }

    public String toKey() {
        // Clears the shared buffer so each call builds a fresh key; for example, value 101 = 3
        // with cursor (5, 7) gives "3_5_7", and absent ids read as 0.
        keyBuilder.setLength(0);
        keyBuilder.append(Integer.toString(getValue(101)));
        keyBuilder.append("_");
        keyBuilder.append(Integer.toString(getValue(10)));
        keyBuilder.append("_");
        keyBuilder.append(Integer.toString(getValue(11)));
        return keyBuilder.toString();
    }

    public int[] getLastPick() {
        return new int[] {
            getValue(20), getValue(21)
        };
    }

    public void clearLastPick() {
        // -1 marks no pick, whereas getLastPick returns 0 when these keys were never set.
        setValue(20, -1);
        setValue(21, -1);
    }

    public void clearRefs() {
        player = null;
        enemy = null;
    }

    public GameSession getStage() { return stage; }
    public ItemData getPlayer() { return player; }
    public SkillData getEnemy() { return enemy; }
    public boolean isPaused() { return paused; }
    public void pause() { paused = true; }

    public int getValue(int id) {
        return values.containsKey(id) ? (int) values.get(id) : 0;
    }

    public void setValue(int id, int val) {
        values.put(id, val);
    }

    public void setPosition(int x, int y, int state) {
        values.put(10, x);
        values.put(11, y);
        values.put(12, state);
    }

    public void setStage(GameSession session) {
        stage = null;
        stage = session;
    }

    public void setPlayer(ItemData data) {
        player = null;
        player = data;
    }

    public void setEnemy(SkillData data) {
        enemy = null;
        enemy = data;
    }

    public int getCounter(int index) {
        return counters.containsKey(index) ? (int) counters.get(index) : 0;
    }

    public void setCounter(int index, int val) {
        counters.put(index, val);
    }

    /**
     * Returns the live map, so writes through it change what snapshot saves.
     */
    public Map getCounters() { return counters; }

    // Moves the cursor (keys 10/11) relative to the facing stored at key 12,
    // clamped to a w x h grid.
    public void moveCursor(int direction, int w, int h) {
        // Any direction other than 0, 4 or 5, or a facing outside 1..4, leaves these at 0, so the
        // cursor jumps to (0, 0).
        int x = 0;
        int y = 0;

        // Direction 0 steps along the facing (1: y-1, 2: x+1, 3: y+1, 4: x-1); direction 4 steps
        // along that vector turned one way and 5 the opposite way. For example, facing 3,
        // direction 0 and cursor (2, 4) give (2, 5).
        switch (direction) {
        case 4:
            switch ((int) values.get(12)) {
            case 1: x = (int) values.get(10) - 1; y = (int) values.get(11); break;
            case 2: x = (int) values.get(10); y = (int) values.get(11) - 1; break;
            case 3: x = (int) values.get(10) + 1; y = (int) values.get(11); break;
            case 4: x = (int) values.get(10); y = (int) values.get(11) + 1; break;
            }
            break;
        case 5:
            switch ((int) values.get(12)) {
            case 1: x = (int) values.get(10) + 1; y = (int) values.get(11); break;
            case 2: x = (int) values.get(10); y = (int) values.get(11) + 1; break;
            case 3: x = (int) values.get(10) - 1; y = (int) values.get(11); break;
            case 4: x = (int) values.get(10); y = (int) values.get(11) - 1; break;
            }
            break;
        case 0:
            switch ((int) values.get(12)) {
            case 1: x = (int) values.get(10); y = (int) values.get(11) - 1; break;
            case 2: x = (int) values.get(10) + 1; y = (int) values.get(11); break;
            case 3: x = (int) values.get(10); y = (int) values.get(11) + 1; break;
            case 4: x = (int) values.get(10) - 1; y = (int) values.get(11); break;
            }
            break;
        }

        // Clamps x to 0..w-1 and y to 0..h-1, so with h = 5 the (2, 5) above becomes (2, 4); a w
        // or h of 0 leaves -1 because the upper clamp runs last.
        if (x < 0) x = 0;
        if (x >= w) x = w - 1;
        if (y < 0) y = 0;
        if (y >= h) y = h - 1;

        values.put(10, x);
        values.put(11, y);
    }

    public void rotate(int direction) {
        // Directions 1, 2 and 3 advance the facing by one, two and three steps around 1..4, so
        // direction 3 is one step back; for example, facing 1 becomes 4. Other directions or
        // facings change nothing.
        switch (direction) {
        case 1:
            switch ((int) values.get(12)) {
            case 1: values.put(12, 2); break;
            case 2: values.put(12, 3); break;
            case 3: values.put(12, 4); break;
            case 4: values.put(12, 1); break;
            }
            break;
        case 2:
            switch ((int) values.get(12)) {
            case 1: values.put(12, 3); break;
            case 2: values.put(12, 4); break;
            case 3: values.put(12, 1); break;
            case 4: values.put(12, 2); break;
            }
            break;
        case 3:
            switch ((int) values.get(12)) {
            case 1: values.put(12, 4); break;
            case 2: values.put(12, 1); break;
            case 3: values.put(12, 2); break;
            case 4: values.put(12, 3); break;
            }
            break;
        }
    }

    public void setCursor(int x, int y) {
        values.put(10, x);
        values.put(11, y);
    }

    public void setLayout(int n, int i, int id) {
        stageIndex = n;
        subIndex = i;
        variant = id;
    }

    /**
     * These three throw NullPointerException until keys 10–12 have been set by setPosition,
     * setCursor, setMode or restore.
     */
    public int getCursorX() { return (int) values.get(10); }
    public int getCursorY() { return (int) values.get(11); }
    public int getMode() { return (int) values.get(12); }
    public long getStartTime() { return startTime; }
    public boolean isInitialized() { return initialized; }

    /**
     * Returns keys 0, 1 and 2 in that order; all three must already be set.
     */
    public int[] getScores() {
        return new int[] {
            (int) values.get(0),
            (int) values.get(1),
            (int) values.get(2),
        };
    }

    public int[] getLayout() {
        return new int[] { stageIndex, subIndex, variant };
    }

    public void resetTimer() {
        startTime = System.currentTimeMillis();
    }

    public boolean isFlagSet(int count) {
        // True only for a stored value of exactly 1; a missing index gives false.
        return counters.containsKey(count) && (int) counters.get(count) == 1;
    }

    public void setMode(int val) {
        values.put(12, val);
    }

    public void setScore(int val) {
        values.put(0, val);
    }

    public void setLastPick(int index1, int index2) {
        setValue(20, index1);
        setValue(21, index2);
    }

    public void addScore(int amount) {
        // Caps the third score at 99999999.
        int s2 = (int) values.get(2) + amount;
        if (s2 > 99999999) {
            s2 = 99999999;
        }
        values.put(2, s2);
    }

    public void subtractScore(int amount) {
        // Floors the third score at 0.
        int s2 = (int) values.get(2) - amount;
        if (s2 < 0) {
            s2 = 0;
        }
        values.put(2, s2);
    }

    public void halveScore() {
        // Integer division rounds down, so 7 becomes 3; a zero or negative value is left as it is.
        int s2 = (int) values.get(2);
        if (s2 > 0) {
            s2 /= 2;
            values.put(2, s2);
        }
    }

    public boolean isAhead() {
        // Compares score key 0 against key 1; isAheadOrTied also accepts equality.
        return (int) values.get(0) > (int) values.get(1);
    }

    public boolean isAheadOrTied() {
        return (int) values.get(0) >= (int) values.get(1);
    }
}
