/*
 * Plays one video in a NiceVideoPlayer, taking the title and source from the intent extras "title"
 * and "rawId". A TxVideoPlayerController shows the title and drives the player. The top bar gets a
 * back button that closes the screen. The back key first leaves full screen, and onDestroy
 * releases the player through NiceVideoPlayerManager before the base teardown.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import tai.mengzhu.circle.ad.BaseActivity;

public class SimpleKdfhdsgPlayer extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.video_player)
    NiceVideoPlayer videoPlayer;
    @BindView(R.id.bannerView)
    ViewGroup bannerView;

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Either extra is null if the intent lacks it. The same values feed the top bar and the
     * controller title.
     */
    private void initPlayer() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("rawId");
        topBar.setTitle(title);
        View backBtn = topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn);

        backBtn.setOnClickListener(view -> onBackClick(view));
        videoPlayer.setPlayerType(222);
        videoPlayer.setUp(url, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(title);
        videoPlayer.setController(controller);
        // Playback starts immediately, after the source and controller are set.
        videoPlayer.start();
    }


    @Override
    protected void doOnBackPressed() {
        // Back leaves full screen first. Otherwise the base behavior runs.
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.exitFullScreen();
        } else {
            super.doOnBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_play;
    }

    @Override
    protected void init() {
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        // The shared player is released before the base activity's own teardown.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onDestroy();
    }
}
