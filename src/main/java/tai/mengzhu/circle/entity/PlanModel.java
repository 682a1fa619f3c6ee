/*
 * A named plan holding its id, a lastAltitude string and the ordered list of PlanBean points.
 */
package tai.mengzhu.circle.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PlanModel implements Serializable {
   private String lastAltitude="";
   private long id;
   private String planName="";
   /**
    * Starts as an empty ArrayList, and getPoints returns this same list, so changing the result
    * changes the plan; setPoints keeps the caller's list itself.
    */
   private List<PlanBean> points=new ArrayList<>();

   public long getId() {
      return id;
   }

   public String getLastAltitude() {
      return lastAltitude;
   }

   public String getPlanName() {
      return planName;
   }

   public List<PlanBean> getPoints() {
      return points;
   }

   public void setId(long value) {
      id = value;
   }

   public void setLastAltitude(String value) {
      lastAltitude = value;
   }

   public void setPlanName(String value) {
      planName = value;
   }

   public void setPoints(List<PlanBean> list) {
      points = list;
   }
}
