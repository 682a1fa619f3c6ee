/*
 * The server-side form of an altitude record, and also a LitePal model. Unlike AltitudeBean, it
 * keeps altitude as a double, the place as a single location string, pictures as imagePaths and
 * the time string as createTime. Instances are reached through AltitudeResp, whose data groups
 * them into AltitudeNetModel entries.
 */
package tai.mengzhu.circle.entity;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public final class AltitudeNetBean extends LitePalSupport implements Serializable {
   /**
    * A plain double, so an unset altitude reads 0.0 and cannot be told apart from a real reading
    * of zero.
    */
   private double altitude;
   /**
    * Unlike in AltitudeBean, the id starts at 0 here, not -1.
    */
   private long id;
   private long timeMillis;
   private int type;
   private String name="";
   private String  longitude="";
   private String  latitude="";
   private String  location="";
   private String  imagePaths="";
   private String  createTime="";
   private String  desc="";



   public double getAltitude() {
      return altitude;
   }

   public String getCreateTime() {
      return createTime;
   }

   public String getDesc() {
      return desc;
   }

   public long getId() {
      return id;
   }

   public String getImagePaths() {
      return imagePaths;
   }

   /**
    * Reads the same type field as getType.
    */
   public int getItemType() {
      return type;
   }

   public String getLatitude() {
      return latitude;
   }

   public String getLocation() {
      return location;
   }

   public String getLongitude() {
      return longitude;
   }

   public String getName() {
      return name;
   }

   public long getTimeMillis() {
      return timeMillis;
   }

   public int getType() {
      return type;
   }

   public void setAltitude(double value) {
      altitude = value;
   }

   public void setCreateTime(String value) {
      createTime = value;
   }

   public void setDesc(String value) {
      desc = value;
   }

   public void setId(long value) {
      id = value;
   }

   public void setImagePaths(String value) {
      imagePaths = value;
   }

   public void setLatitude(String value) {
      latitude = value;
   }

   public void setLocation(String value) {
      location = value;
   }

   public void setLongitude(String value) {
      longitude = value;
   }

   public void setName(String value) {
      name = value;
   }

   public void setTimeMillis(long value) {
      timeMillis = value;
   }

   public void setType(int value) {
      type = value;
   }
}
