/*
 * Location permission callback for the mode 1 text click: on grant it posts the permission event,
 * refreshes the hint and switches to mode 1; denial does nothing.
 */
package tai.mengzhu.circle.fragment

import app.picker.media.util.permission.PermissionRequester
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.entity.event.EventBusBean
import tai.mengzhu.circle.entity.event.EventTagConfig

/**
 * 文本点击的模式一权限回调
 */
class TextModeGrantCallback internal constructor(private val fragment: MeasureFragment) : PermissionRequester.Callback {
    
    override fun onDenied() {
        // 拒绝权限，不做任何操作
    }
    
    override fun onGranted() {
        EventBus.getDefault().post(EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION))
        fragment.refreshHint()
        fragment.switchMode(1)
    }
}
