/*
 * Binds one media entry per list row. Each bind loads or clears the thumbnail, fills the name and
 * an info line, and sets up selection controls from the config. Selection state lives in the
 * ordered list kept by SelectableAdapter, and each row shows its 1-based place in that list, so
 * any change to the list means refreshing every row whose place moved. Two flags decide which view
 * toggles selection. With showCamera on, a container tap goes to the listener and the number oval
 * or check area toggles; with it off, the container itself toggles. Click listeners are set anew
 * on each bind and capture that bind's item and views.
 */
package app.picker.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import app.picker.ColorValues;
import app.picker.DrawableValues;
import app.picker.LayoutValues;
import app.picker.PickerIds;
import app.picker.model.MediaItem;
import app.picker.model.SelectConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The row layout comes from LayoutValues.photoItem, and all selection state and config are reached
 * through the base-class getters.
 */
public final class PhotoAdapter extends SelectableAdapter {

    /**
     * There is one formatter per adapter, used only from convert. It gives a four-digit year,
     * two-digit month and two-digit day separated by dots.
     */
    private final SimpleDateFormat dateFormat;

    public PhotoAdapter(SelectConfig parameter, SelectionListener listener) {
        super(parameter, listener, LayoutValues.photoItem);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaItem item) {
        QMUIRadiusImageView2 ivThumbnail = (QMUIRadiusImageView2) holder.getView(PickerIds.thumbnail);
        // Type 3 gets no Glide load: the holder's earlier picture and tint are cleared, and its
        // thumbnail is only tinted when the checked color differs from the default check color.
        ivThumbnail.clearColorFilter();
        if (item.getMediaType() == 3) {
            Glide.with(getContext()).clear(ivThumbnail);
            if (getConfig().getCheckedColor() != ColorValues.check) {
                ivThumbnail.setColorFilter(ContextCompat.getColor(getContext(), getConfig().getCheckedColor()));
            }
        } else {
            // Other types load the item path through Glide into the same view, which replaces any
            // earlier request on that view.
            Glide.with(getContext()).load(item.getPath()).into(ivThumbnail);
        }
        holder.setText(PickerIds.name, item.getDisplayName());
        StringBuffer actionText = new StringBuffer();
        // Types 2 and 3 show their duration text. Any other type shows height, then "x", then
        // width, so an item 1080 high and 1920 wide reads 1080x1920.
        if (item.getMediaType() == 3 || item.getMediaType() == 2) {
            actionText.append(item.getDurationText());
        } else {
            actionText.append(item.getHeight()).append("x").append(item.getWidth());
        }
        // The date added is read as epoch milliseconds, and the parts are joined by two tab
        // characters each.
        actionText.append("\t\t").append(dateFormat.format(new Date(item.getDateAdded()))).append("\t\t").append(item.getSizeText());
        holder.setText(PickerIds.info, actionText.toString());
        ConstraintLayout container = (ConstraintLayout) holder.getView(PickerIds.container);
        CheckBox checkView = (CheckBox) holder.getView(PickerIds.checkBox);
        View checkBound = holder.getView(PickerIds.checkArea);
        TextView numberText = (TextView) holder.getView(PickerIds.numOval);
        ImageView typeView = (ImageView) holder.getView(PickerIds.stateIcon);
        // Circle style switches the name text and checkbox tint to white and gives the number oval
        // its own background.
        if (getConfig().isCircleStyle()) {
            holder.setTextColor(PickerIds.name, Color.WHITE);
            checkView.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            numberText.setBackgroundResource(DrawableValues.numOvalBackground);
        }
        // Holders are reused, so every selection control and the state icon are hidden first and
        // only the ones in use are shown again below.
        typeView.setVisibility(View.GONE);
        checkView.setVisibility(View.GONE);
        checkBound.setVisibility(View.GONE);
        // The checked state mirrors membership in the shared selection list.
        checkView.setChecked(getSelectedList().contains(item));
        numberText.setVisibility(View.GONE);
        String number = "";
        // indexOf gives the 0-based place in selection order, so the first selected item shows "1"
        // and an unselected one shows empty text.
        int index = getSelectedList().indexOf(item);
        if (index >= 0) {
            number = String.valueOf(index + 1);
        }
        numberText.setText(number);
        if (item.getMediaType() == 3) {
            typeView.setVisibility(View.VISIBLE);
            // The state icon uses the current drawable only on the row whose adapter position
            // equals the base class's selected position.
            typeView.setImageResource(getCurrentPosition() == getItemPosition(item) ? DrawableValues.stateCurrent : DrawableValues.stateNormal);
        }
        if (getConfig().isShowCamera()) {
            // With showCamera on, a container tap only reports the thumbnail view and item to the
            // listener; selection is left to the controls below.
            container.setOnClickListener(v -> getListener().onItemClick(ivThumbnail, item));
            if (getConfig().isAllowPreview()) {
                numberText.setVisibility(View.VISIBLE);
                // Removing an item shifts later ones down one place, so rows from the removed
                // index onward are refreshed. For example, with A, B, C selected, removing B
                // leaves A, C and refreshes C, whose number goes from 3 to 2.
                numberText.setOnClickListener(v -> {
                    String text = "";
                    if (getSelectedList().contains(item)) {
                        int position = getSelectedList().indexOf(item);
                        getSelectedList().remove(position);
                        int size = getSelectedList().size();
                        for (int i = position; i < size; i++) {
                            notifyItemChanged(getItemPosition(getSelectedList().get(i)));
                        }
                    } else {
                        // Adding appends while under the limit, so the new size is the item's
                        // number; a third pick shows "3".
                        if (getSelectedList().size() < getConfig().getLimit()) {
                            getSelectedList().add(item);
                        } else if (getConfig().getLimit() == 1) {
                            // with a limit of one the new item replaces the old selection
                            int previous = getItemPosition(getSelectedList().get(0));
                            getSelectedList().clear();
                            getSelectedList().add(item);
                            notifyItemChanged(previous);
                        } else {
                            // Above a limit of one the pick is refused: the listener is told and
                            // the row's text is left as it was.
                            getListener().onLimitReached();
                            return;
                        }
                        text = String.valueOf(getSelectedList().size());
                    }
                    numberText.setText(text);
                });
            } else {
                checkView.setVisibility(View.VISIBLE);
                checkBound.setVisibility(View.VISIBLE);
                // The check-area toggle follows the same list rules as the number oval, but
                // updates the checkbox state instead of the number.
                checkBound.setOnClickListener(v -> {
                    if (getSelectedList().contains(item)) {
                        int position = getSelectedList().indexOf(item);
                        getSelectedList().remove(position);
                        int size = getSelectedList().size();
                        for (int i = position; i < size; i++) {
                            notifyItemChanged(getItemPosition(getSelectedList().get(i)));
                        }
                        checkView.setChecked(false);
                    } else {
                        if (getSelectedList().size() < getConfig().getLimit()) {
                            getSelectedList().add(item);
                        } else if (getConfig().getLimit() == 1) {
                            int previous = getItemPosition(getSelectedList().get(0));
                            getSelectedList().clear();
                            getSelectedList().add(item);
                            notifyItemChanged(previous);
                        } else {
                            getListener().onLimitReached();
                            return;
                        }
                        checkView.setChecked(true);
                    }
                });
            }
        } else {
            // Only one selection control is shown: the number oval when preview is allowed,
            // otherwise the checkbox.
            if (getConfig().isAllowPreview()) {
                numberText.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.VISIBLE);
            }
            // With showCamera off, tapping the whole row toggles selection and updates both the
            // checkbox and the number text, whichever of them is visible.
            container.setOnClickListener(v -> {
                String text = "";
                if (getSelectedList().contains(item)) {
                    int position = getSelectedList().indexOf(item);
                    getSelectedList().remove(position);
                    int size = getSelectedList().size();
                    for (int i = position; i < size; i++) {
                        notifyItemChanged(getItemPosition(getSelectedList().get(i)));
                    }
                    checkView.setChecked(false);
                } else {
                    if (getSelectedList().size() < getConfig().getLimit()) {
                        getSelectedList().add(item);
                    } else if (getConfig().getLimit() == 1) {
                        // The old single pick's position is taken before clearing, so that row can
                        // be refreshed to drop its checked state and number.
                        int previous = getItemPosition(getSelectedList().get(0));
                        getSelectedList().clear();
                        getSelectedList().add(item);
                        notifyItemChanged(previous);
                    } else {
                        getListener().onLimitReached();
                        return;
                    }
                    checkView.setChecked(true);
                    text = String.valueOf(getSelectedList().size());
                }
                numberText.setText(text);
            });
        }
    }

}
