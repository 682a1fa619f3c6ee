/*
 * Reply envelope wrapping one RecordAddBean with a code and msg.
 */
package tai.mengzhu.circle.entity;

public final class RecordAddResp {
   private int code;
   private String msg="";
   /**
    * Has no initializer, so getObject returns null until set, unlike PicMohuQualityBean, whose
    * object starts non-null.
    */
   private RecordAddBean object;

   public int getCode() {
      return code;
   }

   public String getMsg() {
      return msg;
   }

   public RecordAddBean getObject() {
      return object;
   }

   public void setCode(int value) {
      code = value;
   }

   public void setMsg(String value) {
      msg = value;
   }

   public void setObject(RecordAddBean recordAddBean) {
      object = recordAddBean;
   }
}
