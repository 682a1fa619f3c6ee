// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer), which is not served: a plain player view
// that keeps its source, play state and full-screen state; it decodes nothing.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {
    /**
     * Holds the controller; in full screen it moves to the activity's content view.
     */
    private final FrameLayout container;
    private int playerType;
    private String url;
    private boolean playing;
    private boolean fullScreen;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * Sets the source to play (set up); the headers are for network sources.
     */
    public void setUp(String url, Map<String, String> headers) {
        // The headers are ignored here; the library hands them to its media player.
        this.url = url;
    }

    public void setController(TxVideoPlayerController controller) {
        container.removeAllViews();
        controller.setPlayer(this);
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts playing the source; this becomes the manager's current player.
     */
    public void start() {
        if (url == null || playing) {
            return;
        }
        // Nothing is decoded or shown here; the library opens a media player on the source.
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        playing = true;
    }

    /**
     * Whether the player is in full screen.
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    void enterFullScreen() {
        if (fullScreen) {
            return;
        }
        // Only the container moves here; the library also hides the action bar and turns the
        // activity to landscape.
        ViewGroup content = activityOf(getContext()).findViewById(android.R.id.content);
        removeView(container);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = true;
    }

    /**
     * Leaves full screen; returns whether it was in full screen.
     */
    public boolean exitFullScreen() {
        if (!fullScreen) {
            return false;
        }
        ((ViewGroup) container.getParent()).removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = false;
        return true;
    }

    /**
     * Stops playing and leaves full screen; the source is kept.
     */
    void release() {
        exitFullScreen();
        playing = false;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("Full screen needs an Activity context");
    }
}
