package tai.mengzhu.circle.fragment

import f.j.a.k.e.g_2
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.entity.event.EventBusBean

/**
 * 模式二权限回调
 */
class ModeTwoGrantCallback internal constructor(private val fragment: MeasureFragment) : g_2.a {
    
    override fun a() {
        // 拒绝权限，不做任何操作
    }
    
    override fun b() {
        EventBus.getDefault().l(EventBusBean(10006))
        fragment.refreshHint()
        // The event and hint refresh still run during cooldown, and only the switch to mode 2 is
        // skipped.
        if (fragment.isInCooldown()) return
        fragment.switchMode(2)
    }
}
