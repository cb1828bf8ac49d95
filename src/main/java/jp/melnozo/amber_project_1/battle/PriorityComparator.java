/*
 * Comparator for sorting Actor objects so that higher getType values come first.
 */
package jp.melnozo.amber_project_1.battle;

import java.util.Comparator;

import jp.melnozo.amber_project_1.battle2.Actor;

final class PriorityComparator
  implements Comparator
{
  private PriorityComparator()
  {
  }

  /**
   * Delegates to the private no-argument constructor.
   */
  PriorityComparator(byte paramByte)
  {
    this();
  }

  // Orders actors by descending type value.
  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    int i = ((Actor)paramObject1).getType();
    int j = ((Actor)paramObject2).getType();
    // Example: types 5 and 2 return -1, so 5 sorts before 2.
    return i > j ? -1 : i == j ? 0 : 1;
  }
}
