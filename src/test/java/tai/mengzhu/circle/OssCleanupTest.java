/*
 * Checks that destroying MainActivity removes every key stored under "need_delete_oss_objectKey"
 * from the server and deletes the matching files in the app's image path. tempImage creates each
 * file and its server object. storeAndDestroy writes the JSON key list and drives the activity
 * from setup through destroy. await then polls, because the cleanup finishes on another thread.
 * Keys may be full URLs, with or without a query string, or a plain local file path.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Destroying MainActivity deletes the stored OSS keys and their temp images. The deleter's
 * retry count is shared by the process; each test here uses at most one of its five retries.
 */
@RunWith(RobolectricTestRunner.class)
public class OssCleanupTest {
    private static final String URL = "https://circleimg.oss-cn-hangzhou.aliyuncs.com/";
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    @Test
    public void destroyingDeletesTheStoredObjectsAndTheirTempImages() throws Exception {
        File local = tempImage("local.jpg");
        File a = tempImage("a.jpg");
        File b = tempImage("b.jpg");
        // The list holds two URL keys, one with a query suffix, and one local path. All three
        // files must vanish and both objects must be removed, so the query suffix must not change
        // which object is deleted.
        storeAndDestroy("[\"" + URL + "a.jpg?x=1\",\"" + URL + "b.jpg\",\"" + local.getPath() + "\"]");

        await(() -> !server.hasObject("a.jpg") && !server.hasObject("b.jpg") && !a.exists() && !b.exists() && !local.exists());
    }

    @Test
    public void aDeleteTheServerFailsIsRetried() throws Exception {
        File c = tempImage("c.jpg");
        // c.jpg is deleted only if the deleter tries again after its first delete fails.
        server.failNext(4); // the SDK itself tries 1 + 3 times: four failures make one failed delete
        storeAndDestroy("[\"" + URL + "c.jpg?x=1\"]");

        await(() -> !server.hasObject("c.jpg") && !c.exists());
    }

    private File tempImage(String name) throws Exception {
        File file = new File(App.getInstance().getImagePath(), name);
        // Passes when the file was created now or was left from an earlier run. It fails only when
        // neither holds.
        assertFalse(!file.createNewFile() && !file.exists());
        // The object is stored under the bare file name, which is what the URL keys end in.
        server.putObject(name, new byte[]{1});
        return file;
    }

    private static void storeAndDestroy(String keys) {
        // commit writes synchronously, so the key list is on disk before the activity is built and
        // destroyed.
        App.getInstance().getSharedPreferences("sp_name_constant", Context.MODE_PRIVATE).edit()
                .putString("need_delete_oss_objectKey", keys).commit();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
    }

    /** The cleanup runs on a thread started by onDestroy. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times at 100 ms, about 30 s, and stops as soon as the condition holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertFalse("not cleaned up in 30 s", !done.getAsBoolean());
    }
}
