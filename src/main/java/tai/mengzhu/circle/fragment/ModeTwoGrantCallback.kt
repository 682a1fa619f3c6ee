/*
 * Location permission callback for mode 2: on grant it posts the permission event and refreshes
 * the hint, then switches to mode 2 only when the fragment is not in cooldown.
 */
package tai.mengzhu.circle.fragment

import app.picker.media.util.permission.PermissionRequester
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.entity.event.EventBusBean
import tai.mengzhu.circle.entity.event.EventTagConfig

/**
 * 模式二权限回调
 */
class ModeTwoGrantCallback internal constructor(private val fragment: MeasureFragment) : PermissionRequester.Callback {
    
    override fun onDenied() {
        // 拒绝权限，不做任何操作
    }
    
    override fun onGranted() {
        EventBus.getDefault().post(EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION))
        fragment.refreshHint()
        if (fragment.isInCooldown()) return
        fragment.switchMode(2)
    }
}
