package tai.mengzhu.circle.fragment

import f.j.a.k.e.g_2
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.entity.event.EventBusBean

/**
 * 文本点击的模式一权限回调
 */
class TextModeGrantCallback internal constructor(private val fragment: MeasureFragment) : g_2.a {
    
    override fun a() {
        // 拒绝权限，不做任何操作
    }
    
    /**
     * These are the same steps as ModeOneGrantCallback, with no cooldown check before
     * switchMode(1).
     */
    override fun b() {
        EventBus.getDefault().l(EventBusBean(10006))
        fragment.refreshHint()
        fragment.switchMode(1)
    }
}
