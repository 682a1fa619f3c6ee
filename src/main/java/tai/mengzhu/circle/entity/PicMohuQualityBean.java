/*
 * Reply envelope carrying a code, a msg and one MohuQuality.
 */
package tai.mengzhu.circle.entity;

public final class PicMohuQualityBean {
   private int code;
   private String msg="";
   /**
    * Starts as a fresh MohuQuality, so getObject().getDictCode() returns -1 instead of throwing,
    * unless setObject has stored null.
    */
   private MohuQuality object=new MohuQuality();

   public int getCode() {
      return code;
   }

   public String getMsg() {
      return msg;
   }

   public MohuQuality getObject() {
      return object;
   }

   public void setCode(int value) {
      code = value;
   }

   public void setMsg(String value) {
      msg = value;
   }

   public void setObject(MohuQuality mohuQuality) {
      object = mohuQuality;
   }
}
