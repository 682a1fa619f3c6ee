/*
 * A LitePal-persisted, Serializable map album entry that pairs an image path, an address and text
 * content with a latitude/longitude point.
 */
package tai.mengzhu.circle.entity;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public final class MapAlbumModel extends LitePalSupport  implements Serializable {
   /**
    * The id is an int here, while the other persisted entities in this package use long ids.
    */
   private int id;
   private String imgPath="";
   private String address="";
   private String content="";
   /**
    * Coordinates are doubles that read 0.0 until set, so an unset point cannot be told apart from
    * one at latitude 0, longitude 0.
    */
   private double lat;
   private double lng;


   public String getAddress() {
      return address;
   }

   public String getContent() {
      return content;
   }

   public int getId() {
      return id;
   }

   public String getImgPath() {
      return imgPath;
   }

   public double getLat() {
      return lat;
   }

   public double getLng() {
      return lng;
   }

   public void setAddress(String value) {
      address = value;
   }

   public void setContent(String value) {
      content = value;
   }

   public void setId(int value) {
      id = value;
   }

   public void setImgPath(String value) {
      imgPath = value;
   }

   public void setLat(double value) {
      lat = value;
   }

   public void setLng(double value) {
      lng = value;
   }
}
