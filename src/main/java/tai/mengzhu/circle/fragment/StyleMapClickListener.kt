/*
 * Debounced click listener that looks up the btnStyleMap view in the fragment and hands it to
 * onStyleClick, whichever view this listener is attached to.
 */
package tai.mengzhu.circle.fragment

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.location.ClickUtils2

/**
 * MeasureFragment 点击监听器，以地图样式按钮调用 onStyleClick
 */
class StyleMapClickListener(
    private val target: android.view.View,
    private val interval: Long,
    private val fragment: MeasureFragment
) : android.view.View.OnClickListener {
    
    override fun onClick(v: android.view.View?) {
        val now = System.currentTimeMillis()
        if (now - ClickUtils2.getLastClickTime(target) > interval || target is android.widget.Checkable) {
            ClickUtils2.setLastClickTime(target, now)
            // The cast requires btnStyleMap to be a QMUIAlphaTextView; any other type throws
            // ClassCastException on click.
            val styleBtn = fragment.findCachedViewById(ViewIds.btnStyleMap) as QMUIAlphaTextView
            fragment.onStyleClick(styleBtn)
        }
    }
}
