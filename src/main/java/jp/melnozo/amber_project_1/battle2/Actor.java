/*
 * Abstract base for a battle participant that keeps its numeric attributes in a map keyed by
 * integer ids, its active effects as Limiter entries in a second map, and two boolean flag maps;
 * absent entries read as 0 or false. Derived getters such as getSkillValue and getBuffValue add
 * effect amounts to stored values by slot and clamp the result at zero. Links to other actors
 * (parent, pending, linked, children) and a current and saved overlay are plain references that
 * saveOverlay, setSavedState and the clear methods copy or reset in pairs. Subclasses supply the
 * turn, input, hit and drawing hooks declared abstract.
 */
package jp.melnozo.amber_project_1.battle2;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class Actor {
   /**
    * Keys 1000 and 1001, read together by getPairValues; isAlive tests 1000 on its own.
    */
   protected static final int[] pairKeys;
   protected static final int pairCount;
   /**
    * Read through getCappedValue by getStatValues, so each reported stat is a third of the stored
    * value, but at least 1.
    */
   protected static final int[] statKeys;
   protected static final int statCount;
   protected static final int[] equipKeys;
   protected static final int equipCount;
   /**
    * Indexed by slot in getSkillValue: slot 0 reads key 300 and slot 8 reads key 308.
    */
   protected static final int[] skillKeys;
   protected static final int skillCount;
   /**
    * Indexed by slot in getBuffValue in the same way, from 400 to 408.
    */
   protected static final int[] buffKeys;
   protected static final int buffCount;
   protected static final int[] debuffKeys;
   protected static final int debuffCount;
   /**
    * Effect ids tested against the effects map by hasFlagGroupA and hasAnyFlag, not against either
    * flag map.
    */
   private static final int FLAG_GROUP_A_KEYS[];
   private static final int FLAG_GROUP_A_COUNT;
   private static final int FLAG_GROUP_B_KEYS[];
   private static final int FLAG_GROUP_B_COUNT;
   protected String name;
   protected int id;
   protected int type;
   protected int layer;
   protected RectF bounds;
   protected float offsetX;
   protected float offsetY;
   /**
    * Set by setParent; saveOverlay copies it into linkedSprite along with the overlay.
    */
   private Actor parentSprite;
   private Actor pendingSprite;
   private Actor linkedSprite;
   /**
    * Integer attributes by numeric key; getValue gives 0 for an absent key, so absent and 0 cannot
    * be told apart.
    */
   private Map values = new HashMap();
   /**
    * Read by getFlag, where an absent key counts as false.
    */
   protected Map flags = new HashMap();
   /**
    * Written only by setFlag, clearFlag and resetFlags in this class and read by getFlagState.
    */
   private Map flagStates = new HashMap();
   private com.google.android.gms.ads.internal.overlay.m overlay;
   private com.google.android.gms.ads.internal.overlay.m savedOverlay;
   /**
    * addChild inserts at the front, so getFirstAliveChild checks the most recently added child
    * first.
    */
   private List children;
   /**
    * Limiter per effect id; getEffectValue reports the Limiter's high bound and hasEffect only
    * checks that the key is present.
    */
   protected Map effects;

   static {
      pairKeys = new int[]{1000, 1001};
      pairCount = pairKeys.length;
      statKeys = new int[]{130, 131, 132, 133, 134, 135};
      statCount = statKeys.length;
      equipKeys = new int[]{200, 201, 202, 203, 204, 205, 206, 207, 208, 209};
      equipCount = equipKeys.length;
      skillKeys = new int[]{300, 301, 302, 303, 304, 305, 306, 307, 308};
      skillCount = skillKeys.length;
      buffKeys = new int[]{400, 401, 402, 403, 404, 405, 406, 407, 408};
      buffCount = buffKeys.length;
      debuffKeys = new int[]{500, 501, 502, 503, 504, 505, 506, 507, 508};
      debuffCount = debuffKeys.length;
      FLAG_GROUP_A_KEYS = new int[]{2, 3, 4};
      FLAG_GROUP_A_COUNT = FLAG_GROUP_A_KEYS.length;
      FLAG_GROUP_B_KEYS = new int[]{5, 6, 7};
      FLAG_GROUP_B_COUNT = FLAG_GROUP_B_KEYS.length;
   }

   public Actor() {
      new ArrayList();
      this.children = new ArrayList();
      this.effects = new HashMap();
   }

   public static int getDefaultLevel() {
      return 1;
   }

   public static int getDefaultRank() {
      return 1;
   }

   public abstract void updateFrame();

   public abstract void onPress();

   public abstract boolean checkHit();

   public abstract void onRelease();

   public abstract void onTurnStart();

   public abstract boolean canAct();

   public abstract void onTurnEnd();

   /**
    * Returns values 1000 and 1001 in that order, with 0 for either one that was never stored.
    */
   public final int[] getPairValues() {
      int[] result = new int[pairCount];

      for(int index = 0; index < pairCount; ++index) {
         result[index] = this.getValue(pairKeys[index]);
      }

      return result;
   }

   public final int getId() {
      return this.id;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * The same two values, 110 and 111, that getCurrentDamage subtracts.
    */
   public final int[] getAttackValues() {
      int[] result = new int[]{this.getValue(110), this.getValue(111)};
      return result;
   }

   public final int getHp() {
      return this.getValue(110);
   }

   // Value 110 minus value 111, never below zero.
   public final int getCurrentDamage() {
      // Example: with 110 = 40 and 111 = 55 the difference is -15, which is raised to 0.
      int[] pair = new int[]{this.getValue(110), this.getValue(111)};
      int difference = pair[0] - pair[1];
      if(difference < 0) {
         difference = 0;
      }

      return difference;
   }

   /**
    * Example: 110 = 80 and 111 = 20 give 60 / 80 * 100 = 75. With 110 at 0 and a result of 0, the
    * quotient is 0/0 = NaN, which Math.round turns into 0.
    */
   public final int getHpPercent() {
      float total = (float)this.getValue(110);
      return Math.round((float)this.getCurrentDamage() / total * 100.0F);
   }

   /**
    * Only the exact value 1 counts; SpriteManager.applyStatus stores 2 to switch this off.
    */
   public final boolean isAlive() {
      boolean result;
      if(this.getValue(1000) == 1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Reads the fixed keys 203 to 205 directly rather than looping over equipKeys.
    */
   public final int[] getEquipValues() {
      return new int[]{this.getValue(203), this.getValue(204), this.getValue(205)};
   }

   public final int[] getStatValues() {
      int[] result = new int[statCount];

      for(int index = 0; index < statCount; ++index) {
         result[index] = this.getCappedValue(statKeys[index]);
      }

      return result;
   }

   public final int getType() {
      return this.type;
   }

   /**
    * Only flagStates is touched, and keys stay present with false. A put on an existing HashMap
    * key is not a structural change, so the iteration is not disturbed.
    */
   public final void resetFlags() {
      Iterator iterator = this.flagStates.keySet().iterator();

      while(iterator.hasNext()) {
         int key = ((Integer)iterator.next()).intValue();
         this.flagStates.put(key, Boolean.valueOf(false));
      }

   }

   /**
    * A null overlay gives null. A SkillData is returned as is, and anything else is cast to
    * ItemData and replaced by its secondary skill, so any other type throws ClassCastException.
    */
   public final SkillData getOverlay() {
      SkillData result;
      if(this.overlay == null) {
         result = null;
      } else if(this.overlay instanceof SkillData) {
         result = (SkillData)this.overlay;
      } else {
         result = ((ItemData)this.overlay).getSecondarySkill();
      }

      return result;
   }

   /**
    * Snapshots the current overlay and its parent together, so getSavedOverlay and getLinkedSprite
    * describe the same moment.
    */
   public final void saveOverlay() {
      this.savedOverlay = this.overlay;
      this.linkedSprite = this.parentSprite;
   }

   public final SkillData getSavedOverlay() {
      SkillData result;
      if(this.savedOverlay == null) {
         result = null;
      } else if(this.savedOverlay instanceof SkillData) {
         result = (SkillData)this.savedOverlay;
      } else {
         result = ((ItemData)this.savedOverlay).getSecondarySkill();
      }

      return result;
   }

   /**
    * Gives the saved overlay without the SkillData conversion that getSavedOverlay applies.
    */
   public final com.google.android.gms.ads.internal.overlay.m getSavedOverlayRaw() {
      return this.savedOverlay;
   }

   public final Actor getLinkedSprite() {
      return this.linkedSprite;
   }

   public abstract void setScale(float scale);

   public final void putValue(int key, int value) {
      this.values.put(key, value);
   }

   /**
    * Stores the smaller of current + amount and cap, with an absent key starting at 0. Example: 90
    * + 20 with cap 100 stores 100, while 90 + 5 stores 95.
    */
   public final void addValueCapped(int key, int amount, int cap) {
      int current;
      if(this.values.containsKey(key)) {
         current = this.getValue(key);
      } else {
         current = 0;
      }

      int sum = current + amount;
      if(sum < cap) {
         cap = sum;
      }

      this.values.put(key, cap);
   }

   /**
    * Replaces any effect already stored under the same key; the high argument is what
    * getEffectValue later reports.
    */
   public final void addEffect(int key, int low, int high, int duration) {
      Limiter limiter = new Limiter(key, low, high, duration);
      this.effects.put(key, limiter);
   }

   public final void setOverlay(com.google.android.gms.ads.internal.overlay.m overlay) {
      this.overlay = overlay;
   }

   /**
    * Sets both saved references directly instead of copying them from the current pair as
    * saveOverlay does.
    */
   public final void setSavedState(com.google.android.gms.ads.internal.overlay.m savedOverlay, Actor linked) {
      this.savedOverlay = savedOverlay;
      this.linkedSprite = linked;
   }

   public final void setParent(Actor parent) {
      this.parentSprite = parent;
   }

   /**
    * Clears the current pair and leaves the saved pair from saveOverlay in place.
    */
   public final void clearOverlays() {
      this.overlay = null;
      this.parentSprite = null;
   }

   public final void clearSavedOverlays() {
      this.savedOverlay = null;
      this.linkedSprite = null;
   }

   /**
    * Returns the first child whose value 100 is 0, or null when none is.
    */
   public final Actor getFirstAliveChild() {
      Iterator iterator = this.children.iterator();

      Actor child;
      do {
         if(!iterator.hasNext()) {
            child = null;
            break;
         }

         child = (Actor)iterator.next();
      } while(!child.isState(0));

      return child;
   }

   public final void clearChildren() {
      this.children.clear();
   }

   public final void clearPending() {
      this.pendingSprite = null;
   }

   public final Actor getPending() {
      return this.pendingSprite;
   }

   public final boolean hasPending() {
      boolean result = false;
      if(this.pendingSprite != null) {
         result = true;
      }

      return result;
   }

   /**
    * Returns the actor's own map, so changes made through it show up in hasEffect, getEffectValue
    * and the slot getters.
    */
   public final Map getEffects() {
      return this.effects;
   }

   public final void clearEffects() {
      this.effects.clear();
   }

   public final boolean hasFlagGroupA() {
      boolean result = false;

      for(int index = 0; index < FLAG_GROUP_A_COUNT; ++index) {
         if(this.effects.containsKey(FLAG_GROUP_A_KEYS[index])) {
            result = true;
            break;
         }
      }

      return result;
   }

   public final boolean hasFlagGroupB() {
      boolean result = false;

      for(int index = 0; index < FLAG_GROUP_B_COUNT; ++index) {
         if(this.effects.containsKey(FLAG_GROUP_B_KEYS[index])) {
            result = true;
            break;
         }
      }

      return result;
   }

   /**
    * True when any of the effect ids in either group is present, the same as hasFlagGroupA or
    * hasFlagGroupB.
    */
   public final boolean hasAnyFlag() {
      boolean result = false;

      int index;
      for(index = 0; index < FLAG_GROUP_A_COUNT; ++index) {
         if(this.effects.containsKey(FLAG_GROUP_A_KEYS[index])) {
            result = true;
            break;
         }
      }

      for(index = 0; index < FLAG_GROUP_B_COUNT; ++index) {
         if(this.effects.containsKey(FLAG_GROUP_B_KEYS[index])) {
            result = true;
            break;
         }
      }

      return result;
   }

   /**
    * Needs value 100 equal to 0 and no effect 7.
    */
   public final boolean isReady() {
      boolean result;
      if(this.isState(0) && !this.hasEffect(7)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Floors at 0 and treats an absent key as 0. Example: 5 minus 8 stores 0.
    */
   public final void subtractValue(int key, int amount, int unused) {
      int current;
      if(this.values.containsKey(key)) {
         current = this.getValue(key);
      } else {
         current = 0;
      }

      int difference = current - amount;
      if(difference <= 0) {
         difference = 0;
      }

      this.values.put(key, difference);
   }

   public abstract boolean checkThreshold(float value);

   public final void setLinked(Actor linked) {
      this.linkedSprite = linked;
   }

   public abstract float[] getPosition();

   public abstract boolean isInRange(float value);

   /**
    * Index 0 insertion puts the newest child first in iteration order.
    */
   public final void addChild(Actor child) {
      this.children.add(0, child);
   }

   public final void setPending(Actor pending) {
      this.pendingSprite = pending;
   }

   public abstract boolean canUseSkill(int skill);

   public abstract void applySkill(int skill);

   public final void setLayer(int layer) {
      this.layer = layer;
   }

   public final boolean getFlag(int key) {
      boolean result;
      if(this.flags.containsKey(key)) {
         result = ((Boolean)this.flags.get(key)).booleanValue();
      } else {
         result = false;
      }

      return result;
   }

   public final int getValue(int key) {
      int result;
      if(this.values.containsKey(key)) {
         result = ((Integer)this.values.get(key)).intValue();
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * Compares value 100, so an actor that never stored 100 is in state 0.
    */
   public final boolean isState(int state) {
      boolean result;
      if(this.getValue(100) == state) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   // A third of the stored value, but at least 1.
   public final int getCappedValue(int key) {
      int value = this.getValue(key);
      if(value > 0) {
         // Integer division truncates, so 10 gives 3 and 2 gives 0, which the next check raises to
         // 1; zero and negative values also end as 1.
         value /= 3;
      }

      if(value <= 0) {
         value = 1;
      }

      return value;
   }

   // Slots 0..8 only; any other slot yields 100.
   public final int getSkillValue(int slot) {
      int result;
      if(slot >= 0 && slot <= 8) {
         // Example: base 30 and effect 10002 at 5 give 35; slot 1 then adds effect 10001, so a
         // 10001 of -10 gives 25, and a negative total is clamped to 0.
         result = this.getValue(skillKeys[slot]) + this.getEffectValue(10002);
         switch(slot) {
         case 0:
         case 1:
         case 2:
            result += this.getEffectValue(10001);
            break;
         default:
            break;
         }

         if(result < 0) {
            result = 0;
         }
      } else {
         result = 100;
      }

      return result;
   }

   public abstract SkillData createOverlay();

   public abstract int getMaxHp();

   // Slots 0..8 only; any other slot yields 100. Effect 600 boosts the one slot it names.
   public final int getBuffValue(int slot) {
      int result;
      if(slot >= 0 && slot <= 8) {
         // Effect 600 uses its low bound as the slot it boosts and its high bound as the amount,
         // and adds nothing to any other slot.
         int base = this.getValue(buffKeys[slot]);
         int bonusSlot = -1;
         int bonus;
         if(this.effects.containsKey(600)) {
            Limiter limiter = (Limiter)this.effects.get(600);
            bonus = limiter.getHigh();
            bonusSlot = limiter.getLow();
         } else {
            bonus = 0;
         }

         // Example for slot 4: base 20 with effect 600 (low 4, high 10) gives 30, effect 20001 at
         // 4 makes 34, subtracting effect 10001 at 2 leaves 32, and effect 6 halves it to 16.
         result = (bonusSlot == slot ? base + bonus : base) + this.getEffectValue(10003);
         switch(slot) {
         case 3:
            result += this.getEffectValue(20000);
            break;
         case 4:
            result += this.getEffectValue(20001);
            break;
         case 5:
            result += this.getEffectValue(20002);
            break;
         case 6:
            result += this.getEffectValue(20003);
            break;
         default:
            break;
         }

         switch(slot) {
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
            result -= this.getEffectValue(10001);
            break;
         default:
            break;
         }

         // Halving comes before the clamp, and integer division truncates toward zero, so -5
         // becomes -2 and is then raised to 0.
         if(this.hasEffect(6)) {
            result /= 2;
         }

         if(result < 0) {
            result = 0;
         }
      } else {
         result = 100;
      }

      return result;
   }

   public abstract int getAttack();

   /**
    * Writes into flagStates, which getFlagState reads; getFlag reads the separate flags map.
    */
   public final void setFlag(int key) {
      this.flagStates.put(key, Boolean.valueOf(true));
   }

   public abstract void onDeath();

   public final void clearFlag(int key) {
      this.flagStates.put(key, Boolean.valueOf(false));
   }

   public final boolean getFlagState(int key) {
      boolean result;
      if(this.flagStates.containsKey(key)) {
         result = ((Boolean)this.flagStates.get(key)).booleanValue();
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Returns true only when an entry was actually removed.
    */
   public final boolean removeEffect(int key) {
      boolean result = false;
      if(this.effects.containsKey(key)) {
         this.effects.remove(key);
         result = true;
      }

      return result;
   }

   /**
    * Returns the high bound of the stored Limiter, or 0 when the effect is absent.
    */
   public final int getEffectValue(int key) {
      int result;
      if(this.effects.containsKey(key)) {
         result = ((Limiter)this.effects.get(key)).getHigh();
      } else {
         result = 0;
      }

      return result;
   }

   public final boolean hasEffect(int key) {
      return this.effects.containsKey(key);
   }
}
