/*
 * Binds the flashlight activity's three view fields from the inflated layout by id.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ShouDianTongNsdhjasActivity_ViewBinding implements Unbinder {

    /**
     * Each lookup fails if the id is missing or the view is not of the given type, so all three
     * fields are set once the constructor returns.
     */
    public ShouDianTongNsdhjasActivity_ViewBinding(ShouDianTongNsdhjasActivity target, View source) {
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.torchButton = Utils.findRequiredViewAsType(source, R.id.common, "field 'torchButton'", ImageView.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
    }
}
