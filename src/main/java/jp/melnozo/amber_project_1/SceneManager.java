/*
 * Holds global state set up at boot: load reads the typeface and three shared skills, apply
 * preloads every sound effect, and clear drops what load set, so a second load starts fresh. The
 * per-class tables are indexed by a class id from 0 to 7 and handed out as the arrays themselves,
 * so a caller that writes into a returned array changes it for every later reader. The
 * full-version flag and the billing status are plain statics: onOptionPurchased and showMessage
 * write them, and scenes read them.
 */
package jp.melnozo.amber_project_1;

import android.graphics.Typeface;

import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.engine.SoundEffectPlayer;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * The game's shared statics: the typeface, the sound and music asset paths, the class tables,
 * the battle skills every actor can fall back on, and the full-version state.
 */
public final class SceneManager {

    /** The one typeface of every text view, read from assets at boot by load. */
    public static Typeface typeface;

    // Sound effects (asset paths for SoundEffectPlayer.play)
    public static final String SE_SELECT = "se/select.ogg";
    public static final String SE_DECIDE = "se/decide.ogg";
    public static final String SE_CANCEL = "se/cancel.ogg";
    public static final String SE_USE = "se/use.ogg";
    public static final String SE_BUY = "se/buy.ogg";
    public static final String SE_DROP = "se/drop.ogg";
    public static final String SE_MAP = "se/map.ogg";
    public static final String SE_EQUIP = "se/equip.ogg";
    public static final String SE_STATUS_UP = "se/status_up.ogg";
    public static final String SE_STATUS_EXP = "se/status_exp.ogg";
    public static final String SE_CLASS_CHANGE = "se/class_change.ogg";
    public static final String SE_SKILL_CHANGE = "se/skill_change.ogg";
    public static final String SE_INN = "se/inn.ogg";
    public static final String SE_BLESSING = "se/blessing.ogg";
    public static final String SE_ENCOUNTER = "se/encounter.ogg";
    public static final String SE_DOOR = "se/door.ogg";
    public static final String SE_SPECIAL_DOOR = "se/special_door.ogg";
    public static final String SE_TRANSITION = "se/transition.ogg";
    public static final String SE_ERROR = "se/error.ogg";
    public static final String SE_LOSE = "se/lose.ogg";
    public static final String SE_COMPANION_DOWN = "se/companion_down.ogg";
    public static final String SE_COMMAND_1 = "se/command_1.ogg";
    public static final String SE_COMMAND_11 = "se/command_11.ogg";
    public static final String SE_COMMAND_12 = "se/command_12.ogg";
    public static final String SE_COMMAND_100 = "se/command_100.ogg";
    public static final String SE_RESULT_10 = "se/result_10.ogg";
    public static final String SE_RESULT_11 = "se/result_11.ogg";
    public static final String SE_RESULT_13 = "se/result_13.ogg";
    public static final String SE_RESULT_15 = "se/result_15.ogg";
    public static final String SE_RESULT_16 = "se/result_16.ogg";
    public static final String SE_RESULT_17 = "se/result_17.ogg";
    public static final String SE_RESULT_18 = "se/result_18.ogg";

    /**
     * apply loads only these paths, so an SE_ path left out of this list is never passed to
     * loadSound.
     */
    private static final String[] SOUND_EFFECTS = { SE_SELECT, SE_DECIDE, SE_CANCEL, SE_USE, SE_BUY, SE_DROP,
            SE_MAP, SE_EQUIP, SE_STATUS_UP, SE_STATUS_EXP, SE_CLASS_CHANGE, SE_SKILL_CHANGE, SE_INN, SE_BLESSING,
            SE_ENCOUNTER, SE_DOOR, SE_SPECIAL_DOOR, SE_TRANSITION, SE_ERROR, SE_LOSE, SE_COMPANION_DOWN,
            SE_COMMAND_1, SE_COMMAND_11, SE_COMMAND_12, SE_COMMAND_100, SE_RESULT_10, SE_RESULT_11, SE_RESULT_13,
            SE_RESULT_15, SE_RESULT_16, SE_RESULT_17, SE_RESULT_18 };

    // Music (intro and loop asset paths for BgmPlayer.play)
    public static final String BGM_TITLE = "bgm/title.ogg";
    public static final String BGM_GUILD = "bgm/guild.ogg";
    public static final String ALT_BGM_INTRO = "bgm/alt_intro.ogg";
    public static final String ALT_BGM_LOOP = "bgm/alt_loop.ogg";
    /** A map's music is these prefixes, the map's music id and ".ogg". */
    public static final String BGM_MAP_INTRO = "bgm/map_intro_";
    /**
     * For example, music id 3 gives bgm/map_intro_3.ogg and bgm/map_loop_3.ogg.
     */
    public static final String BGM_MAP_LOOP = "bgm/map_loop_";
    public static final String BGM_DEFAULT_FIRST = "bgm/battle_intro.ogg";
    public static final String BGM_DEFAULT_SECOND = "bgm/battle_loop.ogg";
    public static final String BGM_THEME2_FIRST = "bgm/battle2_intro.ogg";
    public static final String BGM_THEME2_SECOND = "bgm/battle2_loop.ogg";
    public static final String BGM_THEME3_FIRST = "bgm/battle3_intro.ogg";
    public static final String BGM_THEME3_SECOND = "bgm/battle3_loop.ogg";
    public static final String BGM_THEME4_FIRST = "bgm/battle4_intro.ogg";
    public static final String BGM_THEME4_SECOND = "bgm/battle4_loop.ogg";
    public static final String BGM_THEME5_FIRST = "bgm/battle5_intro.ogg";
    public static final String BGM_THEME5_SECOND = "bgm/battle5_loop.ogg";

    /**
     * Read through the asset manager by load; createFromAsset throws if the file is missing.
     */
    private static final String FONT = "font/main.ttf";

    // Skills from the skill data that every party member can use (ids in data/skill_data.csv)
    private static final int NO_ACTION_SKILL_ID = 900000;
    private static final int PRIMARY_SELF_SKILL_ID = 900001;
    private static final int SECONDARY_SELF_SKILL_ID = 900002;
    /** What an actor does when it has nothing else to do: nothing. */
    public static SkillData NO_ACTION_SKILL;
    /** The first self command: guard. */
    public static SkillData PRIMARY_SELF_SKILL;
    /** The second self command: change rows. */
    public static SkillData SECONDARY_SELF_SKILL;

    // Class tables, by class id 0 to 7 (class_name_<id>)
    /** Added to 3d4 for each of STR, INT, VIT, MND, DEX, AGI when a character is rolled. */
    private static final int[][] BASE_STATS = {
            { 4, 0, 3, 0, 1, 1 }, { 3, 0, 4, 2, 0, 0 }, { 1, 1, 0, 0, 3, 4 }, { 2, 0, 1, 0, 4, 2 },
            { 0, 5, 0, 2, 1, 1 }, { 1, 1, 2, 4, 0, 1 }, { 3, 1, 2, 1, 1, 2 }, { 0, 3, 1, 3, 1, 1 } };
    /** Growth ratings of the six stats, 1 (slow) to 7 (fast). */
    private static final int[][] RATING_LEVELS = {
            { 6, 2, 5, 2, 4, 4 }, { 5, 2, 6, 4, 3, 3 }, { 4, 3, 3, 3, 6, 6 }, { 4, 2, 4, 3, 6, 5 },
            { 2, 7, 2, 5, 4, 4 }, { 3, 4, 4, 7, 3, 3 }, { 5, 4, 4, 4, 4, 4 }, { 2, 6, 3, 6, 3, 3 } };
    /** Hit (208) and evasion (209) bonuses. */
    private static final int[][] BASE_VALUES = {
            { 5, 0 }, { 3, 0 }, { 2, 6 }, { 6, 3 }, { 0, 2 }, { 0, 2 }, { 4, 4 }, { 1, 3 } };
    /** Element attack and resistance tables (9 elements each, percent above 100) and ailment resistances. */
    private static final int[] NO_ELEMENTS = new int[9];
    /**
     * Nine columns per row, one per element. Class 4 has 10 in columns 3 to 6, and class 7 spreads
     * 5s and 10s over the last six columns.
     */
    private static final int[][] GROUP400_VALUES = {
            NO_ELEMENTS, { 10, 10, 10, 0, 0, 0, 0, 0, 0 }, NO_ELEMENTS, NO_ELEMENTS,
            { 0, 0, 0, 10, 10, 10, 10, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 20, 0 }, NO_ELEMENTS, { 0, 0, 0, 5, 5, 5, 5, 10, 10 } };
    /**
     * Unlike the 400 table, every class has its own row here; class 5 mixes 10 and 20 across
     * columns 4 to 7.
     */
    private static final int[][] GROUP500_VALUES = {
            { 10, 10, 0, 0, 0, 0, 0, 0, 0 }, { 10, 10, 10, 0, 0, 10, 0, 0, 0 }, { 0, 0, 0, 20, 0, 0, 0, 0, 0 },
            { 0, 20, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 20, 0, 20, 0, 0 }, { 0, 0, 0, 0, 10, 20, 10, 20, 0 },
            { 10, 0, 10, 0, 10, 10, 0, 0, 0 }, { 0, 0, 0, 0, 10, 10, 10, 10, 0 } };
    /** HP before stats: added to twice VIT and half STR. */
    private static final int[] BASE_HP = { 14, 16, 8, 10, 4, 8, 12, 6 };
    /** Starting weapon and armour (ids in data/item_data.csv). */
    private static final int[][] PARTY_UNIT_IDS = {
            { 101, 201 }, { 102, 202 }, { 103, 201 }, { 104, 201 }, { 105, 203 }, { 106, 203 }, { 101, 202 }, { 105, 203 } };
    /** Starting skills (ids in data/skill_data.csv). */
    private static final int[][] SKILL_IDS = {
            { 1001 }, { 1002 }, { 1003 }, { 1004 }, { 1005, 1006 }, { 1007, 1008 }, { 1001, 1003 }, { 1005, 1007 } };

    /**
     * Starts false in every process and is private, so onOptionPurchased is the only place that
     * sets it.
     */
    private static boolean fullVersion;
    /**
     * Private, so showMessage is its only writer and count its only reader.
     */
    private static int billingStatus;

    private SceneManager() {
    }

    public static int[] getBaseStats(int classId) {
        // Class 0 gets { 4, 0, 3, 0, 1, 1 }, so its STR is 3d4 plus 4, from 7 to 16. An id outside
        // 0 to 7 throws ArrayIndexOutOfBoundsException, as in every getter here.
        return BASE_STATS[classId];
    }

    public static int[] getRatingLevels(int classId) {
        // Same stat order as the base stats; class 4 rates INT 7, the highest, and STR and VIT 2.
        return RATING_LEVELS[classId];
    }

    public static int[] getBaseValues(int classId) {
        // Each row is { hit, evasion }; class 2 adds 2 to hit and 6 to evasion.
        return BASE_VALUES[classId];
    }

    public static int[] getGroup300Values(int classId) {
        // The class id is ignored. Every class gets NO_ELEMENTS, the same array that fills rows 0,
        // 2, 3 and 6 of the 400 table, so a write into one shows in all of them.
        return NO_ELEMENTS;
    }

    public static int[] getGroup400Values(int classId) {
        return GROUP400_VALUES[classId];
    }

    public static int[] getGroup500Values(int classId) {
        return GROUP500_VALUES[classId];
    }

    public static int[] getPartyUnitIds(int classId) {
        // Each row is { weapon, armour }; class 6 starts with item 101, the same weapon as class
        // 0, and armour 202.
        return PARTY_UNIT_IDS[classId];
    }

    public static int[] getSkillIds(int classId) {
        // Rows differ in length: classes 0 to 3 start with one skill, and classes 4 to 7 with two.
        return SKILL_IDS[classId];
    }

    /** Maximum HP of a class with the given STR, INT, VIT, MND, DEX and AGI. */
    public static int calcHp(int classId, int[] stats) {
        // Integer division rounds half STR down; class 0 with STR 7 and VIT 6 gets 14 + 12 + 3 =
        // 29.
        return BASE_HP[classId] + stats[2] * 2 + stats[0] / 2;
    }

    /** The full version is on only after a purchase result for it said so. */
    public static boolean isFullVersion() {
        return fullVersion;
    }

    public static void onOptionPurchased() {
        // One-way: nothing in this class sets it back to false.
        fullVersion = true;
    }

    /** Keeps the billing check's outcome: 1 ok, 1000 no billing, 1001 setup failed, 1002 query failed. */
    public static void showMessage(int status) {
        billingStatus = status;
    }

    /** The billing check's outcome, 0 until it is known. */
    public static int count() {
        return billingStatus;
    }

    /** Drops what load read, so that a second boot reads it afresh. */
    public static void clear() {
        // Only the fields that load sets are cleared; fullVersion and billingStatus survive a
        // clear.
        typeface = null;
        NO_ACTION_SKILL = null;
        PRIMARY_SELF_SKILL = null;
        SECONDARY_SELF_SKILL = null;
    }

    /** Reads the typeface from assets and the shared battle skills from the skill data. */
    public static void load(GameDataStore store) {
        typeface = Typeface.createFromAsset(ResourceHelper.getAssets(), FONT);
        NO_ACTION_SKILL = store.loadEnemy(NO_ACTION_SKILL_ID);
        PRIMARY_SELF_SKILL = store.loadEnemy(PRIMARY_SELF_SKILL_ID);
        SECONDARY_SELF_SKILL = store.loadEnemy(SECONDARY_SELF_SKILL_ID);
    }

    /** Loads every sound effect into the player. */
    public static void apply(SoundEffectPlayer player) {
        // Walks the whole list in order on every call, so calling apply twice hands every path to
        // loadSound again.
        for (String sound : SOUND_EFFECTS) {
            player.loadSound(sound);
        }
    }
}
