/*
 * Starts the StandInServer on a port of its choosing and points the app at it through the
 * circle.host system property. It then builds MainActivity under Robolectric and lets its main
 * looper run for a second. Finally it prints every visible text and tab title in the window and
 * draws the whole decor view into a PNG under target.
 */
package tai.mengzhu.circle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The README's start command: the stand-in server, then App and MainActivity, their texts and a PNG. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        // Set before the activity is built, so the host is already in place while MainActivity
        // sets up. The port is read back from the server because the server was started with 0.
        System.setProperty("circle.host", "http://127.0.0.1:" + server.port());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Sized to the laid-out decor view; a root that had not been laid out would give a zero
        // width, which Bitmap.createBitmap refuses.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to target/start.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // A view with no visible part is skipped together with all its children, because the
        // return comes before the recursion.
        if (!view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        // Tab titles are printed from the tab segment's own tab list, one line per tab.
        if (view instanceof QMUITabSegment) {
            QMUITabSegment tabs = (QMUITabSegment) view;
            for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("tab: " + tabs.getTab(i).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
