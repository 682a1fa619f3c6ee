/*
 * Read-only holder filled by JSON deserialisation; msg starts as an empty string and data stays
 * null when the answer has none.
 */
package tai.mengzhu.circle.entity;

/** The answer of api/switch/getSwitchValueByParam. */
public final class SwitchSetModel {
   private int code;
   private String msg = "";
   private SwitchSetData data;

   public int getCode() {
      return code;
   }

   public String getMsg() {
      return msg;
   }

   public SwitchSetData getData() {
      return data;
   }
}
