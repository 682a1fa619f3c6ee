/*
 * Binds MediaTypeModel items into item_media rows, where the item type decides the image source
 * and whether the delete button shows. Type 1 loads a resource id without a placeholder and hides
 * delete. Types 2 and 3 load the URL with a placeholder and show delete. Any other type loads the
 * URL with a placeholder and hides delete.
 */
package tai.mengzhu.circle.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import tai.mengzhu.circle.entity.MediaTypeModel;

public final class MediaAdapter extends SelectableAdapter<MediaTypeModel, BaseViewHolder> {

    public MediaAdapter() {
        super(R.layout.item_media);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaTypeModel item) {
        ImageButton deleteBtn;
        RequestBuilder<Drawable> request;
        deleteBtn = (QMUIAlphaImageButton) holder.getView(R.id.iv_delete);
        if (item.getType() == 1) {
            request = Glide.with(getContext()).load(item.getImgRes());
        } else if (item.getType() == 2 || item.getType() == 3) {
            Glide.with(getContext()).load(item.getImgUrl()).placeholder(R.mipmap.icon_placeholder).into((ImageView) holder.getView(R.id.img));
            deleteBtn.setVisibility(View.VISIBLE);
            // Returning early skips the shared load and GONE steps below, which would otherwise
            // hide this delete button.
            return;
        } else {
            request = Glide.with(getContext()).load(item.getImgUrl()).placeholder(R.mipmap.icon_placeholder);
        }
        request.into((ImageView) holder.getView(R.id.img));
        deleteBtn.setVisibility(View.GONE);
    }
}
