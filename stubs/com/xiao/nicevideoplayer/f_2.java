// Stand-in for NiceVideoPlayer's player manager (com.xiao.nicevideoplayer, called as f_2), which is
// not served: it keeps the player that is playing, so it can be released.
package com.xiao.nicevideoplayer;

public final class f_2 {
    private static f_2 instance;
    private NiceVideoPlayer current;

    private f_2() {
    }

    /**
     * The one manager.
     */
    public static synchronized f_2 a() {
        if (instance == null) {
            instance = new f_2();
        }
        return instance;
    }

    void setCurrent(NiceVideoPlayer player) {
        if (current != player) {
            b();
            current = player;
        }
    }

    /**
     * Releases the current player, if any.
     */
    public void b() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
