/*
 * Debounced click handler that switches MeasureFragment to mode 1 when location permission is
 * held. Otherwise it requests fine and coarse location with a rationale message and leaves the
 * switch to ModeOneGrantCallback.
 */
package tai.mengzhu.circle.fragment

import android.Manifest
import app.picker.media.util.permission.PermissionRequester
import tai.mengzhu.circle.location.ClickUtils2

/**
 * MeasureFragment 开始测量按钮点击监听器
 */
class MeasureModeClickListener(
    private val target: android.view.View,
    private val interval: Long,
    private val fragment: MeasureFragment
) : android.view.View.OnClickListener {
    
    override fun onClick(v: android.view.View?) {
        val now = System.currentTimeMillis()
        // For example, with interval 800 and the last click at 10000 ms, a tap at 10700 is dropped
        // and one at 10801 is accepted; Checkable targets skip this check.
        if (now - ClickUtils2.getLastClickTime(target) > interval || target is android.widget.Checkable) {
            ClickUtils2.setLastClickTime(target, now)
            if (fragment.isLocationGranted()) {
                fragment.switchMode(1)
            } else {
                // Without location permission, the switch happens in ModeOneGrantCallback, whose
                // onGranted() calls switchMode(1) and whose onDenied() does nothing.
                PermissionRequester.request(fragment.hostActivity, "需要位置权限，用于获取经纬度等位置信息", 
                    ModeOneGrantCallback(fragment), 
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }
    }
}
