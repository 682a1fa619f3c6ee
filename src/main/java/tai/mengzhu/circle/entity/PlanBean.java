/*
 * One point of a plan: its coordinates, altitude and location name, the weather observed there
 * (condition, text, max and min, wind direction, level and speed, pressure, humidity) and a long
 * timeMillis. Every value except timeMillis is an unparsed string, so units and number formats are
 * whatever the caller stores. PlanModel keeps a list of these, and serializing a PlanModel also
 * serializes each PlanBean in that list, which requires this class to be Serializable.
 */
package tai.mengzhu.circle.entity;

import java.io.Serializable;

public final class PlanBean implements Serializable {
   /**
    * The only numeric field; it reads 0 until set.
    */
   private long timeMillis;
   /**
    * All the string fields start empty, so no getter returns null unless a setter stored null.
    */
   private String latitude="";
   private String longitude="";
   private String altitude="";
   private String location="";
   private String weather="";
   private String weatherText="";
   /**
    * weatherMax and weatherMin are independent strings; nothing here checks that max is not below
    * min.
    */
   private String weatherMax="";
   private String weatherMin="";
   private String windDirection="";
   private String windLevel="";
   private String windSpeed="";
   private String pressure="";
   private String humidity="";


   public String getAltitude() {
      return altitude;
   }

   public String getHumidity() {
      return humidity;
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

   public String getPressure() {
      return pressure;
   }

   public long getTimeMillis() {
      return timeMillis;
   }

   public String getWeather() {
      return weather;
   }

   public String getWeatherMax() {
      return weatherMax;
   }

   public String getWeatherMin() {
      return weatherMin;
   }

   public String getWeatherText() {
      return weatherText;
   }

   public String getWindDirection() {
      return windDirection;
   }

   public String getWindLevel() {
      return windLevel;
   }

   public String getWindSpeed() {
      return windSpeed;
   }

   public void setAltitude(String value) {
      altitude = value;
   }

   public void setHumidity(String value) {
      humidity = value;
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

   public void setPressure(String value) {
      pressure = value;
   }

   public void setTimeMillis(long value) {
      timeMillis = value;
   }

   public void setWeather(String value) {
      weather = value;
   }

   public void setWeatherMax(String value) {
      weatherMax = value;
   }

   public void setWeatherMin(String value) {
      weatherMin = value;
   }

   public void setWeatherText(String value) {
      weatherText = value;
   }

   public void setWindDirection(String value) {
      windDirection = value;
   }

   public void setWindLevel(String value) {
      windLevel = value;
   }

   public void setWindSpeed(String value) {
      windSpeed = value;
   }
}
