/*
 * Carries the picker's answer as built by PickImageContract. All fields are final and set once.
 * The item list is kept as given, not copied, so later changes to it show through getItems.
 */
package app.picker.media.result;

import java.util.List;

import app.picker.model.MediaItem;

/**
 * What the picker handed back: whether something was picked, the picked items in pick order and
 * the request code the caller put in SelectConfig (setRequestCode), -1 when the pick was cancelled.
 */
public final class PickResult {
    private final boolean success;
    private final List<MediaItem> items;
    private final int requestCode;

    /**
     * Nothing is checked or derived here: success is taken as passed, not computed from items.
     */
    public PickResult(boolean success, List<MediaItem> items, int requestCode) {
        this.success = success;
        this.items = items;
        this.requestCode = requestCode;
    }

    /** True when the picker was confirmed with at least one item. */
    public boolean isSuccess() {
        return success;
    }

    /** The first item's path, or null when nothing was picked. */
    public String getPath() {
        // Needs a non-null list. PickImageContract always passes one, empty on cancel.
        return items.isEmpty() ? null : items.get(0).getPath();
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
