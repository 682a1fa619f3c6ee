/*
 * A LitePal model exposing city code, city name, colour and coordinates as public fields with no
 * accessors.
 */
package tai.mengzhu.circle.entity;

import org.litepal.crud.LitePalSupport;

public class LatLngModel extends LitePalSupport {
   public int cityCode;
   public String cityName;
   public String color;
   public double latitude;
   public double longitude;

}
