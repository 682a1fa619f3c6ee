/*
 * Envelope for a paged altitude-record reply: a code and msg, a total count and pageCount, and
 * data as a list of AltitudeNetModel, each holding a date and that date's AltitudeNetBean records.
 */
package tai.mengzhu.circle.entity;

import java.util.ArrayList;
import java.util.List;

public final class AltitudeResp {
   private int code;
   private int count;
   private int pageCount;
   private String  msg="";
   /**
    * Starts empty rather than null, so data can be iterated before setData is called.
    */
   private List<AltitudeNetModel> data=new ArrayList<>();



   public int getCode() {
      return code;
   }

   public int getCount() {
      return count;
   }

   public List<AltitudeNetModel> getData() {
      return data;
   }

   public String getMsg() {
      return msg;
   }

   public int getPageCount() {
      return pageCount;
   }

   public void setCode(int value) {
      code = value;
   }

   public void setCount(int value) {
      count = value;
   }

   public void setData(List<AltitudeNetModel> list) {
      data = list;
   }

   public void setMsg(String value) {
      msg = value;
   }

   public void setPageCount(int value) {
      pageCount = value;
   }

}
