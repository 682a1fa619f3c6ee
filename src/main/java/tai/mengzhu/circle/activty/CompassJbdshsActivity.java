/*
 * Shows a compass screen: a CompassPresenter sends azimuth readings to this activity through the
 * CompassListener callback, and each reading turns the dial image and writes a
 * degree-and-direction label. The presenter is created and given this activity as its listener in
 * init, started in onResume and stopped in onPause. Views are found once by id and kept in a map,
 * so later lookups skip findViewById.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.jvm.internal.Intrinsics;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.location.CompassPresenter;
import tai.mengzhu.circle.ad.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CompassJbdshsActivity extends BaseActivity implements CompassPresenter.CompassListener {
    /**
     * Holds the negated azimuth that was last applied to the dial (0 at first), so the next
     * animation starts from the angle where the previous one ended.
     */
    private float lastAzimuth;
    private CompassPresenter presenter;
    /**
     * Keyed by view id and filled only by findViewCachedById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private static final void onBackClick(CompassJbdshsActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compass;
    }

    /**
     * Returns the cached view if there is one, or else looks it up. Only non-null results are
     * stored, so a missing id is looked up again on every call.
     */
    public View findViewCachedById(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View found = findViewById(i);
            if (found == null) {
                return null;
            }
            map.put(Integer.valueOf(i), found);
            return found;
        }
        return view;
    }

    @Override
    public void onAzimuthChanged(float azimuth) {
        updateDirection(azimuth);
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewCachedById(ViewIds.topBar)).setTitle("指南针");
        ((QMUITopBarLayout) findViewCachedById(ViewIds.topBar)).addLeftImageButton(R.mipmap.back_white_icon, R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CompassJbdshsActivity.onBackClick(CompassJbdshsActivity.this, view);
            }
        });
        // The activity is registered as the listener just below, so readings arrive through
        // onAzimuthChanged.
        this.presenter = new CompassPresenter(this.mContext);
        CompassPresenter compassPresenter = this.presenter;
        if (compassPresenter == null) {
            return;
        }
        compassPresenter.setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CompassPresenter compassPresenter = this.presenter;
        if (compassPresenter == null) {
            return;
        }
        compassPresenter.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CompassPresenter compassPresenter = this.presenter;
        if (compassPresenter == null) {
            return;
        }
        compassPresenter.start();
    }

    private final void updateDirection(float azimuth) {
        // The dial turns against the heading so that its north mark keeps facing north: an azimuth
        // of 90 turns the image to -90.
        float imageRotation = -azimuth;
        // The pivot 0.5f/0.5f of the image itself turns it about its centre, starting from the
        // previous angle.
        RotateAnimation rotateAnimation = new RotateAnimation(this.lastAzimuth, imageRotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each step animates over 200 ms, from lastAzimuth to the new angle.
        rotateAnimation.setDuration(200L);
        ((ImageView) findViewCachedById(ViewIds.compassImage)).startAnimation(rotateAnimation);
        this.lastAzimuth = imageRotation;
        StringBuilder sb = new StringBuilder();
        // The degrees are cut to an integer and followed by a degree sign, so an azimuth of 45.7
        // shows as "45°东北".
        sb.append((int) azimuth);
        sb.append((char) 176);
        // Map the azimuth to one of eight compass directions
        String direction;
        // Cardinal bands are 60 degrees wide and the others fill 30-degree gaps. A value of 300 <
        // azimuth < 330 falls through to 西北.
        if (azimuth >= 330.0f || azimuth <= 30.0f) {
            direction = "北";
        } else if (azimuth > 30.0f && azimuth < 60.0f) {
            direction = "东北";
        } else if (60.0d <= azimuth && azimuth <= 120.0d) {
            direction = "东";
        } else if (azimuth > 120.0f && azimuth < 150.0f) {
            direction = "东南";
        } else if (150.0d <= azimuth && azimuth <= 210.0d) {
            direction = "南";
        } else if (azimuth > 210.0f && azimuth < 240.0f) {
            direction = "西南";
        } else if (240.0d <= azimuth && azimuth <= 300.0d) {
            direction = "西";
        } else {
            direction = "西北";
        }
        sb.append(direction);
        ((TextView) findViewCachedById(ViewIds.directionText)).setText(sb.toString());
    }
}
