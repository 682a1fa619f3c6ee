package tai.mengzhu.circle;

import standin.StandInServer;

/** Starts the stand-in server once and points the app's outside hosts at it. */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("circle.host", "http://127.0.0.1:" + server.port());
        }
        return server;
    }
}
