/*
 * Result of adding a record: the new id together with lastAltitude and currentAltitude strings,
 * both starting empty, with no parsing or comparison done here.
 */
package tai.mengzhu.circle.entity;

public final class RecordAddBean {

   private long id;
   private String lastAltitude="";
   private String currentAltitude="";



   public String getCurrentAltitude() {
      return currentAltitude;
   }

   public long getId() {
      return id;
   }

   public String getLastAltitude() {
      return lastAltitude;
   }

   public void setCurrentAltitude(String value) {
      currentAltitude = value;
   }

   public void setId(long value) {
      id = value;
   }

   public void setLastAltitude(String value) {
      lastAltitude = value;
   }

}
