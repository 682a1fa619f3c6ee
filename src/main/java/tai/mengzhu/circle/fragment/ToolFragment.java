/*
 * Wires each tool tile in the tab's layout to start its activity through one helper, which builds
 * the intent with Anko's createIntent plus optional string-keyed extras. Only the video tile
 * passes extras: a title from resources and an android.resource URI that points at the bundled raw
 * clip.
 */
package tai.mengzhu.circle.fragment;

import android.app.Activity;
import android.view.View;

import com.lodneiw.bcjkw.R;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import tai.mengzhu.circle.activty.CompassJbdshsActivity;
import tai.mengzhu.circle.activty.MeasuringRecordNdsdfeActivity;
import tai.mengzhu.circle.activty.ShouDianTongNsdhjasActivity;
import tai.mengzhu.circle.activty.SimpleKdfhdsgPlayer;
import tai.mengzhu.circle.activty.SswdJdkjfdActivity;
import tai.mengzhu.circle.base.BaseFragment;

/**
 * The tools tab (工具): one entry for each tool screen.
 */
public class ToolFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool;
    }

    @Override
    protected void init() {
        // requireView throws if the view is not created yet, so init must run after the layout is
        // inflated.
        View root = requireView();
        root.findViewById(R.id.tool_compass).setOnClickListener(view -> open(CompassJbdshsActivity.class));
        root.findViewById(R.id.tool_flashlight).setOnClickListener(view -> open(ShouDianTongNsdhjasActivity.class));
        root.findViewById(R.id.tool_record).setOnClickListener(view -> open(MeasuringRecordNdsdfeActivity.class));
        root.findViewById(R.id.tool_weather).setOnClickListener(view -> open(SswdJdkjfdActivity.class));
        root.findViewById(R.id.tool_video).setOnClickListener(view -> open(SimpleKdfhdsgPlayer.class,
                new Pair<>("title", getString(R.string.tools_video)),
                new Pair<>("rawId", "android.resource://" + mContext.getPackageName() + "/" + R.raw.tool_video)));
    }

    @SafeVarargs
    private final void open(Class<? extends Activity> activity, Pair<String, ?>... extras) {
        // createIntent turns each Pair into an intent extra keyed by its first value. With no
        // pairs, the intent carries only the target class.
        startActivity(AnkoInternals.createIntent(mContext, activity, extras));
    }
}
