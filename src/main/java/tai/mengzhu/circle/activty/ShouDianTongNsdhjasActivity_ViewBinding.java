package tai.mengzhu.circle.activty;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ShouDianTongNsdhjasActivity_ViewBinding implements Unbinder {

    public ShouDianTongNsdhjasActivity_ViewBinding(ShouDianTongNsdhjasActivity shouDianTongJasdjwNsdhjasActivity, View view) {
        shouDianTongJasdjwNsdhjasActivity.topbar3 = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topbar3'", QMUITopBarLayout.class);
        shouDianTongJasdjwNsdhjasActivity.v3 = Utils.findRequiredViewAsType(view, R.id.common, "field 'v3'", ImageView.class);
        shouDianTongJasdjwNsdhjasActivity.bannerView = Utils.findRequiredViewAsType(view, R.id.bannerView, "field 'bannerView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
    }
}
