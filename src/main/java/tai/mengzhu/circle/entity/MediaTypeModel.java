/*
 * Describes one media item either by a resource id or by an image URL with a media type. Each
 * constructor fills one of these two forms, and toString prints all four fields.
 */
package tai.mengzhu.circle.entity;

public class MediaTypeModel {
    private int type;
    private int imgRes; //资源图片
    private String imgUrl; //图片地址
    private int mediaType; //媒体类型


    /**
     * Leaves imgUrl null and mediaType 0.
     */
    public MediaTypeModel(int type, int imgRes) {
        this.type = type;
        this.imgRes = imgRes;
    }

    /**
     * Leaves imgRes 0, so readers must know which constructor built the object before choosing
     * between imgRes and imgUrl.
     */
    public MediaTypeModel(int type,String imgUrl, int mediaType) {
        this.type = type;
        this.imgUrl = imgUrl;
        this.mediaType = mediaType;
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getType() {
        return type;
    }

    public void setImgRes(int value) {
        imgRes = value;
    }

    public void setImgUrl(String value) {
        imgUrl = value;
    }

    public void setMediaType(int value) {
        mediaType = value;
    }

    public void setType(int value) {
        type = value;
    }

    @Override
    public String toString() {
        return "MediaTypeModel{" +
                "type=" + type +
                ", imgRes=" + imgRes +
                ", imgUrl='" + imgUrl + '\'' +
                ", mediaType=" + mediaType +
                '}';
    }
}
