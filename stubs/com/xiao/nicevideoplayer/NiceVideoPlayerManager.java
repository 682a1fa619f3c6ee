// Stand-in for NiceVideoPlayer's NiceVideoPlayerManager (com.xiao.nicevideoplayer), which is
// not served: it keeps the player that is playing, so it can be released.
package com.xiao.nicevideoplayer;

public final class NiceVideoPlayerManager {
    private static NiceVideoPlayerManager instance;
    private NiceVideoPlayer current;

    private NiceVideoPlayerManager() {
    }

    /**
     * The one manager.
     */
    public static synchronized NiceVideoPlayerManager instance() {
        if (instance == null) {
            instance = new NiceVideoPlayerManager();
        }
        return instance;
    }

    void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (current != player) {
            releaseNiceVideoPlayer();
            current = player;
        }
    }

    /**
     * Releases the current player, if any.
     */
    public void releaseNiceVideoPlayer() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
