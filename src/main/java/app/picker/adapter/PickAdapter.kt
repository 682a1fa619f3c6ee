/*
 * Binds each MediaItem into a grid cell and toggles its membership in the inherited selectedList,
 * which every cell reads and changes. Each bind loads or clears the picture, sets the duration
 * text, and first hides every selection control. It then shows the controls, and sets the click
 * handler, that config.isShowCamera and config.isAllowPreview choose: the number oval, the check
 * area, or the picture itself. Removing an item rebinds each cell that follows it in selectedList,
 * so their 1-based numbers shift down. A full single-item limit swaps the new item in; any other
 * full limit calls listener.onLimitReached.
 */
package app.picker.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import app.picker.model.MediaItem
import app.picker.model.SelectConfig
import app.common.ui.util.DisplayUtil
import app.picker.ColorValues
import app.picker.DrawableValues
import app.picker.LayoutValues
import app.picker.PickerIds

class PickAdapter(parameter: SelectConfig, listener: SelectionListener) : SelectableAdapter(parameter, listener, LayoutValues.itemLayout) {

    override fun convert(holder: BaseViewHolder, item: MediaItem) {
        // The adapter position is compared with currentPosition further down to choose the play
        // icon.
        val position = getItemPosition(item)
        val imageView = holder.getView<QMUIRadiusImageView2>(PickerIds.imageView)

        // Type 3 gets no Glide load, so the holder's earlier picture and tint are cleared first.
        imageView.clearColorFilter()
        if (item.mediaType == 3) {
            Glide.with(context).clear(imageView)
            // The tint is applied only when checkedColor is set to something other than
            // ColorValues.none.
            if (config.checkedColor != ColorValues.none) {
                imageView.setColorFilter(ContextCompat.getColor(context, config.checkedColor))
            }
        } else {
            Glide.with(context).load(item.path).into(imageView)
        }
        
        if (item.mediaType == 2 || item.mediaType == 3) {
            holder.setText(PickerIds.durationText, item.durationText)
        } else {
            holder.setText(PickerIds.durationText, "")
        }

        val checkBox = holder.getView<CheckBox>(PickerIds.checkBox)
        val checkArea = holder.getView<View>(PickerIds.checkArea)
        val numberView = holder.getView<TextView>(PickerIds.numberText)
        val numberSolid = holder.getView<TextView>(PickerIds.numberOval)
        val playIconView = holder.getView<ImageView>(PickerIds.videoIcon)

        // All five controls start hidden on each bind so that a reused holder shows none of its
        // earlier state; the branches below show only the controls that their mode needs.
        playIconView.visibility = View.GONE
        checkBox.visibility = View.GONE
        checkArea.visibility = View.GONE

        checkBox.isChecked = selectedList.contains(item)
        numberView.visibility = View.GONE
        numberSolid.visibility = View.GONE
        
        // The 1-based order in selectedList: with [A, B, C], item B shows "2", and an unselected
        // item (index -1) shows "".
        val index = selectedList.indexOf(item)
        numberView.text = if (index < 0) "" else (index + 1).toString()
        numberSolid.text = if (index >= 0) (index + 1).toString() else ""
        
        // This cast assumes the layout gives numberView a GradientDrawable background; the stroke
        // is 1 dp wide, in config.checkColor.
        val drawable = (numberView.background as GradientDrawable)
        drawable.setStroke(DisplayUtil.dpToPx(context, 1), ContextCompat.getColor(context, config.checkColor))
        numberView.background = drawable

        if (item.mediaType == 3) {
            playIconView.visibility = View.VISIBLE
            // The playing drawable is used only when currentPosition equals this cell's own
            // position.
            playIconView.setImageResource(if (currentPosition == position) DrawableValues.playing else DrawableValues.idle)
        }

        if (config.isShowCamera) {
            // In camera mode, a tap on the picture goes to the listener and does not toggle
            // selection.
            imageView.setOnClickListener {
                listener.onItemClick(imageView, item)
            }

            if (config.isAllowPreview) {
                numberSolid.visibility = View.VISIBLE
                numberSolid.setOnClickListener {
                    if (selectedList.contains(item)) {
                        val delIndex = selectedList.indexOf(item)
                        // Removing an entry shifts each later entry down one place. For example,
                        // removing A from [A, B, C] makes B "1" and C "2", so those cells are
                        // rebound to redraw their numbers.
                        selectedList.removeAt(delIndex)
                        for (i in delIndex until selectedList.size) {
                            notifyItemChanged(getItemPosition(selectedList[i]))
                        }
                        numberSolid.text = ""
                    } else {
                        // While below the limit, the item is appended, and its number is the new
                        // size: for example, size 2 becomes "3".
                        if (selectedList.size < config.limit) {
                            selectedList.add(item)
                        } else {
                            // With a limit of 1, the new pick replaces the old one, and the old
                            // cell is rebound so that it drops its number.
                            if (config.limit == 1) {
                                val oldIndex = getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(oldIndex)
                            } else {
                                // Any other full limit returns before the text changes, so the
                                // cell stays unselected.
                                listener.onLimitReached()
                                return@setOnClickListener
                            }
                        }
                        numberSolid.text = selectedList.size.toString()
                    }
                }
            } else {
                checkBox.visibility = View.VISIBLE
                checkArea.visibility = View.VISIBLE
                // Here the check area, not the picture, toggles selection; the CheckBox is set
                // directly, not rebound.
                checkArea.setOnClickListener {
                    if (selectedList.contains(item)) {
                        val delIndex = selectedList.indexOf(item)
                        selectedList.removeAt(delIndex)
                        for (i in delIndex until selectedList.size) {
                            notifyItemChanged(getItemPosition(selectedList[i]))
                        }
                        checkBox.isChecked = false
                    } else {
                        if (selectedList.size < config.limit) {
                            selectedList.add(item)
                        } else {
                            if (config.limit == 1) {
                                val lastSelect = getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(lastSelect)
                            } else {
                                listener.onLimitReached()
                                return@setOnClickListener
                            }
                        }
                        checkBox.isChecked = true
                    }
                }
            }
        } else {
            // Outside camera mode, the number shows only for items that are already selected;
            // without preview, the CheckBox shows the state instead.
            if (config.isAllowPreview) {
                if (selectedList.contains(item)) {
                    numberView.visibility = View.VISIBLE
                } else {
                    numberView.visibility = View.GONE
                }
            } else {
                checkBox.visibility = View.VISIBLE
            }
            // Outside camera mode, a tap on the picture toggles selection and updates this cell's
            // controls in place.
            imageView.setOnClickListener {
                if (selectedList.contains(item)) {
                    val delIndex = selectedList.indexOf(item)
                    selectedList.removeAt(delIndex)
                    for (i in delIndex until selectedList.size) {
                        notifyItemChanged(getItemPosition(selectedList[i]))
                    }
                    checkBox.isChecked = false
                    numberView.visibility = View.GONE
                } else {
                    if (selectedList.size < config.limit) {
                        selectedList.add(item)
                        checkBox.isChecked = true
                        numberView.text = selectedList.size.toString()
                        // Without preview, the CheckBox alone shows the state, so the return skips
                        // making numberView visible.
                        if (!config.isAllowPreview) {
                            return@setOnClickListener
                        }
                    } else {
                        if (config.limit == 1) {
                            val lastSelect = getItemPosition(selectedList[0])
                            selectedList.clear()
                            selectedList.add(item)
                            notifyItemChanged(lastSelect)
                            checkBox.isChecked = true
                            numberView.text = selectedList.size.toString()
                            if (!config.isAllowPreview) {
                                return@setOnClickListener
                            }
                        } else {
                            listener.onLimitReached()
                            return@setOnClickListener
                        }
                    }
                    // This is reached only in preview mode, after the item was added or swapped
                    // in.
                    numberView.visibility = View.VISIBLE
                }
            }
        }
    }
}
