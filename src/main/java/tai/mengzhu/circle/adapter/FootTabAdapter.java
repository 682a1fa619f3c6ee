/*
 * Shows each tab label in two TextViews, one styled as selected and one as normal. Only one of
 * them is visible, depending on whether the item's position equals the selectedPosition inherited
 * from SelectableAdapter.
 */
package tai.mengzhu.circle.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lodneiw.bcjkw.R;

public final class FootTabAdapter extends SelectableAdapter<String, BaseViewHolder> {

    public FootTabAdapter() {
        super(R.layout.item_foot_tab);
    }

    @Override
    protected void convert(BaseViewHolder itemHolder, String tab) {
        TextView tabSelect = itemHolder.getView(R.id.tv_tab_sel);
        TextView tabNormal = itemHolder.getView(R.id.tv_tab_nor);
        if (getItemPosition(tab) == this.selectedPosition) {
            // INVISIBLE rather than GONE keeps both views in the layout, so the item does not
            // resize when the selection moves.
            tabSelect.setVisibility(View.VISIBLE);
            tabNormal.setVisibility(View.INVISIBLE);
        } else {
            tabSelect.setVisibility(View.INVISIBLE);
            tabNormal.setVisibility(View.VISIBLE);
        }
        tabNormal.setText(tab);
        tabSelect.setText(tab);
    }
}
