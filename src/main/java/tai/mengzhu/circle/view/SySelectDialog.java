/*
 * Shows a bottom popup with three tabs and a two-column grid of image resource ids; tapping an
 * image hands its id to an ItemSelectListener. onCreate binds the views, builds the grid through
 * initList, wires the tabs and then clicks the tong tab, so the dialog opens on its built-in set.
 * Each tab click stores its number in tabType, and loadImages rebuilds the list from it: tab 0
 * from a JSON list of ids stored via SpHelper under least_key, tabs 1 and 2 from four fixed mipmap
 * resources each.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lodneiw.bcjkw.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.reflect.TypeToken;
import http.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import tai.mengzhu.circle.adapter.DialogIconAdapter;
import tai.mengzhu.circle.location.SpHelper;

public class SySelectDialog extends BottomPopupView {
    @BindView(R.id.icon_close)
    public QMUIAlphaImageButton icon_close;
    @BindView(R.id.btn_least)
    public QMUIAlphaTextView btn_least;
    @BindView(R.id.btn_tong)
    public QMUIAlphaTextView btn_tong;
    @BindView(R.id.btn_temp)
    public QMUIAlphaTextView btn_temp;
    @BindView(R.id.rv_list)
    public RecyclerView rv_list;

    // 0 = recently used, 1 and 2 = built-in image sets
    private int tabType = 0;
    /**
     * Created in initList and used by both loadImages and the item click handler, so initList must
     * run before either.
     */
    private DialogIconAdapter adapter;
    private ItemSelectListener listener;
    private SpHelper spHelper;

    public SySelectDialog(Context context) {
        super(context);
    }

    /**
     * Builds spHelper and the adapter that loadImages depends on.
     */
    private void initList() {
        spHelper = new SpHelper(getContext(), "sp_name_constant");
        rv_list.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        rv_list.setAdapter(adapter = new DialogIconAdapter());
        // Only taps on the child view with id img reach the listener below.
        adapter.addChildClickViewIds(R.id.img);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i2) {
                // i2 is the tapped position, and the item at that position is the resource id
                // passed on; with no listener set, the tap is ignored.
                if (listener != null)
                    listener.onItemSelected((Integer) adapter.getItem(i2));
            }
        });
    }

    private void loadImages() {
        List<Integer> list = new ArrayList<>();
        switch (tabType) {
            case 0:
                // An absent or empty history gives an empty list, which shows the empty view.
                String historyDatas = spHelper.getString("least_key", "");
                if (historyDatas != null && !historyDatas.isEmpty()) {
                    list.addAll((Collection) JsonUtil.fromJson(historyDatas, new TypeToken<List<Integer>>(){}.getType()));
                    // The list is reversed so the last stored id comes first; a stored [a, b, c]
                    // is shown as c, b, a.
                    Collections.reverse(list);
                }
                break;

            case 1:
                list.add(R.mipmap.img_tong_1);
                list.add(R.mipmap.img_tong_2);
                list.add(R.mipmap.img_tong_3);
                list.add(R.mipmap.img_tong_4);
                break;

            case 2:
                list.add(R.mipmap.img_temp_1);
                list.add(R.mipmap.img_temp_2);
                list.add(R.mipmap.img_temp_3);
                list.add(R.mipmap.img_temp_4);
                break;

            // Any other tabType leaves the list empty.
            default:
                break;
        }
        // The empty view shows whenever the list set next is empty, as on a recent tab with no
        // history.
        adapter.setEmptyView(R.layout.layout_empty);
        adapter.setList(list);
    }

    public SySelectDialog setListener(ItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_sy_select;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ButterKnife.bind(this);
        initList();

        btn_tong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected returns early, so the grid is not
                // reloaded; each tab has the same guard.
                if (btn_tong.isSelected())
                    return;
                btn_tong.setSelected(true);
                btn_least.setSelected(false);
                btn_temp.setSelected(false);
                tabType = 1;
                loadImages();
            }
        });
        btn_least.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_least.isSelected())
                    return;
                btn_tong.setSelected(false);
                btn_least.setSelected(true);
                btn_temp.setSelected(false);
                tabType = 0;
                loadImages();
            }
        });
        btn_temp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_temp.isSelected())
                    return;
                btn_tong.setSelected(false);
                btn_least.setSelected(false);
                btn_temp.setSelected(true);
                tabType = 2;
                loadImages();
            }
        });
        // No tab is selected yet, so the guard passes and the dialog opens on tab 1 even though
        // tabType starts at 0; this must follow initList because loadImages needs the adapter.
        btn_tong.performClick();

        icon_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface ItemSelectListener {
        void onItemSelected(int iconId);
    }
}
