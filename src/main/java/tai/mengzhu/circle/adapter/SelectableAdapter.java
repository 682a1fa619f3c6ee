/*
 * Base BaseQuickAdapter that tracks one selected row index, starting at 0, and redraws only the
 * old and new rows when the selection moves.
 */
package tai.mengzhu.circle.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class SelectableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    protected int selectedPosition;

    public SelectableAdapter(int layoutResId) {
        super(layoutResId);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean selectPosition(int position) {
        if (selectedPosition == position) {
            return false;
        }
        // With 3 items, any position above 2 returns false and leaves the selection unchanged.
        if (position > getItemCount() - 1) {
            return false;
        }
        int old = this.selectedPosition;
        this.selectedPosition = position;
        // Both rows are refreshed so that convert redraws the deselected row as well as the
        // selected one.
        notifyItemChanged(old);
        notifyItemChanged(this.selectedPosition);
        return true;
    }
}
