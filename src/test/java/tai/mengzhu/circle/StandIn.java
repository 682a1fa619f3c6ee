/*
 * Keeps one server per process in a static field. The server is started on the first call to
 * server(), and the circle.host system property is then pointed at it so the app's requests reach
 * it. Every call also clears EventBus's default instance and re-inits Utils with the current
 * application. Tests therefore call server() in their setup before building any activity.
 */
package tai.mengzhu.circle;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.blankj.utilcode.util.Utils;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Starts the stand-in server once and points the app's outside hosts at it; gives each test a fresh event bus. */
public final class StandIn {
    private static StandInServer server;

    static {
        // Retrofit picks its callback thread once, on first use: as on a device, the main looper.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private StandIn() {
    }

    /**
     * synchronized, so that two callers cannot both see a null field and start two servers.
     */
    public static synchronized StandInServer server() {
        // A fresh event bus, as in a new process: pages that earlier tests left open hear no events;
        // ActivityUtils.getTopActivity() follows this test's application.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Utils.init(RuntimeEnvironment.getApplication());
        if (server == null) {
            // The port of the circle.host setting that the build gives the tests, else any free one.
            String host = System.getProperty("circle.host", "");
            try {
                server = StandInServer.start(host.isEmpty() ? 0 : Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Rewritten with the port actually bound, so that code reading circle.host reaches
            // this server even when port 0 was asked for.
            System.setProperty("circle.host", "http://127.0.0.1:" + server.port());
        }
        return server;
    }
}
