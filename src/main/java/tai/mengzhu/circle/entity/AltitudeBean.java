/*
 * A LitePal-backed record of one altitude reading: the place as longitude, latitude, city and
 * address strings, the altitude itself as a string, the reading time as a long timeMillis and as
 * separate date and time strings, plus picture and description strings. Callers fill it through
 * setters and read it back through getters. Nothing here parses or cross-checks the values, so
 * timeMillis, date and time agree only if the caller sets them together.
 */
package tai.mengzhu.circle.entity;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public final class AltitudeBean extends LitePalSupport implements Serializable {
   /**
    * Starts at -1 rather than 0, so getId returns -1 until setId is called.
    */
   private long id=-1;
   private long timeMillis;
   private int type;
   /**
    * All string fields start empty, so their getters return "" rather than null unless a setter
    * stored null.
    */
   private String time="";
   private String date="";
   private String longitude="";
   private String latitude="";
   private String altitude="";
   private String city="";
   private String address="";
   private String picImgs="";
   private String desc="";

   public String getAddress() {
      return address;
   }

   public String getAltitude() {
      return altitude;
   }

   public String getCity() {
      return city;
   }

   public String getDate() {
      return date;
   }

   public String getDesc() {
      return desc;
   }

   public long getId() {
      return id;
   }

   /**
    * Reads the same type field as getType, so both names always return one value.
    */
   public int getItemType() {
      return type;
   }

   public String getLatitude() {
      return latitude;
   }

   public String getLongitude() {
      return longitude;
   }

   public String getPicImgs() {
      return picImgs;
   }

   public String getTime() {
      return time;
   }

   public long getTimeMillis() {
      return timeMillis;
   }

   public int getType() {
      return type;
   }

   public void setAddress(String value) {
      address = value;
   }

   public void setAltitude(String value) {
      altitude = value;
   }

   public void setCity(String value) {
      city = value;
   }

   public void setDate(String value) {
      date = value;
   }

   public void setDesc(String value) {
      desc = value;
   }

   public void setId(long value) {
      id = value;
   }

   public void setLatitude(String value) {
      latitude = value;
   }

   public void setLongitude(String value) {
      longitude = value;
   }

   public void setPicImgs(String value) {
      picImgs = value;
   }

   public void setTime(String value) {
      time = value;
   }

   public void setTimeMillis(long value) {
      timeMillis = value;
   }

   public void setType(int value) {
      type = value;
   }
}
