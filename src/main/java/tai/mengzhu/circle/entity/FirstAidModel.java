/*
 * A LitePal-persisted pair of type and data strings under a long id; both strings start empty, and
 * nothing here checks or parses them.
 */
package tai.mengzhu.circle.entity;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public final class FirstAidModel extends LitePalSupport implements Serializable {
   private long id;
   private String type="";
   private String data="";



   public String getData() {
      return data;
   }

   public long getId() {
      return id;
   }

   public String getType() {
      return type;
   }

   public void setData(String value) {
      data = value;
   }

   public void setId(long value) {
      id = value;
   }

   public void setType(String value) {
      type = value;
   }

}
