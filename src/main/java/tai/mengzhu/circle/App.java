package tai.mengzhu.circle;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The application. It keeps the one instance and names the folders for temp images, the watermark
 * and saved photos.
 */
public class App extends Application {
    private static App instance;

    public static Context getContext() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Folder of the temp images (snapshots, uploads in waiting). */
    public String getImagePath() {
        return dir("img");
    }

    /** The watermark image laid over previews; it need not exist. */
    public String getWatermarkPath() {
        return new File(dir("watermark"), "watermark.png").getPath();
    }

    /** Folder that saved photos go to. */
    public String getSaveDir() {
        return dir("save");
    }

    /** Deletes the temp image of a key: a local path, or a URL whose last segment names the file. */
    public void removeTempImg(String key) {
        String path = key.startsWith("http") ? new File(getImagePath(), Uri.parse(key).getLastPathSegment()).getPath() : key;
        new File(path).delete();
    }

    private String dir(String name) {
        File dir = new File(getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath();
    }
}
