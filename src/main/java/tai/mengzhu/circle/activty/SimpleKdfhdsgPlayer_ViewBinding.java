package tai.mengzhu.circle.activty;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

public class SimpleKdfhdsgPlayer_ViewBinding implements Unbinder {


    public SimpleKdfhdsgPlayer_ViewBinding(SimpleKdfhdsgPlayer simplePlayer, View view) {
        simplePlayer.topBar = c_2.c(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        simplePlayer.videoPlayer = c_2.c(view, R.id.video_player, "field 'videoPlayer'", NiceVideoPlayer.class);
        simplePlayer.bannerView = c_2.c(view, R.id.bannerView, "field 'bannerView'", ViewGroup.class);
    }

}
