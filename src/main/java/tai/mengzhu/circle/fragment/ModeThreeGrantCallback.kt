package tai.mengzhu.circle.fragment

import app.picker.media.util.permission.PermissionRequester
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.entity.event.EventBusBean

/**
 * ThirdModeClickListener 的权限回调，授权后切换到模式二
 */
class ModeThreeGrantCallback internal constructor(private val fragment: MeasureFragment) : PermissionRequester.Callback {
    
    override fun onDenied() {
        // 拒绝权限，不做任何操作
    }
    
    override fun onGranted() {
        EventBus.getDefault().post(EventBusBean(10006))
        fragment.refreshHint()
        // This targets mode 2, matching ThirdModeClickListener. The event and hint refresh run
        // even in cooldown.
        if (fragment.isInCooldown()) return
        fragment.switchMode(2)
    }
}
