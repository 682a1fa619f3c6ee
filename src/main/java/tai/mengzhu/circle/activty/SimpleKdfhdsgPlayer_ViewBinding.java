/*
 * Binds the player activity's top bar, video player and banner container from the inflated layout
 * by id.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

public class SimpleKdfhdsgPlayer_ViewBinding implements Unbinder {


    /**
     * Each field is set through findRequiredViewAsType, which fails when the id is absent or has a
     * different type, so the activity can use all three fields in init.
     */
    public SimpleKdfhdsgPlayer_ViewBinding(SimpleKdfhdsgPlayer simplePlayer, View view) {
        simplePlayer.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        simplePlayer.videoPlayer = Utils.findRequiredViewAsType(view, R.id.video_player, "field 'videoPlayer'", NiceVideoPlayer.class);
        simplePlayer.bannerView = Utils.findRequiredViewAsType(view, R.id.bannerView, "field 'bannerView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
    }
}
