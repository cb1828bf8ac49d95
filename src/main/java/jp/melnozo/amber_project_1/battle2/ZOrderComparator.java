/*
 * Orders party members by their value 1001 in ascending order, so sorting puts slot 1 first. A
 * member without value 1001 reads as 0 and sorts ahead of slots 1 and up.
 */
package jp.melnozo.amber_project_1.battle2;

import java.util.Comparator;

final class ZOrderComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      GameSession firstSprite = (GameSession)first;
      GameSession secondSprite = (GameSession)second;
      int firstOrder = firstSprite.getValue(1001);
      int secondOrder = secondSprite.getValue(1001);
      byte result;
      if(firstOrder > secondOrder) {
         result = 1;
      } else if(firstOrder == secondOrder) {
         result = 0;
      } else {
         result = -1;
      }

      return result;
   }
}
