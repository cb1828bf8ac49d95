/*
 * Holds one combatant's numbers as keyed values through the parent's getValue and putValue, builds
 * them from level tables or from saved arrays, and draws the combatant as a card with a portrait,
 * a status icon and a gauge. Items placed in slots add their attribute arrays onto the stat keys,
 * and removing them subtracts the same arrays; updateRank and updateGauge then re-derive key 14001
 * and the gauge sprite from the changed keys. Per-frame calls to setScale drive the highlight fade
 * and the blink cycle that picks the cursor overlay, while the layer field picks which layout
 * render and hitTest use. Turn hooks move key 111, the amount spent, against the ceiling in key
 * 110 and refresh the gauge after each change. Overlay samples are summed by accumulateSample,
 * averaged in commitSamples and turned into score increments.
 */
package jp.melnozo.amber_project_1.battle2;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import com.common.util.GlContext;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureRegion;

public final class GameSession extends Actor {
    /**
     * The keys saved by getSlotValues and filled by position in the loading constructors, so the
     * order here must match the saved int arrays; the list holds 71 keys.
     */
    private static final int[] slotKeys = { 100, 110, 111, 130, 131, 132, 133, 134, 135, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 300, 301,
            302, 303, 304, 305, 306, 307, 308, 400, 401, 402, 403, 404, 405, 406, 407, 408, 500, 501, 502, 503, 504, 505, 506, 507, 508, 10000, 10001,
            10002, 11000, 11001, 11002, 11003, 11004, 11005, 12000, 12001, 12002, 12003, 12004, 12005, 13000, 13001, 13002, 13003, 13004, 13005,
            14000, 14001, 20000, 20001 };
    /**
     * Loops use this count instead of slotKeys.length, so it must stay equal to the number of keys
     * above.
     */
    private static final int slotCount;
    private static final int[] pageKeys;
    private static final int pageKeyCount;
    private static final int[] bonusKeys;
    private static final int bonusKeyCount;
    private static final int[] ratingKeys;
    private static final int ratingKeyCount;
    private static final int[] scoreKeys;
    private static final int scoreKeyCount;
    private static final TextureRegion[] bodySprites;
    private static final TextureRegion[] iconSprites;
    private static final TextureRegion barSprite;
    private static final int[] statKeys2;
    private static final int statKeyCount;
    private static final int[] trackedKeys;
    private static final int trackedKeyCount;
    private static final int[] slotIndices;
    private static final int slotIndexCount;
    private static final TextureRegion highlightSprite;
    private static final TextureRegion[] cursorSprites;
    private static final int[] cycleSlots;
    private static final int cycleSlotCount;
    /**
     * Built in initLayout from key 1001, so render needs initLayout to have run.
     */
    private TextureRegion portraitSprite;
    private TextureRegion gaugeSprite;
    private float portraitX;
    private float bodyX;
    private float iconX;
    private float barX;
    /**
     * Pixel width of the filled part of the 56-pixel bar, set by updateGauge.
     */
    private float gaugeWidth;
    /**
     * Hit box used while layer is 1; it starts at y 288, eight pixels above bounds.
     */
    private RectF bodyBounds;
    /**
     * Number of accumulateSample calls since resetSamples; commitSamples divides each sum by it.
     */
    private int sampleCount;
    private float flashAlpha;
    private boolean flashReverse;
    private boolean blinkPhase;
    /**
     * Position in cycleSlots where the next blink search starts, so active effects are shown in
     * turn.
     */
    private int cycleCursor;
    private float blinkTimer;
    private float waitTimer;
    /**
     * Shake step from 0 to 6, advanced by checkHit and reset by onPress.
     */
    private int moveStep;
    private float offsetX2;
    private float offsetY2;
    private float idleTimer;
    /**
     * Items keyed by slot position; getSlots reads positions 0, 1, 10, 11, 20 and 21.
     */
    private Map slots;
    /**
     * Skill data keyed by SkillData.getGroup(); getCards and the reset methods read groups 0 to 5.
     */
    private Map cards;
    private Map sampleSums;
    /**
     * Index into cursorSprites, or -1 when no cursor is drawn.
     */
    private int selectedIndex;
    private byte[] data;

    static {
        slotCount = 71;
        // Keys read by getPageValues, in this order.
        pageKeys = new int[] { 110, 111, 10000, 10001, 130, 131, 132, 133, 134, 135 };
        pageKeyCount = 10;
        bonusKeys = new int[] { 13000, 13001, 13002, 13003, 13004, 13005 };
        bonusKeyCount = 6;
        ratingKeys = new int[] { 11000, 11001, 11002, 11003, 11004, 11005 };
        ratingKeyCount = 6;
        scoreKeys = new int[] { 12000, 12001, 12002, 12003, 12004, 12005 };
        scoreKeyCount = 6;
        // Card backgrounds: index 0 is the plain layout, 1 is used in layers 1 and 5, and 2
        // replaces either when flag 0 is set and is always used while shaking in layer 3.
        bodySprites = new TextureRegion[] {
                new TextureRegion(0.0078125F, 0.2890625F, 0.15625F, 0.203125F),
                new TextureRegion(0.1796875F, 0.2890625F, 0.15625F, 0.203125F),
                new TextureRegion(0.3515625F, 0.2890625F, 0.15625F, 0.203125F) };
        iconSprites = new TextureRegion[] {
                new TextureRegion(0.0078125F, 0.1484375F, 0.03125F, 0.03125F),
                new TextureRegion(0.046875F, 0.1484375F, 0.03125F, 0.03125F) };
        barSprite = new TextureRegion(0.8515625F, 0.0078125F, 0.109375F, 0.01953125F);
        // Thirty-eight keys in the index order of ItemData.toAttrArray(): setSlot adds element i
        // to key i and unapplySlot subtracts it, so both arrays must stay aligned.
        statKeys2 = new int[] {
                200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 14000,
                300, 301, 302, 303, 304, 305, 306, 307, 308,
                400, 401, 402, 403, 404, 405, 406, 407, 408,
                500, 501, 502, 503, 504, 505, 506, 507, 508 };
        statKeyCount = 38;
        // Forty-three keys aligned with ItemData.getExtraStats() the same way statKeys2 is aligned
        // with toAttrArray().
        trackedKeys = new int[] {
                130, 131, 132, 133, 134, 135,
                200, 201, 202, 203, 204, 205, 206, 207, 208, 209,
                300, 301, 302, 303, 304, 305, 306, 307, 308,
                400, 401, 402, 403, 404, 405, 406, 407, 408,
                500, 501, 502, 503, 504, 505, 506, 507, 508 };
        trackedKeyCount = 43;
        // Keys of sampleSums; position i pairs with overlay value 30 + i in accumulateSample and
        // with score key 12000 + i in commitSamples.
        slotIndices = new int[] { 0, 1, 2, 3, 4, 5 };
        slotIndexCount = 6;
        // Drawn over the body in layer 5 with flashAlpha as its alpha.
        highlightSprite = new TextureRegion(0.5234375F, 0.2890625F, 0.15625F, 0.203125F);
        // Eight cursor overlays: indices 0 to 5 are chosen by the blink cycle for the matching
        // entry of cycleSlots, and 6 and 7 are chosen when key 100 holds 1 or 2.
        cursorSprites = new TextureRegion[] {
                new TextureRegion(0.0078125F, 0.5078125F, 0.125F, 0.125F),
                new TextureRegion(0.1484375F, 0.5078125F, 0.125F, 0.125F),
                new TextureRegion(0.2890625F, 0.5078125F, 0.125F, 0.125F),
                new TextureRegion(0.4296875F, 0.5078125F, 0.125F, 0.125F),
                new TextureRegion(0.5703125F, 0.5078125F, 0.125F, 0.125F),
                new TextureRegion(0.7109375F, 0.5078125F, 0.125F, 0.125F),
                new TextureRegion(0.7265625F, 0.3671875F, 0.125F, 0.125F),
                new TextureRegion(0.8671875F, 0.3671875F, 0.125F, 0.125F) };
        // Effect ids probed by hasEffect in the blink cycle; an id's position here is the cursor
        // sprite index shown for it.
        cycleSlots = new int[] { 2, 3, 4, 5, 6, 7 };
        cycleSlotCount = 6;
    }

    /**
     * Builds a new combatant from the level tables for paramInt1, which is also stored in key
     * 10002 so applyLevelStats can later rebase from it. paramInt2 becomes the ceiling in key 110,
     * and the six entries of paramArrayOfInt seed both keys 130 to 135 and keys 13000 to 13005.
     * The tables must hold at least 6 rating levels, 2 base values and 9 values in each of the
     * three groups, or the array reads below fail.
     */
    public GameSession(int paramInt1, int paramInt2, int[] paramArrayOfInt) {
        slots = new HashMap();
        cards = new HashMap();
        sampleSums = new HashMap();
        selectedIndex = -1;
        // Each switch case below reads one fixed index, so these arrays are only indexed, never
        // walked by length.
        int[] arrayOfInt1 = SceneManager.getRatingLevels(paramInt1);
        int[] arrayOfInt2 = SceneManager.getBaseValues(paramInt1);
        int[] arrayOfInt3 = SceneManager.getGroup300Values(paramInt1);
        int[] arrayOfInt4 = SceneManager.getGroup400Values(paramInt1);
        int[] arrayOfInt5 = SceneManager.getGroup500Values(paramInt1);
        Object slotValue;
        // Gives every slot key a starting value; keys with no case, such as 100, 202 or 14000,
        // fall to the default and start at 0.
        for (int i = 0; i < slotCount; i++) {
            switch (slotKeys[i]) {
            case 11000:
                // Rating levels are stored converted; a level of 3 is stored as 250.
                slotValue = Integer.valueOf(toBonusKey(arrayOfInt1[0]));
                break;
            case 11001:
                slotValue = Integer.valueOf(toBonusKey(arrayOfInt1[1]));
                break;
            case 11002:
                slotValue = Integer.valueOf(toBonusKey(arrayOfInt1[2]));
                break;
            case 11003:
                slotValue = Integer.valueOf(toBonusKey(arrayOfInt1[3]));
                break;
            case 11004:
                slotValue = Integer.valueOf(toBonusKey(arrayOfInt1[4]));
                break;
            case 11005:
                slotValue = Integer.valueOf(toBonusKey(arrayOfInt1[5]));
                break;
            case 13000:
                slotValue = Integer.valueOf(paramArrayOfInt[0]);
                break;
            case 13001:
                slotValue = Integer.valueOf(paramArrayOfInt[1]);
                break;
            case 13002:
                slotValue = Integer.valueOf(paramArrayOfInt[2]);
                break;
            case 13003:
                slotValue = Integer.valueOf(paramArrayOfInt[3]);
                break;
            case 13004:
                slotValue = Integer.valueOf(paramArrayOfInt[4]);
                break;
            case 13005:
                slotValue = Integer.valueOf(paramArrayOfInt[5]);
                break;
            case 130:
                slotValue = Integer.valueOf(paramArrayOfInt[0]);
                break;
            case 131:
                slotValue = Integer.valueOf(paramArrayOfInt[1]);
                break;
            case 132:
                slotValue = Integer.valueOf(paramArrayOfInt[2]);
                break;
            case 133:
                slotValue = Integer.valueOf(paramArrayOfInt[3]);
                break;
            case 134:
                slotValue = Integer.valueOf(paramArrayOfInt[4]);
                break;
            case 135:
                slotValue = Integer.valueOf(paramArrayOfInt[5]);
                break;
            case 200:
            case 203:
                // These 1 and 6 amounts are what setSlot(0) subtracts and unapplySlot(0) adds
                // back.
                slotValue = Integer.valueOf(1);
                break;
            case 201:
            case 204:
                slotValue = Integer.valueOf(6);
                break;
            case 208:
                slotValue = Integer.valueOf(arrayOfInt2[0]);
                break;
            case 209:
                slotValue = Integer.valueOf(arrayOfInt2[1]);
                break;
            case 300:
                // Groups 300 and 400 are stored 100 above the table value, unlike groups 500 and
                // 200; applyLevelStats only applies differences, so the offset carries through a
                // level change.
                slotValue = Integer.valueOf(arrayOfInt3[0] + 100);
                break;
            case 301:
                slotValue = Integer.valueOf(arrayOfInt3[1] + 100);
                break;
            case 302:
                slotValue = Integer.valueOf(arrayOfInt3[2] + 100);
                break;
            case 303:
                slotValue = Integer.valueOf(arrayOfInt3[3] + 100);
                break;
            case 304:
                slotValue = Integer.valueOf(arrayOfInt3[4] + 100);
                break;
            case 305:
                slotValue = Integer.valueOf(arrayOfInt3[5] + 100);
                break;
            case 306:
                slotValue = Integer.valueOf(arrayOfInt3[6] + 100);
                break;
            case 307:
                slotValue = Integer.valueOf(arrayOfInt3[7] + 100);
                break;
            case 308:
                slotValue = Integer.valueOf(arrayOfInt3[8] + 100);
                break;
            case 400:
                slotValue = Integer.valueOf(arrayOfInt4[0] + 100);
                break;
            case 401:
                slotValue = Integer.valueOf(arrayOfInt4[1] + 100);
                break;
            case 402:
                slotValue = Integer.valueOf(arrayOfInt4[2] + 100);
                break;
            case 403:
                slotValue = Integer.valueOf(arrayOfInt4[3] + 100);
                break;
            case 404:
                slotValue = Integer.valueOf(arrayOfInt4[4] + 100);
                break;
            case 405:
                slotValue = Integer.valueOf(arrayOfInt4[5] + 100);
                break;
            case 406:
                slotValue = Integer.valueOf(arrayOfInt4[6] + 100);
                break;
            case 407:
                slotValue = Integer.valueOf(arrayOfInt4[7] + 100);
                break;
            case 408:
                slotValue = Integer.valueOf(arrayOfInt4[8] + 100);
                break;
            case 500:
                slotValue = Integer.valueOf(arrayOfInt5[0]);
                break;
            case 501:
                slotValue = Integer.valueOf(arrayOfInt5[1]);
                break;
            case 502:
                slotValue = Integer.valueOf(arrayOfInt5[2]);
                break;
            case 503:
                slotValue = Integer.valueOf(arrayOfInt5[3]);
                break;
            case 504:
                slotValue = Integer.valueOf(arrayOfInt5[4]);
                break;
            case 505:
                slotValue = Integer.valueOf(arrayOfInt5[5]);
                break;
            case 506:
                slotValue = Integer.valueOf(arrayOfInt5[6]);
                break;
            case 507:
                slotValue = Integer.valueOf(arrayOfInt5[7]);
                break;
            case 508:
                slotValue = Integer.valueOf(arrayOfInt5[8]);
                break;
            case 10000:
                // Key 10000 is compared with the failure count in key 10001 by onTurnStart;
                // starting at 3, key 100 becomes 1 while fewer than three failures have been
                // counted.
                slotValue = Integer.valueOf(3);
                break;
            case 10002:
                slotValue = Integer.valueOf(paramInt1);
                break;
            case 100:
            default:
                slotValue = Integer.valueOf(0);
                break;
            case 110:
                slotValue = Integer.valueOf(paramInt2);
            }
            putValue(slotKeys[i], ((Integer) slotValue).intValue());
        }
        // Each pair key starts at zero for a new combatant.
        for (int j = 0; j < pairCount; j++) {
            putValue(pairKeys[j], 0);
        }
        putValue(100, 0);
        // Key 1001 set to 1 places the card in column 0 when initLayout computes its position.
        putValue(1000, 1);
        putValue(1001, 1);
    }

    /**
     * Restores a combatant from saved data: paramArrayOfInt1 must hold at least 71 values in
     * slotKeys order and paramArrayOfInt2 one value per pair key. loadSlots only fills the map and
     * does not add item attributes onto stat keys, so the saved values are used as they stand.
     * applyBonuses runs last because it reads keys 20000 and 20001 from the restored values.
     */
    public GameSession(int paramInt1, String paramString, byte[] paramArrayOfByte, int[] paramArrayOfInt1, int[] paramArrayOfInt2, ItemData[] paramArrayOfItemData, SkillData[] paramArrayOfSkillData) {
        slots = new HashMap();
        cards = new HashMap();
        sampleSums = new HashMap();
        selectedIndex = -1;
        id = paramInt1;
        name = paramString;
        data = paramArrayOfByte;
        int i = 0;
        while (i < slotCount) {
            putValue(slotKeys[i], paramArrayOfInt1[i]);
            i++;
        }
        for (int j = 0; j < pairCount; j++)
            putValue(pairKeys[j], paramArrayOfInt2[j]);
        loadSlots(paramArrayOfItemData);
        loadCards(paramArrayOfSkillData);
        applyBonuses();
    }

    /**
     * Same restore as the constructor above but with no pair array, so pair keys are not written
     * here, and only key 1000 is forced to 1.
     */
    public GameSession(int paramInt, String paramString, byte[] paramArrayOfByte, int[] paramArrayOfInt, ItemData[] paramArrayOfItemData, SkillData[] paramArrayOfSkillData) {
        slots = new HashMap();
        cards = new HashMap();
        sampleSums = new HashMap();
        selectedIndex = -1;
        id = paramInt;
        name = paramString;
        data = paramArrayOfByte;
        int i = 0;
        while (i < slotCount) {
            putValue(slotKeys[i], paramArrayOfInt[i]);
            i++;
        }
        putValue(1000, 1);
        loadSlots(paramArrayOfItemData);
        loadCards(paramArrayOfSkillData);
        applyBonuses();
    }

    /**
     * A null array leaves the map empty; each item is keyed by its own value 1002, so two items
     * with the same value leave only the later one.
     */
    private void loadSlots(ItemData[] paramArrayOfItemData) {
        if (paramArrayOfItemData != null) {
            int i = paramArrayOfItemData.length;
            for (int j = 0; j < i; j++) {
                ItemData localItemData = paramArrayOfItemData[j];
                slots.put(Integer.valueOf(localItemData.getValue(1002)), localItemData);
            }
        }
    }

    /**
     * Positive values in keys 20000 and 20001 become effects 2 and 6 with that amount; zero or
     * negative values add nothing.
     */
    private void applyBonuses() {
        int i = getValue(20000);
        if (i > 0)
            addEffect(2, 0, i, -1);
        int j = getValue(20001);
        if (j > 0)
            addEffect(6, 0, j, -1);
    }

    /**
     * Derives rank key 14001 from key 14000: 2 or less gives 0, 3 and 4 give 1, 5 and 6 give 2,
     * and 7 or more gives 3. For example, 5 gives rank 2, which onDeath turns into a 20 percent
     * reduction.
     */
    private void updateRank() {
        int i = getValue(14000);
        if (i <= 2) {
            putValue(14001, 0);
            return;
        }
        switch (i) {
        case 3:
        case 4:
            putValue(14001, 1);
            break;
        case 5:
        case 6:
            putValue(14001, 2);
            break;
        default:
            putValue(14001, 3);
        }
    }

    /**
     * Same pattern as loadSlots, keyed by group; a null array adds nothing and a repeated group
     * keeps the later entry.
     */
    private void loadCards(SkillData[] paramArrayOfSkillData) {
        if (paramArrayOfSkillData != null) {
            int i = paramArrayOfSkillData.length;
            for (int j = 0; j < i; j++) {
                SkillData localSkillData = paramArrayOfSkillData[j];
                cards.put(Integer.valueOf(localSkillData.getGroup()), localSkillData);
            }
        }
    }

    // Maps a level from 0 to 8 onto a value between 280 and 200.
    private static int toBonusKey(int paramInt) {
        // There is no clamp: a level of 9 gives 190 and a level of -1 gives 290.
        return (8 - paramInt) * 10 + 200;
    }

    /**
     * Reverses what setSlot added for the item at this position: the attribute array always, and
     * the extra array only when the item has one. The map entry is not removed here; removeSlot
     * and removeFinished do that after this call.
     */
    private void unapplySlot(int paramInt) {
        if (slots.containsKey(Integer.valueOf(paramInt))) {
            ItemData localItemData = (ItemData) slots.get(Integer.valueOf(paramInt));
            int[] arrayOfInt1 = localItemData.toAttrArray();
            for (int i = 0; i < statKeyCount; i++) {
                int i2 = getValue(statKeys2[i]);
                putValue(statKeys2[i], i2 - arrayOfInt1[i]);
            }
            int[] arrayOfInt2 = localItemData.getExtraStats();
            if (arrayOfInt2 != null)
                for (int j = 0; j < trackedKeyCount; j++) {
                    int i1 = getValue(trackedKeys[j]);
                    putValue(trackedKeys[j], i1 - arrayOfInt2[j]);
                }
        }
        // Slot 0 gives back the 1 and 6 amounts that setSlot(0) took from keys 200, 201, 203 and
        // 204.
        if (paramInt == 0) {
            putValue(200, getValue(200) + 1);
            putValue(201, getValue(201) + 6);
            putValue(203, getValue(203) + 1);
            putValue(204, getValue(204) + 6);
        }
        // Key 14000 is one of the stat keys, so the rank is re-derived after the subtraction.
        updateRank();
    }

    @Override
    public final void updateFrame() {
        // Restarts the timer checkThreshold counts and switches to layer 1, the raised layout that
        // hitTest checks against bodyBounds.
        waitTimer = 0.0F;
        layer = 1;
    }

    @Override
    public final void onPress() {
        // Starts the shake from step 0 with no offset in layer 3, the layout render draws with
        // offsetX2 and offsetY2 added.
        moveStep = 0;
        offsetX2 = 0.0F;
        offsetY2 = 0.0F;
        layer = 3;
    }

    // Shakes the sprite through six random offsets before finishing.
    @Override
    public final boolean checkHit() {
        boolean bool = false;
        // Each call draws fresh magnitudes of 20 plus a random integer, divided by 10, so each
        // offset is at least 2.0 and changes every step.
        float f1 = (20 + GlContext.randomInt(0, 80)) / 10.0F;
        float f2 = (20 + GlContext.randomInt(0, 60)) / 10.0F;
        // Steps 0 to 5 each set one offset, advance the step and return false; the signs run
        // (+,+), (-,-), (+,-), (-,+), (+,+), (-,-). Step 6 drops back to layer 0 and returns true,
        // and since the step stays at 6 every later call also returns true until onPress resets
        // it.
        switch (moveStep) {
        default:
            return bool;
        case 0:
        case 4:
            offsetX2 = f1;
            offsetY2 = f2;
            moveStep = (1 + moveStep);
            return bool;
        case 1:
        case 5:
            offsetX2 = (-f1);
            offsetY2 = (-f2);
            moveStep = (1 + moveStep);
            return bool;
        case 2:
            offsetX2 = f1;
            offsetY2 = (-f2);
            moveStep = (1 + moveStep);
            return bool;
        case 3:
            offsetX2 = (-f1);
            offsetY2 = f2;
            moveStep = (1 + moveStep);
            return bool;
        case 6:
        }
        layer = 0;
        bool = true;
        return bool;
    }

    @Override
    public final void onRelease() {
        // Restarts the timer isInRange counts.
        idleTimer = 0.0F;
    }

    @Override
    public final void onTurnStart() {
        // Copying the ceiling into the spent key leaves nothing remaining, so updateGauge shrinks
        // the gauge to zero width.
        putValue(111, getValue(110));
        updateGauge();
        // With key 10000 at 3 and failures at 0 to 2, key 100 becomes 1; at 3 or more failures it
        // becomes 2 and keys 130 to 135 are reduced.
        if (getValue(10000) > getValue(10001)) {
            putValue(100, 1);
        } else {
            putValue(100, 2);
            int[] arrayOfInt = {130, 131, 132, 133, 134, 135};
            for (int i = 0; i < 6; i++) {
                int j = getValue(arrayOfInt[i]);
                // Only values of 10 or more drop, by randomInt(1, 1 + j / 20); a value of 45 uses
                // randomInt(1, 3), and values below 10 never change here.
                if (j >= 10)
                    putValue(arrayOfInt[i], j - GlContext.randomInt(1, 1 + j / 20));
            }
        }
        // Flags, effects and children are cleared after key 100 is set and before the cursor is
        // chosen from it.
        resetFlags();
        clearEffects();
        clearChildren();
        // Cursor 6 or 7 follows the value just written to key 100; any other value leaves
        // selectedIndex as it was.
        switch (getValue(100)) {
        case 1:
            selectedIndex = 6;
            break;
        case 2:
            selectedIndex = 7;
            break;
        default:
            break;
        }
    }

    @Override
    public final boolean canAct() {
        // Always succeeds, setting flag 11 and dropping to layer 0.
        setFlag(11);
        setLayer(0);
        return true;
    }

    @Override
    public final void onTurnEnd() {
        setFlag(11);
    }

    public final ItemData getSlot(int paramInt) {
        // Returns null when the position has no item.
        return slots.containsKey(Integer.valueOf(paramInt)) ? (ItemData) slots.get(Integer.valueOf(paramInt)) : null;
    }

    public final void initLayout() {
        // Key 1001 is one-based, so column i is 0 for the first card; columns are 92 pixels apart.
        // With key 1001 at 2, i is 1 and portraitX is 116, bodyX 108, iconX 109, barX 124 and
        // offsetX 148.
        int i = -1 + getValue(1001);
        // The portrait's left texture coordinate moves 68 texels per column in a 512-wide texture;
        // column 1 starts at 72 / 512.
        portraitSprite = new TextureRegion((68 * i + 4) / 512.0F, 0.0078125F, 0.125F, 0.125F);
        portraitX = (24 + i * 92);
        bodyX = (16 + i * 92);
        iconX = (17 + i * 92);
        barX = (32 + i * 92);
        offsetX = (32.0F + portraitX);
        offsetY = 336.0F;
        // bounds covers y 296 to 384 and bodyBounds y 288 to 384, matching the lower and raised
        // layouts that render draws.
        bounds = new RectF(bodyX, 296.0F, 80.0F + bodyX, 384.0F);
        bodyBounds = new RectF(bodyX, 288.0F, 80.0F + bodyX, 384.0F);
        // gaugeSprite is first created here, so render also relies on initLayout having run.
        updateGauge();
    }

    @Override
    public final void setScale(float paramFloat) {
        // paramFloat is treated as elapsed time: the fade moves 2.0 per unit, so a full fade in
        // takes 0.5, and the blink below toggles once per 1.0 accumulated.
        switch (layer) {
        case 5:
            // Fades the highlight in and out.
            if (!flashReverse) {
                flashAlpha += 2.0F * paramFloat;
                if (flashAlpha >= 1.0F) {
                    flashAlpha = 1.0F;
                    flashReverse = true;
                }
            } else {
                flashAlpha -= 2.0F * paramFloat;
                if (flashAlpha <= 0.0F) {
                    flashAlpha = 0.0F;
                    flashReverse = false;
                }
            }
            break;
        default:
            break;
        }
        // Each toggle restarts the timer from zero instead of keeping the overshoot; the off phase
        // clears the cursor and the on phase picks one.
        blinkTimer = (paramFloat + blinkTimer);
        if (blinkTimer >= 1.0F) {
            blinkTimer = 0.0F;
            blinkPhase = !blinkPhase;
            if (!blinkPhase) {
                selectedIndex = -1;
            } else {
                cycle: switch (getValue(100)) {
                case 1:
                    selectedIndex = 6;
                    break;
                case 2:
                    selectedIndex = 7;
                    break;
                default:
                    // Shows the next active effect, continuing after the last one shown.
                    for (int i = cycleCursor; i < cycleSlotCount; i++) {
                        if (hasEffect(cycleSlots[i])) {
                            selectedIndex = i;
                            cycleCursor = i + 1;
                            break cycle;
                        }
                    }
                    for (int k = 0; k < cycleCursor; k++) {
                        if (hasEffect(cycleSlots[k])) {
                            selectedIndex = k;
                            cycleCursor = k + 1;
                            break cycle;
                        }
                    }
                    // No active effect among cycleSlots: no cursor is shown and the search
                    // restarts from the beginning.
                    selectedIndex = -1;
                    cycleCursor = 0;
                    break;
                }
            }
        }
    }

    public final void setSlot(int paramInt, ItemData paramItemData) {
        // The earlier item at this position is not subtracted here; removeSlot does that.
        slots.put(Integer.valueOf(paramInt), paramItemData);
        // An item in slot 0 takes away the 1 and 6 amounts the new-combatant constructor gave keys
        // 200, 201, 203 and 204, and unapplySlot(0) restores them.
        if (paramInt == 0) {
            putValue(200, getValue(200) - 1);
            putValue(201, getValue(201) - 6);
            putValue(203, getValue(203) - 1);
            putValue(204, getValue(204) - 6);
        }
        if (slots.containsKey(Integer.valueOf(paramInt))) {
            ItemData localItemData = (ItemData) slots.get(Integer.valueOf(paramInt));
            int[] arrayOfInt1 = localItemData.toAttrArray();
            // Adds element i of the attribute array to statKeys2[i]; the array must hold at least
            // 38 values, and the extra array at least 43 when present.
            for (int i = 0; i < statKeyCount; i++) {
                int i2 = getValue(statKeys2[i]);
                putValue(statKeys2[i], i2 + arrayOfInt1[i]);
            }
            int[] arrayOfInt2 = localItemData.getExtraStats();
            if (arrayOfInt2 != null) {
                int j = 0;
                while (j < trackedKeyCount) {
                    int i1 = getValue(trackedKeys[j]);
                    putValue(trackedKeys[j], i1 + arrayOfInt2[j]);
                    j++;
                }
            }
        }
        // The added attributes can change key 14000 and the gauge keys, so both derived values are
        // refreshed.
        updateRank();
        updateGauge();
    }

    public final void render(SpriteBatch paramSpriteBatch) {
        // Layer 1 draws the raised card 8 pixels higher, layer 3 the shaken card, layer 5 the
        // flashing card, and any other layer the resting card; in each, the status icon is icon 0
        // when isAlive() and icon 1 otherwise, and the bar background is drawn before the gauge on
        // top of it.
        switch (layer) {
        case 1:
            if (getFlagState(0)) {
                paramSpriteBatch.draw(bodySprites[2], bodyX, 288.0F, 80.0F, 104.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                paramSpriteBatch.draw(bodySprites[1], bodyX, 288.0F, 80.0F, 104.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            }
            paramSpriteBatch.draw(portraitSprite, portraitX, 296.0F, 64.0F, 64.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            if (selectedIndex != -1)
                paramSpriteBatch.draw(cursorSprites[selectedIndex], portraitX, 296.0F, 64.0F, 64.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            if (isAlive()) {
                paramSpriteBatch.draw(iconSprites[0], iconX, 360.0F, 16.0F, 16.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                paramSpriteBatch.draw(iconSprites[1], iconX, 360.0F, 16.0F, 16.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            }
            paramSpriteBatch.draw(barSprite, barX, 364.0F, 56.0F, 10.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            paramSpriteBatch.draw(gaugeSprite, barX, 364.0F, gaugeWidth, 10.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            break;
        case 3:
            // Drawn at the current shake offset.
            paramSpriteBatch.draw(bodySprites[2], offsetX2 + bodyX, offsetY2 + 296.0F, 80.0F, 104.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            paramSpriteBatch.draw(portraitSprite, offsetX2 + portraitX, offsetY2 + 304.0F, 64.0F, 64.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            if (selectedIndex != -1)
                paramSpriteBatch.draw(cursorSprites[selectedIndex], offsetX2 + portraitX, offsetY2 + 304.0F, 64.0F, 64.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            if (isAlive()) {
                paramSpriteBatch.draw(iconSprites[0], offsetX2 + iconX, offsetY2 + 368.0F, 16.0F, 16.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                paramSpriteBatch.draw(iconSprites[1], offsetX2 + iconX, offsetY2 + 368.0F, 16.0F, 16.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            }
            paramSpriteBatch.draw(barSprite, offsetX2 + barX, offsetY2 + 372.0F, 56.0F, 10.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            paramSpriteBatch.draw(gaugeSprite, offsetX2 + barX, offsetY2 + 372.0F, gaugeWidth, 10.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            break;
        case 5:
            paramSpriteBatch.draw(bodySprites[1], bodyX, 288.0F, 80.0F, 104.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            paramSpriteBatch.draw(portraitSprite, portraitX, 296.0F, 64.0F, 64.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            if (selectedIndex != -1)
                paramSpriteBatch.draw(cursorSprites[selectedIndex], portraitX, 296.0F, 64.0F, 64.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            // The highlight is drawn after the cursor so it fades over the whole card.
            paramSpriteBatch.draw(highlightSprite, bodyX, 288.0F, 80.0F, 104.0F, 1.0F, 1.0F, 1.0F, flashAlpha);
            if (isAlive()) {
                paramSpriteBatch.draw(iconSprites[0], iconX, 360.0F, 16.0F, 16.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                paramSpriteBatch.draw(iconSprites[1], iconX, 360.0F, 16.0F, 16.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            }
            paramSpriteBatch.draw(barSprite, barX, 364.0F, 56.0F, 10.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            paramSpriteBatch.draw(gaugeSprite, barX, 364.0F, gaugeWidth, 10.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            break;
        default:
            if (getFlagState(0)) {
                paramSpriteBatch.draw(bodySprites[2], bodyX, 296.0F, 80.0F, 104.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                paramSpriteBatch.draw(bodySprites[0], bodyX, 296.0F, 80.0F, 104.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            }
            paramSpriteBatch.draw(portraitSprite, portraitX, 304.0F, 64.0F, 64.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            if (selectedIndex != -1)
                paramSpriteBatch.draw(cursorSprites[selectedIndex], portraitX, 304.0F, 64.0F, 64.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            if (isAlive()) {
                paramSpriteBatch.draw(iconSprites[0], iconX, 368.0F, 16.0F, 16.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                paramSpriteBatch.draw(iconSprites[1], iconX, 368.0F, 16.0F, 16.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            }
            paramSpriteBatch.draw(barSprite, barX, 372.0F, 56.0F, 10.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            paramSpriteBatch.draw(gaugeSprite, barX, 372.0F, gaugeWidth, 10.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            break;
        }
    }

    public final void commitSamples(int[] paramArrayOfInt) {
        // With no samples since resetSamples nothing happens, which also avoids dividing by zero.
        if (sampleCount > 0) {
            // Each sum is replaced by its integer average; sums of 90 over 3 samples become 30,
            // and sampleCount is left as is until resetSamples.
            for (int i = 0; i < slotIndexCount; i++) {
                int k = slotIndices[i];
                int l = sampleCount;
                int i1 = ((Integer) sampleSums.get(Integer.valueOf(k))).intValue();
                int i2 = i1 / l;
                sampleSums.put(Integer.valueOf(k), Integer.valueOf(i2));
            }
            int[] arrayOfInt = { 12000, 12001, 12002, 12003, 12004, 12005 };
            for (int j = 0; j < slotIndexCount; j++) {
                // Example: a weight of 50 with an average of 30 adds 15 to the score key through
                // addValueCapped with limit 400; a weight of 1 gives 0, which is raised to 1, and
                // a weight of 0 or less adds nothing.
                if (paramArrayOfInt[j] > 0) {
                    int m = paramArrayOfInt[j] * ((Integer) sampleSums.get(Integer.valueOf(slotIndices[j]))).intValue() / 100;
                    if (m <= 0)
                        m = 1;
                    addValueCapped(arrayOfInt[j], m, 400);
                }
            }
        }
    }

    public final void setCards(SkillData[] paramArrayOfSkillData) {
        // Replaces the whole card set; a null array leaves it empty.
        cards.clear();
        if (paramArrayOfSkillData != null)
            for (SkillData localSkillData : paramArrayOfSkillData) {
                cards.put(Integer.valueOf(localSkillData.getGroup()), localSkillData);
            }
    }

    public final boolean hitTest(float paramFloat1, float paramFloat2) {
        // Layer 1 uses the taller bodyBounds, matching the raised card render draws in that layer.
        return layer == 1 ? bodyBounds.contains(paramFloat1, paramFloat2) : bounds.contains(paramFloat1, paramFloat2);
    }

    // Rebuilds the gauge sprite; its colour row depends on the remaining share.
    public final void updateGauge() {
        // Key 110 is the ceiling and key 111 the amount spent, so j is what remains. Example:
        // ceiling 40, spent 25, remaining 15; 1500 is not above 2000 but is above 1000, so the
        // third row is used and the width is 56 / 40 * 15 = 21 pixels.
        int i = getValue(110);
        int j = i - getValue(111);
        float f;
        if (j >= i)
            f = 0.03515625F;
        else if (j * 100 > i * 50)
            f = 0.0625F;
        else if (j * 100 > i * 25)
            f = 0.08984375F;
        else
            f = 0.1171875F;
        gaugeWidth = 56.0F / i * j;
        // Any remaining amount shows at least 3.2 pixels so a small remainder stays visible; zero
        // remaining gives zero width.
        if ((gaugeWidth <= 3.2F) && (j > 0))
            gaugeWidth = 3.2F;
        // Dividing the pixel width by 512 makes the texture width match the drawn width, so the
        // gauge is cropped instead of stretched.
        float f2 = gaugeWidth / 512.0F;
        if (gaugeSprite != null)
            gaugeSprite = null;
        gaugeSprite = new TextureRegion(0.8515625F, f, f2, 0.01953125F);
    }

    public final void removeSlot(int paramInt) {
        // Stats come off before the item leaves the map, since unapplySlot finds the item through
        // the map.
        unapplySlot(paramInt);
        if (slots.containsKey(Integer.valueOf(paramInt)))
            slots.remove(Integer.valueOf(paramInt));
        updateGauge();
    }

    @Override
    public final boolean checkThreshold(float paramFloat) {
        // Accumulates time since updateFrame and reports true once 0.1 has passed.
        waitTimer = (paramFloat + waitTimer);
        return waitTimer >= 0.1F;
    }

    public final SkillData getCard(int paramInt) {
        return cards.containsKey(Integer.valueOf(paramInt)) ? (SkillData) cards.get(Integer.valueOf(paramInt)) : null;
    }

    @Override
    public final boolean isInRange(float paramFloat) {
        // Accumulates time since onRelease and reports true once 0.2 has passed.
        idleTimer = (paramFloat + idleTimer);
        return idleTimer >= 0.2F;
    }

    @Override
    public final float[] getPosition() {
        switch (layer) {
        default:
            return new float[] { offsetX, offsetY };
        case 1:
        }
        // Layer 1 reports a point 8 pixels higher, matching the raised card.
        return new float[] { offsetX, -8.0F + offsetY };
    }

    public final void applyLevelStats(int paramInt) {
        // Twenty-nine keys in the same order as the four tables read below: 2 base values, then 9
        // each for groups 300, 400 and 500; the tables must have exactly those lengths or the
        // index n runs out of step.
        int[] arrayOfInt = { 208, 209, 300, 301, 302, 303, 304, 305, 306, 307,
                308, 400, 401, 402, 403, 404, 405, 406, 407, 408, 500, 501, 502,
                503, 504, 505, 506, 507, 508 };
        int j = arrayOfInt.length;
        int[] arrayOfInt2 = new int[j];
        for (int k = 0; k < j; k++)
            arrayOfInt2[k] = getValue(arrayOfInt[k]);
        // Key 10002 holds the level the current values were built for.
        int m = getValue(10002);
        int[] arrayOfInt3 = SceneManager.getBaseValues(m);
        int[] arrayOfInt4 = SceneManager.getGroup300Values(m);
        int[] arrayOfInt5 = SceneManager.getGroup400Values(m);
        int[] arrayOfInt6 = SceneManager.getGroup500Values(m);
        int[] arrayOfInt7 = SceneManager.getBaseValues(paramInt);
        int[] arrayOfInt8 = SceneManager.getGroup300Values(paramInt);
        int[] arrayOfInt9 = SceneManager.getGroup400Values(paramInt);
        int[] arrayOfInt10 = SceneManager.getGroup500Values(paramInt);
        int n = 0;
        // Only the difference between the old and new tables is applied, so amounts added by items
        // survive. Example: key 300 at 130 with an old table value of 20 and a new one of 25
        // becomes 135.
        for (int i = 0; i < arrayOfInt3.length; i++) {
            int i6 = n + 1;
            arrayOfInt2[n] = (arrayOfInt2[n] - arrayOfInt3[i] + arrayOfInt7[i]);
            n = i6;
        }
        for (int i1 = 0; i1 < arrayOfInt4.length; i1++) {
            int i5 = n + 1;
            arrayOfInt2[n] = (arrayOfInt2[n] - arrayOfInt4[i1] + arrayOfInt8[i1]);
            n = i5;
        }
        for (int i2 = 0; i2 < arrayOfInt5.length; i2++) {
            int i4 = n + 1;
            arrayOfInt2[n] = (arrayOfInt2[n] - arrayOfInt5[i2] + arrayOfInt9[i2]);
            n = i4;
        }
        for (int i3 = 0; i3 < arrayOfInt6.length; i3++) {
            int i7 = n + 1;
            arrayOfInt2[n] = (arrayOfInt2[n] - arrayOfInt6[i3] + arrayOfInt10[i3]);
            n = i7;
        }
        for (int i8 = 0; i8 < j; i8++)
            putValue(arrayOfInt[i8], arrayOfInt2[i8]);
        // Scores start over and ratings are rebuilt from the new level's table.
        for (int i9 = 0; i9 < scoreKeyCount; i9++)
            putValue(scoreKeys[i9], 0);
        int[] arrayOfInt11 = SceneManager.getRatingLevels(paramInt);
        for (int i10 = 0; i10 < ratingKeyCount; i10++)
            putValue(ratingKeys[i10], toBonusKey(arrayOfInt11[i10]));
        // Stored last so a later call rebases from this level.
        putValue(10002, paramInt);
    }

    public final byte[] getData() {
        // Returns the stored array itself, as passed to the restoring constructor.
        return data;
    }

    @Override
    public final boolean canUseSkill(int paramInt) {
        boolean bool;
        // The cost is added to the spent amount and kept only if the ceiling stays strictly above
        // it. Example: ceiling 10, spent 7, cost 3 gives 10, not below the ceiling, so the call
        // fails, spent stays 7 and failure key 10001 goes up by one; onTurnStart compares that
        // count with key 10000.
        int i = paramInt + getValue(111);
        if (getValue(110) > i) {
            putValue(111, i);
            updateGauge();
            bool = true;
        } else {
            putValue(10001, 1 + getValue(10001));
            updateGauge();
            bool = false;
        }
        return bool;
    }

    public final int[] getSlotValues() {
        // Counterpart of the restoring constructors: one value per slot key, in slotKeys order.
        int[] arrayOfInt = new int[slotCount];
        for (int i = 0; i < slotCount; i++)
            arrayOfInt[i] = getValue(slotKeys[i]);
        return arrayOfInt;
    }

    @Override
    public final void applySkill(int paramInt) {
        // Gives back spent amount, never below zero; a refund of 5 with 3 spent leaves 0.
        int i = getValue(111) - paramInt;
        if (i < 0)
            i = 0;
        putValue(111, i);
        updateGauge();
    }

    public final int[] getCounts() {
        // Returns key 10000 and the failure count in key 10001.
        return new int[] { getValue(10000), getValue(10001) };
    }

    public final int[] getPageValues() {
        int[] arrayOfInt = new int[pageKeyCount];
        for (int i = 0; i < pageKeyCount; i++)
            arrayOfInt[i] = getValue(pageKeys[i]);
        return arrayOfInt;
    }

    public final int[][] getAllValues() {
        // Seven arrays from the parent's key groups and this class's rating keys; the last pair is
        // the level key 10002 and the rank key 14001.
        int[] arrayOfInt1 = new int[statCount];
        for (int i = 0; i < statCount; i++)
            arrayOfInt1[i] = getValue(statKeys[i]);
        int[] arrayOfInt2 = new int[equipCount];
        for (int j = 0; j < equipCount; j++)
            arrayOfInt2[j] = getValue(equipKeys[j]);
        int[] arrayOfInt3 = new int[skillCount];
        for (int k = 0; k < skillCount; k++)
            arrayOfInt3[k] = getValue(skillKeys[k]);
        int[] arrayOfInt4 = new int[buffCount];
        for (int m = 0; m < buffCount; m++)
            arrayOfInt4[m] = getValue(buffKeys[m]);
        int[] arrayOfInt5 = new int[debuffCount];
        for (int n = 0; n < debuffCount; n++)
            arrayOfInt5[n] = getValue(debuffKeys[n]);
        int[] arrayOfInt6 = new int[ratingKeyCount];
        for (int i1 = 0; i1 < ratingKeyCount; i1++)
            arrayOfInt6[i1] = getValue(ratingKeys[i1]);
        return new int[][] { arrayOfInt1, arrayOfInt2, arrayOfInt3, arrayOfInt4,
                arrayOfInt5, arrayOfInt6, { getValue(10002), getValue(14001) } };
    }

    public final int[] getBonusValues() {
        int[] arrayOfInt = new int[bonusKeyCount];
        for (int i = 0; i < bonusKeyCount; i++)
            arrayOfInt[i] = getValue(bonusKeys[i]);
        return arrayOfInt;
    }

    public final int[] getRatingValues() {
        int[] arrayOfInt = new int[ratingKeyCount];
        for (int i = 0; i < ratingKeyCount; i++)
            arrayOfInt[i] = getValue(ratingKeys[i]);
        return arrayOfInt;
    }

    public final int[] getScoreValues() {
        int[] arrayOfInt = new int[scoreKeyCount];
        for (int i = 0; i < scoreKeyCount; i++)
            arrayOfInt[i] = getValue(scoreKeys[i]);
        return arrayOfInt;
    }

    @Override
    public final SkillData createOverlay() {
        // Returns the primary skill of the slot 0 item, or null when slot 0 is empty.
        ItemData localItemData = getSlot(0);
        if (localItemData != null) {
            SkillData localSkillData = localItemData.getPrimarySkill();
            return localSkillData;
        }
        return null;
    }

    @Override
    public final int getMaxHp() {
        int i = 0;
        // Value 100 of the slot 0 item, or 0 when slot 0 is empty.
        if (slots.containsKey(Integer.valueOf(0)))
            i = ((ItemData) slots.get(Integer.valueOf(0))).getValue(100);
        return i;
    }

    @Override
    public final int getAttack() {
        int i = 1;
        // Effect 700, when present, overrides the slot 0 item's value 101; with neither, the
        // result is 1.
        if (effects.containsKey(Integer.valueOf(700)))
            i = ((Limiter) effects.get(Integer.valueOf(700))).getLow();
        else if (slots.containsKey(Integer.valueOf(0)))
            i = ((ItemData) slots.get(Integer.valueOf(0))).getValue(101);
        return i;
    }

    @Override
    public final void onDeath() {
        int i;
        // Only state 0 produces an amount; otherwise type becomes 0. The base is a dice roll from
        // the capped key 135, plus the saved overlay's cost bonus when one exists, plus effect
        // 502.
        if (isState(0)) {
            int j = GlContext.rollDice(getCappedValue(135), 4);
            SkillData localSkillData = getSavedOverlay();
            if (localSkillData != null)
                j += localSkillData.calcCostBonus(getStatValues());
            i = getEffectValue(502) + j;
            if (i > 0) {
                // Percentage modifier from the equipped slots and the current rank.
                ItemData localItemData1 = getSlot(0);
                int m;
                if ((localItemData1 != null) && (localItemData1.getValue(21) == 100))
                    m = 110;
                else
                    m = 100;
                ItemData localItemData2 = getSlot(1);
                if ((localItemData2 != null)
                        && (localItemData2.getValue(21) == 302))
                    m += 10;
                // Rank from updateRank adjusts the percentage: rank 0 adds 10, rank 1 nothing,
                // rank 2 subtracts 20 and rank 3 or any other value subtracts 40. Example: amount
                // 20, slot 0 match (110) and rank 2 gives 90 percent, so 18.
                switch (getValue(14001)) {
                case 0:
                    m += 10;
                    break;
                case 1:
                    break;
                case 2:
                    m -= 20;
                    break;
                default:
                    m -= 40;
                    break;
                }
                // m * i is an integer product before the float division, and the result is rounded
                // to the nearest whole number.
                i = Math.round(m * i / 100.0F);
            }
        } else {
            i = 0;
        }
        // Negative amounts are stored as 0.
        type = i < 0 ? 0 : i;
    }

    public final ItemData[] getSlots() {
        // Fixed positions, so the returned array always has six entries with null for each empty
        // one.
        int[] arrayOfInt = { 0, 1, 10, 11, 20, 21 };
        ItemData[] arrayOfItemData = new ItemData[6];
        for (int i = 0; i < 6; i++)
            if (slots.containsKey(Integer.valueOf(arrayOfInt[i])))
                arrayOfItemData[i] = ((ItemData) slots.get(Integer
                        .valueOf(arrayOfInt[i])));
            else
                arrayOfItemData[i] = null;
        return arrayOfItemData;
    }

    public final void removeFinished() {
        // Only positions 20 and 21 are checked; an item leaves when its flag 0 is set and its
        // value 600 is 0 or less, after its stats are subtracted.
        int[] arrayOfInt = { 20, 21 };
        for (int i = 0; i < 2; i++) {
            int j = arrayOfInt[i];
            if (slots.containsKey(Integer.valueOf(j))) {
                ItemData localItemData = (ItemData) slots
                        .get(Integer.valueOf(j));
                if ((localItemData.getFlag(0)) && (localItemData.getValue(600) <= 0)) {
                    unapplySlot(j);
                    slots.remove(Integer.valueOf(j));
                }
            }
        }
    }

    public final SkillData[] getCards() {
        // One entry per group 0 to 5, null where no card is held.
        SkillData[] arrayOfSkillData = new SkillData[6];
        for (int i = 0; i < 6; i++)
            if (cards.containsKey(Integer.valueOf(i)))
                arrayOfSkillData[i] = ((SkillData) cards.get(Integer
                        .valueOf(i)));
            else
                arrayOfSkillData[i] = null;
        return arrayOfSkillData;
    }

    public final void resetSamples() {
        // accumulateSample and commitSamples unbox these entries, so this must run before them.
        sampleCount = 0;
        for (int i = 0; i < slotIndexCount; i++)
            sampleSums.put(Integer.valueOf(slotIndices[i]), Integer
                    .valueOf(0));
    }

    public final void accumulateSample() {
        // Requires a saved overlay; its values 30 to 35 are added to sums 0 to 5 in order.
        SkillData localSkillData = getSavedOverlay();
        int[] arrayOfInt = { localSkillData.getValue(30), localSkillData.getValue(31),
                localSkillData.getValue(32), localSkillData.getValue(33), localSkillData.getValue(34),
                localSkillData.getValue(35) };
        for (int i = 0; i < slotIndexCount; i++) {
            int j = slotIndices[i];
            int k = arrayOfInt[i];
            int m = ((Integer) sampleSums.get(Integer.valueOf(j)))
                    .intValue()
                    + k;
            sampleSums.put(Integer.valueOf(j), Integer.valueOf(m));
        }
        sampleCount = (1 + sampleCount);
    }

    public final void resetForNewRound() {
        // Clears the spent amount and card levels, then lowers each score by half or by 100,
        // whichever is larger, passing 0 as subtractValue's third argument.
        putValue(111, 0);
        for (int i = 0; i < 6; i++)
            if (cards.containsKey(Integer.valueOf(i)))
                ((SkillData) cards.get(Integer.valueOf(i))).resetLevel();
        for (int j = 0; j < scoreKeyCount; j++) {
            // Example: 300 gives a half of 150, which is above 100, so 150 is subtracted; 150
            // gives 75, so 100 is subtracted instead, leaving 50.
            int k = getValue(scoreKeys[j]) / 2;
            if (k > 100)
                subtractValue(scoreKeys[j], k, 0);
            else
                subtractValue(scoreKeys[j], 100, 0);
        }
        updateGauge();
    }

    public final void resetCards() {
        // Like resetForNewRound but scores are kept.
        putValue(111, 0);
        for (int i = 0; i < 6; i++)
            if (cards.containsKey(Integer.valueOf(i)))
                ((SkillData) cards.get(Integer.valueOf(i))).resetLevel();
        updateGauge();
    }

    public final void resetGame() {
        // Also clears the failure count and key 100, so the next onTurnStart starts from zero
        // failures.
        putValue(10001, 0);
        putValue(100, 0);
        putValue(111, 0);
        for (int i = 0; i < 6; i++)
            if (cards.containsKey(Integer.valueOf(i)))
                ((SkillData) cards.get(Integer.valueOf(i))).resetLevel();
        updateGauge();
    }

    public final void finishTurn() {
        // Key 100 is cleared only in state 1.
        if (isState(1))
            putValue(100, 0);
        // Removes effects 2 to 7, the same ids the blink cycle looks for.
        if (hasEffect(2))
            removeEffect(2);
        if (hasEffect(3))
            removeEffect(3);
        if (hasEffect(4))
            removeEffect(4);
        if (hasEffect(5))
            removeEffect(5);
        if (hasEffect(6))
            removeEffect(6);
        if (hasEffect(7))
            removeEffect(7);
        for (int i = 0; i < 6; i++)
            if (cards.containsKey(Integer.valueOf(i))) {
                SkillData localSkillData = (SkillData) cards
                        .get(Integer.valueOf(i));
                // Only cards whose value 0 is below 300000 have their level reset; the others keep
                // it across turns.
                if (localSkillData.getValue(0) < 300000)
                    localSkillData.resetLevel();
            }
        putValue(111, 0);
        updateGauge();
    }

    public final void resetFlash() {
        // Restarts the layer 5 fade from transparent and rising.
        flashAlpha = 0.0F;
        flashReverse = false;
    }

    public final void resetBlink() {
        // Restarts the blink so the next on phase comes after a full 1.0 and searches cycleSlots
        // from the start.
        blinkPhase = false;
        selectedIndex = -1;
        cycleCursor = 0;
        blinkTimer = 0.0F;
    }
}
