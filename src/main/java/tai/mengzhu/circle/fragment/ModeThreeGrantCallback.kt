package tai.mengzhu.circle.fragment

import f.j.a.k.e.g_2
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.entity.event.EventBusBean

/**
 * ThirdModeClickListener 的权限回调，授权后切换到模式二
 */
class ModeThreeGrantCallback internal constructor(private val fragment: MeasureFragment) : g_2.a {
    
    override fun a() {
        // 拒绝权限，不做任何操作
    }
    
    override fun b() {
        EventBus.getDefault().l(EventBusBean(10006))
        fragment.refreshHint()
        // This targets mode 2, matching ThirdModeClickListener. The event and hint refresh run
        // even in cooldown.
        if (fragment.isInCooldown()) return
        fragment.switchMode(2)
    }
}
