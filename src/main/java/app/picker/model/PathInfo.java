/*
 * Parcelable holder of three strings: a status theme, a path and a tag, defaulting to "Light", ""
 * and "". The parcel constructor reads them in the same order writeToParcel writes them. It falls
 * back to those defaults for null strings, so an unparcelled instance holds no nulls.
 */
package app.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class PathInfo implements Parcelable {

    private String statusTheme;
    private String path;
    private String tag;

    public PathInfo() {
        statusTheme = "Light";
        path = "";
        tag = "";
    }

    public PathInfo(Parcel in) {
        this();
        statusTheme = in.readString();
        if (statusTheme == null) {
            statusTheme = "Light";
        }
        path = in.readString();
        if (path == null) {
            path = "";
        }
        tag = in.readString();
        if (tag == null) {
            tag = "";
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Setters return this so calls can be chained. The tag has no setter, so it is set only by the
     * default or by a parcel.
     */
    public PathInfo setPath(String path) {
        this.path = path;
        return this;
    }

    public String getStatusTheme() {
        return statusTheme;
    }

    public PathInfo setStatusTheme(String theme) {
        statusTheme = theme;
        return this;
    }

    public String getTag() {
        return tag;
    }


    public static final PathInfoCreator CREATOR = new PathInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusTheme);
        dest.writeString(path);
        dest.writeString(tag);
    }

    /**
     * Rebuilds an instance through the parcel constructor, and makes empty arrays of the requested
     * size for the framework.
     */
    public static final class PathInfoCreator implements Parcelable.Creator<PathInfo> {

        @Override
        public PathInfo createFromParcel(Parcel in) {
            return new PathInfo(in);
        }

        @Override
        public PathInfo[] newArray(int size) {
            return new PathInfo[size];
        }
    }
}
