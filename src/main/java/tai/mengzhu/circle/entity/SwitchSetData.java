/*
 * Switch settings from the server: the if_need_vip flag, the offered payMethod, a payReferer
 * string, a wxPayMethod value and the is_show_monthsvip flag.
 */
package tai.mengzhu.circle.entity;

public final class SwitchSetData {
   /**
    * A single shared instance of an empty nested class; it carries no state and no methods.
    */
   public static final Companion Companion = new Companion();
   public static final int PAY_METHOD_ALIPAY = 3;
   public static final int PAY_METHOD_BOTH = 1;
   public static final int PAY_METHOD_WECHAT = 2;
   private boolean if_need_vip;
   /**
    * Defaults to 1, the value of PAY_METHOD_BOTH.
    */
   private int payMethod = 1;
   private String payReferer="";
   private int wxPayMethod = 1;
   private boolean is_show_monthsvip;


   public boolean getIf_need_vip() {
      return if_need_vip;
   }

   public int getPayMethod() {
      return payMethod;
   }

   public String getPayReferer() {
      return payReferer;
   }

   public int getWxPayMethod() {
      return wxPayMethod;
   }

   public boolean is_show_monthsvip() {
      return is_show_monthsvip;
   }

   public void setIf_need_vip(boolean value) {
      if_need_vip = value;
   }

   public void setPayMethod(int value) {
      payMethod = value;
   }

   public void setPayReferer(String value) {
      payReferer = value;
   }

   public void setWxPayMethod(int value) {
      wxPayMethod = value;
   }

   public void set_show_monthsvip(boolean value) {
      is_show_monthsvip = value;
   }

   public static final class Companion {
      /**
       * The private constructor leaves the static Companion field holding the only instance.
       */
      private Companion() {
      }
   }
}
