/*
 * Reply holder for the elevation lookup: a code, data holding the altitude value, and msg, all
 * kept as strings.
 */
package tai.mengzhu.circle.entity;

public final class ElevationData {

   /**
    * No field has an initializer, so each getter returns null until its setter runs.
    */
   private String code;
   private String data; //海拔数值
   private String msg;  //信息





   public String getCode() {
      return code;
   }

   public String getData() {
      return data;
   }

   public String getMsg() {
      return msg;
   }

   public void setCode(String value) {
      code = value;
   }

   public void setData(String value) {
      data = value;
   }

   public void setMsg(String value) {
      msg = value;
   }
}
