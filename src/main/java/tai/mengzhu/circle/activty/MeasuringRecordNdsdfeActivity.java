/*
 * Lists the saved AltitudeNetBean records from LitePal, with higher ids first, and gives each row
 * a "more" button that opens an options dialog to rename or delete the record. The row that was
 * tapped is kept in selectedPosition. The dialog callbacks read that value later to change both
 * the database row and the adapter's in-memory item, so the list stays in step without being
 * reloaded. The topbar and list fields are filled by the generated view binding.
 */
package tai.mengzhu.circle.activty;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

import org.litepal.LitePal;

import tai.mengzhu.circle.adapter.SelectableAdapter;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.dialog.EditNameDialog;
import tai.mengzhu.circle.dialog.RecordSetDialog;
import tai.mengzhu.circle.entity.AltitudeNetBean;
import tai.mengzhu.circle.view.MessageDialog;

public class MeasuringRecordNdsdfeActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;

    /**
     * Created with the activity and given its data in init.
     */
    RecordAdapter adapter = new RecordAdapter();

    List<AltitudeNetBean> records;
    @BindView(R.id.list)
    RecyclerView list;
    /**
     * Stays -1 until a more button is tapped. The delete and rename callbacks use it as the
     * adapter index.
     */
    private int selectedPosition = -1;

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_measuring_record;
    }

    @Override
    protected void init() {
        topbar.setTitle("测量记录");
        topbar.addLeftImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(view -> onBackClick(view));
        list.setLayoutManager(new LinearLayoutManager(mContext));
        // Orders by id in descending order, so the records with the highest ids come first.
        records = LitePal.order("id desc").find(AltitudeNetBean.class);
        adapter.setList(records);
        list.setAdapter(adapter);
        // Only clicks on ib_more inside a row are sent to the child-click listener below.
        adapter.addChildClickViewIds(R.id.ib_more);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                if (view.getId() == R.id.ib_more){
                    // The dialog is opened before selectedPosition is set. This works because the
                    // position is read only later, when the user confirms a delete or a rename.
                    showOptionsDialog();
                    selectedPosition = position;
                }
            }
        });
    }

    /**
     * Binds each record's name, longitude, latitude, location and creation time into the row
     * layout, adding a Chinese label before every value except the name.
     */
    public class RecordAdapter extends SelectableAdapter<AltitudeNetBean, BaseViewHolder> {

        public RecordAdapter() {
            super(R.layout.item_recognition_record);
        }

        @Override
        protected void convert(BaseViewHolder helper, AltitudeNetBean item) {
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_longitude, "经度：" + item.getLongitude());
            helper.setText(R.id.tv_latitude, "纬度：" + item.getLatitude());
            helper.setText(R.id.tv_location, "位置：" + item.getLocation());
            helper.setText(R.id.tv_createTime, "时间：" + item.getCreateTime());
        }
    }

    public void showOptionsDialog() {
        final RecordSetDialog dialog = new RecordSetDialog(mContext, new RecordSetDialog.Listener() {
            @Override
            public void onDeleteClick(RecordSetDialog dialog) {
                MessageDialog.MessageDialogHelper.show(mContext, "删除提醒", "删除后无法找回，请确认是否删除此记录？", "取消", Color.parseColor("#7B7B7B"), Color.parseColor("#DADADA"), "删除", Color.WHITE, Color.parseColor("#FF3C3C"), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void onCancel(MessageDialog messageDialog) {

                    }

                    @Override
                    public void onConfirm(MessageDialog messageDialog) {
                        // The database row is deleted by id first. The adapter item is then
                        // removed by value, and getItem still finds it at the same position
                        // because nothing has been removed yet.
                        LitePal.delete(AltitudeNetBean.class, adapter.getItem(selectedPosition).getId());
                        adapter.remove(adapter.getItem(selectedPosition));
                        showToast(list, "删除成功");
                        // Dismisses the RecordSetDialog passed to onDeleteClick, which is the
                        // options dialog shown below.
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onRenameClick(RecordSetDialog dialog) {
                Dialog editDialog = new EditNameDialog(mContext, name -> {
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    // Writes only the name column for that id. The in-memory item is then given
                    // the same name and only its row is redrawn.
                    LitePal.update(AltitudeNetBean.class, values, adapter.getItem(selectedPosition).getId());
                    adapter.getItem(selectedPosition).setName(name);
                    adapter.notifyItemChanged(selectedPosition);
                    showToast(list, "重命名成功");
                    dialog.dismiss();
                    return null;
                });
                editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                editDialog.show();
            }
        });
        // Nothing is shown until the user picks delete or rename in this dialog.
        dialog.show();
    }
}
