package tai.mengzhu.circle.fragment

import f.j.a.k.e.g_2
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.entity.event.EventBusBean

/**
 * 模式一权限回调
 */
class ModeOneGrantCallback internal constructor(private val fragment: MeasureFragment) : g_2.a {
    
    override fun a() {
        // 拒绝权限，不做任何操作
    }
    
    /**
     * Unlike ModeTwoGrantCallback, there is no cooldown check, and mode 1 is always switched to.
     */
    override fun b() {
        EventBus.getDefault().l(EventBusBean(10006))
        fragment.refreshHint()
        fragment.switchMode(1)
    }
}
