/*
 * A style option with an id, an icon resource and a title, built only through its three-argument
 * constructor.
 */
package tai.mengzhu.circle.entity;

public final class StyleModel {
   private int id;
   /**
    * The -1 and "" initializers are always overwritten, because the only constructor assigns every
    * field.
    */
   private int iconRes=-1;
   private String title="";

   public StyleModel(int id, int iconRes, String title) {
      this.id = id;
      this.iconRes = iconRes;
      this.title = title;
   }

   public int getIconRes() {
      return iconRes;
   }

   public int getId() {
      return id;
   }

   public String getTitle() {
      return title;
   }

   public void setIconRes(int value) {
      iconRes = value;
   }

   public void setId(int value) {
      id = value;
   }

   public void setTitle(String value) {
      title = value;
   }
}
