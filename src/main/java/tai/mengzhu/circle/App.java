/*
 * Sets up the application. onCreate stores the instance in a static field, which getContext and
 * getInstance return. The path getters build folders under the shared Pictures directory or the
 * app's internal files, creating them on each call.
 */
package tai.mengzhu.circle;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lodneiw.bcjkw.R;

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
        // Both static getters return null until this has run.
        instance = this;
    }

    /** Folder of the temp images (snapshots, uploads in waiting): the album folder, so snapshots show in the gallery. */
    public String getImagePath() {
        return getSaveDir();
    }

    /** The watermark image laid over previews; it need not exist. */
    public String getWatermarkPath() {
        // Only the watermark folder is created, never the file itself.
        return new File(dir(getFilesDir(), "watermark"), "watermark.png").getPath();
    }

    /** Folder that saved photos go to: the app's own folder in the shared Pictures, which the media scanner indexes. */
    public String getSaveDir() {
        // The folder is named after the app_name string, so changing that string moves where new
        // photos go.
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
    }

    /** Deletes the temp image of a key: a local path, or a URL whose last segment names the file. */
    public void removeTempImg(String key) {
        // A key starting with http maps to the file named by the URL's last segment inside the
        // image folder, so a URL ending /a/b.jpg deletes b.jpg there. Any other key is used as a
        // path. A failed delete is silent.
        String path = key.startsWith("http") ? new File(getImagePath(), Uri.parse(key).getLastPathSegment()).getPath() : key;
        new File(path).delete();
    }

    private String dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        // The path comes back whether the folder already existed, was just made or could not be
        // made.
        return dir.getPath();
    }
}
