/*
 * Comparator that sorts actors by a key taken from each actor's saved overlay, with higher keys
 * coming first.
 */
package jp.melnozo.amber_project_1.battle;

import java.util.Comparator;

import jp.melnozo.amber_project_1.battle2.Actor;
import jp.melnozo.amber_project_1.battle2.SkillData;

final class StateOrderComparator
  implements Comparator
{
  private StateOrderComparator()
  {
  }

  StateOrderComparator(byte paramByte)
  {
    this();
  }

  // Orders actors by descending sort key; actors without an overlay get key 0.
  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    // i starts at -10 so that a second actor with effect 6 keeps this value by not being
    // overwritten; the first actor reaches the same -10 by explicit assignment.
    int i = -10;
    Actor localActor1 = (Actor)paramObject1;
    Actor localActor2 = (Actor)paramObject2;
    SkillData localSkillData1 = localActor1.getSavedOverlay();
    SkillData localSkillData2 = localActor2.getSavedOverlay();
    int m;
    if (localSkillData1 != null)
    {
      // A nonzero value 1100 is used as the key directly; only a zero value goes through the
      // effect checks. The 10005 check runs last, so its 5 replaces a -10.
      m = localSkillData1.getValue(1100);
      if (m == 0)
      {
        if (localActor1.hasEffect(6)) {
          m = -10;
        }
        if (localActor1.hasEffect(10005))
        {
          int j = localSkillData1.getValue(0);
          if ((j >= 200000) && (j < 300000))
            m = 5;
        }
      }
    }
    else
    {
      m = 0;
    }
    if (localSkillData2 != null)
    {
      int n = localSkillData2.getValue(1100);
      if (n == 0)
      {
        if (!localActor2.hasEffect(6)) {
          i = n;
        }
        if (localActor2.hasEffect(10005))
        {
          int j = localSkillData2.getValue(0);
          if ((j >= 200000) && (j < 300000))
            i = 5;
        }
      }
      else
      {
        i = n;
      }
    }
    else
    {
      i = 0;
    }
    // Example: a first key of 3 against a second actor with effect 6 and a zero value (key -10)
    // gives 3 > -10, returns -1, and the first actor sorts earlier.
    return m > i ? -1 : m == i ? 0 : 1;
  }
}
