/*
 * Groups AltitudeNetBean records under one date string, as one entry of AltitudeResp's data.
 */
package tai.mengzhu.circle.entity;

import java.util.ArrayList;
import java.util.List;

public final class AltitudeNetModel {
   private String date="";
   /**
    * Starts as an empty list, and getRecords hands out this list itself, so adding to the result
    * changes the model; setRecords may also store null.
    */
   private List<AltitudeNetBean> records=new ArrayList<>();



   public String getDate() {
      return date;
   }

   public List<AltitudeNetBean> getRecords() {
      return records;
   }
   public void setDate(String value) {
      date = value;
   }

   public void setRecords(List<AltitudeNetBean> list) {
      records = list;
   }

}
