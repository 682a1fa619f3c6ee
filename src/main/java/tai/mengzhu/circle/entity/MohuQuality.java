/*
 * Holds one dictCode int, which stays -1 until set.
 */
package tai.mengzhu.circle.entity;

public final class MohuQuality {
   private int dictCode=-1;

   public int getDictCode() {
      return dictCode;
   }

   public void setDictCode(int value) {
      dictCode = value;
   }
}
