/*
 * Debounced click handler for mode 2. With location permission it switches MeasureFragment to mode
 * 2 unless the fragment is in cooldown. Without it, it requests fine and coarse location and
 * leaves the switch to ModeTwoGrantCallback.
 */
package tai.mengzhu.circle.fragment

import android.Manifest
import app.picker.media.util.permission.PermissionRequester
import tai.mengzhu.circle.location.ClickUtils2

/**
 * MeasureFragment 模式二按钮点击监听器
 */
class SecondModeClickListener(
    private val target: android.view.View,
    private val interval: Long,
    private val fragment: MeasureFragment
) : android.view.View.OnClickListener {
    
    override fun onClick(v: android.view.View?) {
        val now = System.currentTimeMillis()
        if (now - ClickUtils2.getLastClickTime(target) > interval || target is android.widget.Checkable) {
            ClickUtils2.setLastClickTime(target, now)
            if (fragment.isLocationGranted()) {
                // A tap during cooldown is still recorded as the last click, so it also restarts
                // the debounce interval.
                if (!fragment.isInCooldown()) {
                    fragment.switchMode(2)
                }
            } else {
                PermissionRequester.request(fragment.hostActivity, "需要位置权限，用于获取经纬度等位置信息", 
                    ModeTwoGrantCallback(fragment), 
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }
    }
}
