// Stand-in for NiceVideoPlayer's TxVideoPlayerController (com.xiao.nicevideoplayer), which is not
// served: the controls over the player, a title and a full-screen toggle, built in code.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * This stub builds only a title and a full-screen toggle, unlike NiceVideoPlayer's controller,
 * which also has play and seek controls.
 */
public class TxVideoPlayerController extends FrameLayout {
    private final TextView title;
    private NiceVideoPlayer player;

    public TxVideoPlayerController(Context context) {
        super(context);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        TextView fullScreen = new TextView(context);
        fullScreen.setTextColor(Color.WHITE);
        fullScreen.setText("全屏");
        fullScreen.setOnClickListener(v -> {
            if (player != null && !player.exitFullScreen()) {
                player.enterFullScreen();
            }
        });
        addView(fullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    void setPlayer(NiceVideoPlayer player) {
        this.player = player;
    }
}
