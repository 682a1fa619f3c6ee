/*
 * Reply envelope whose data is a single int rather than a list, next to a code and msg; msg starts
 * empty and the ints at 0.
 */
package tai.mengzhu.circle.entity;

public final class HotCountResp {
   private int code;
   private int data;
   private String msg="";


   public int getCode() {
      return code;
   }

   public int getData() {
      return data;
   }

   public String getMsg() {
      return msg;
   }

   public void setCode(int value) {
      code = value;
   }

   public void setData(int value) {
      data = value;
   }

   public void setMsg(String value) {
      msg = value;
   }
}
