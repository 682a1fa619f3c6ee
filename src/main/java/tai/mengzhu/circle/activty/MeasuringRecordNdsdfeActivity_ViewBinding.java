/*
 * Fills the activity's topbar and list fields from the source view by id. findRequiredViewAsType
 * requires each view to exist and to have the stated type.
 */
package tai.mengzhu.circle.activty;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MeasuringRecordNdsdfeActivity_ViewBinding implements Unbinder {

    public MeasuringRecordNdsdfeActivity_ViewBinding(MeasuringRecordNdsdfeActivity target, View source) {
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    }

    /**
     * Clears nothing, so the bound fields keep their view references after unbinding.
     */
    @Override
    public void unbind() {
    }
}
