/*
 * Receives row taps with their thumbnail view, and picks refused at the limit.
 */
package app.picker.adapter;

import android.view.View;

import app.picker.model.MediaItem;

public interface SelectionListener {

    void onItemClick(View view, MediaItem item);

    void onLimitReached();

}
