/*
 * Base adapter for media rows. It keeps the ordered list of selected items, the config, the
 * listener and one highlighted position, and exposes them to subclasses and callers. The selection
 * list starts with the config's selected items and is changed in place by subclasses; its order
 * gives each item's selection number.
 */
package app.picker.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.chad.library.adapter.base.module.LoadMoreModule;
import app.picker.model.MediaItem;
import app.picker.model.SelectConfig;

import java.util.ArrayList;

public abstract class SelectableAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<MediaItem, BaseViewHolder> implements LoadMoreModule {

    private final SelectConfig config;
    private final SelectionListener listener;
    private final ArrayList<MediaItem> selectedItems;

    /**
     * Adapter position of the highlighted row; it is -1 until setSelectedPosition is called.
     */
    private int selectedPosition;

    public SelectableAdapter(SelectConfig parameter, SelectionListener listener, int layoutResId) {
        super(layoutResId, null);
        this.config = parameter;
        this.listener = listener;
        this.selectedItems = new ArrayList<>();
        this.selectedPosition = -1;
        // Elements are copied into the adapter's own list, so later adds and removes here leave
        // the config's list unchanged.
        this.selectedItems.addAll(parameter.getSelectedItems());
    }

    protected final SelectionListener getListener() {
        return listener;
    }

    protected final ArrayList<MediaItem> getSelectedList() {
        return selectedItems;
    }

    protected final int getCurrentPosition() {
        return selectedPosition;
    }

    protected final SelectConfig getConfig() {
        return config;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in row numbers on the
     * next bind.
     */
    public final ArrayList<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public final void setSelectedPosition(int position) {
        // Setting the same position again returns early, so no row is refreshed.
        if (position == selectedPosition) return;
        int oldSelectedPosition = selectedPosition;
        selectedPosition = position;
        // refresh both the previous and the new position
        notifyItemChanged(oldSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

}
