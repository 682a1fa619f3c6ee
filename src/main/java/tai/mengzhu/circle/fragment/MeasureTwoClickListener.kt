/*
 * Debounced click listener that switches MeasureFragment to mode 2. With the location permission,
 * it switches unless mode 2 was entered less than a minute ago. Without it, it asks for the
 * permission and hands the switch to MeasureTwoGrantCallback.
 */
package tai.mengzhu.circle.fragment

import android.Manifest
import app.picker.media.util.permission.PermissionRequester
import tai.mengzhu.circle.location.ClickUtils2

/**
 * MeasureFragment 另一个切换到模式二的按钮点击监听器
 */
class MeasureTwoClickListener(
    private val target: android.view.View,
    private val interval: Long,
    private val fragment: MeasureFragment
) : android.view.View.OnClickListener {
    
    override fun onClick(v: android.view.View?) {
        val now = System.currentTimeMillis()
        // Clicks within interval ms of the last accepted one are dropped, and Checkable targets
        // always pass.
        if (now - ClickUtils2.getLastClickTime(target) > interval || target is android.widget.Checkable) {
            // The time is recorded before the permission check, so a tap that only opens the
            // request still counts. Example with interval 800: of taps at 0 and 500 ms, the second
            // is dropped.
            ClickUtils2.setLastClickTime(target, now)
            if (fragment.isLocationGranted()) {
                // A tap during the cooldown is ignored silently, with no mode change, no reading
                // and no message.
                if (!fragment.isInCooldown()) {
                    fragment.switchMode(2)
                }
            } else {
                // MeasureTwoGrantCallback likewise checks the cooldown again before switching to
                // mode 2.
                PermissionRequester.request(fragment.hostActivity, "需要位置权限，用于获取经纬度等位置信息", 
                    MeasureTwoGrantCallback(fragment), 
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }
    }
}
