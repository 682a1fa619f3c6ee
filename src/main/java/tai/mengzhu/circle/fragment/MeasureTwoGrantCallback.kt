/*
 * Handles the result of a location-permission request made for a MeasureFragment. On grant it
 * posts a location-permission event on the default EventBus, refreshes the fragment's hint and
 * then, unless the fragment reports a cooldown, switches it to mode 2. A denial changes nothing.
 */
package tai.mengzhu.circle.fragment

import app.picker.media.util.permission.PermissionRequester
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.entity.event.EventBusBean
import tai.mengzhu.circle.entity.event.EventTagConfig

/**
 * MeasureTwoClickListener 的权限回调，授权后切换到模式二
 */
class MeasureTwoGrantCallback internal constructor(private val fragment: MeasureFragment) : PermissionRequester.Callback {
    
    override fun onDenied() {
        // 拒绝权限，不做任何操作
    }
    
    override fun onGranted() {
        EventBus.getDefault().post(EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION))
        fragment.refreshHint()
        // The event and hint refresh run even in cooldown.
        if (fragment.isInCooldown()) return
        // This is reached only outside cooldown, after the event and hint refresh, so mode 2 is
        // entered only once the permission is in hand.
        fragment.switchMode(2)
    }
}
