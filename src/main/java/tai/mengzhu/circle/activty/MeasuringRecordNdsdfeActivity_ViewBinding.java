package tai.mengzhu.circle.activty;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MeasuringRecordNdsdfeActivity_ViewBinding implements Unbinder {

    public MeasuringRecordNdsdfeActivity_ViewBinding(MeasuringRecordNdsdfeActivity target, View source) {
        target.topbar = c_2.c(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.list = c_2.c(source, R.id.list, "field 'list'", RecyclerView.class);
    }
}
