/*
 * Debounced click listener that records each accepted click time for its target view, then reads
 * the fragment's cityName and returns early when it is null or empty.
 */
package tai.mengzhu.circle.fragment

import tai.mengzhu.circle.location.ClickUtils2

/**
 * MeasureFragment 空文本检查按钮点击监听器
 */
class EmptyTextCheckClickListener(
    private val target: android.view.View,
    private val interval: Long,
    private val fragment: MeasureFragment
) : android.view.View.OnClickListener {
    
    override fun onClick(v: android.view.View?) {
        val now = System.currentTimeMillis()
        // A click counts when more than interval ms have passed since the last one, or always for
        // Checkable targets.
        if (now - ClickUtils2.getLastClickTime(target) > interval || target is android.widget.Checkable) {
            ClickUtils2.setLastClickTime(target, now)
            val cityName = fragment.cityName
            if (cityName.isNullOrEmpty()) {
                return
            }
        }
    }
}
