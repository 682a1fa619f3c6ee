/*
 * Binds each Integer item as a drawable resource id onto the QMUIAlphaImageButton `img`, without
 * using selection state.
 */
package tai.mengzhu.circle.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public final class DialogIconAdapter extends SelectableAdapter<Integer, BaseViewHolder> {

    public DialogIconAdapter() {
        super(R.layout.item_dialog_sy);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Integer icon) {
        // A null item throws a NullPointerException when it is unboxed here.
        bindIcon(baseViewHolder, icon.intValue());
    }

    protected void bindIcon(BaseViewHolder holder, int icon) {
        ((QMUIAlphaImageButton) holder.getView(R.id.img)).setImageResource(icon);
    }

}
