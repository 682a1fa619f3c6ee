/*
 * Debounced click listener that forwards each accepted click to the fragment's proxyTarget
 * TextView through performClick, so that view's own listener does the work.
 */
package tai.mengzhu.circle.fragment

import android.widget.TextView
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.location.ClickUtils2

/**
 * MeasureFragment 代理按钮点击监听器
 * 点击时转发给 proxyTarget
 */
class ProxyClickListener(
    private val target: android.view.View,
    private val interval: Long,
    private val fragment: MeasureFragment
) : android.view.View.OnClickListener {
    
    override fun onClick(v: android.view.View?) {
        val now = System.currentTimeMillis()
        if (now - ClickUtils2.getLastClickTime(target) > interval || target is android.widget.Checkable) {
            // Because the time is recorded first, a repeat tap within interval ms is dropped
            // before anything is forwarded.
            ClickUtils2.setLastClickTime(target, now)
            (fragment.findCachedViewById(ViewIds.proxyTarget) as TextView).performClick()
        }
    }
}
