/*
 * A flashlight screen: each tap on the torch button switches the torch of camera id "0" through
 * CameraManager, and torchOn records the state last requested. The views are injected by the
 * matching binding class before init runs, and the top bar gets a back button that closes the
 * screen.
 */
package tai.mengzhu.circle.activty;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import tai.mengzhu.circle.ad.BaseActivity;

public class ShouDianTongNsdhjasActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.common)
    ImageView torchButton;
    private CameraManager cameraManager;
    /**
     * Starts false, so the first tap turns the torch on.
     */
    protected boolean torchOn = false;
    @BindView(R.id.bannerView)
    ViewGroup bannerView;

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shoudiantong;
    }

    @Override
    protected void init() {
        topbar.setTitle("手电筒");
        View button = topbar.addLeftImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn);
        button.setOnClickListener(view -> onBackClick(view));

        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // torchMode becomes true only in the turn-on branch and is copied into torchOn
                // after the try. As a result, each tap alternates between on and off requests.
                boolean torchMode = false;
                try {
                    if (!torchOn) {
                        torchMode = true;
                        cameraManager.setTorchMode("0", true); // 打开手电筒
                    } else {
                        cameraManager.setTorchMode("0", false); // 关闭手电筒
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

                torchOn = torchMode;
            }
        });
    }
}
