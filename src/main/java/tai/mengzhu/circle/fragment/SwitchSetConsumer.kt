package tai.mengzhu.circle.fragment

import g.a.l.e.c_2
import tai.mengzhu.circle.entity.SwitchSetModel

/**
 * SwitchSetModel 结果消费者
 * code 为 200 时清空海拔数据
 */
internal class SwitchSetConsumer(private val fragment: MeasureFragment) : c_2 {
    
    fun handleSwitchSet(model: SwitchSetModel) {
        if (model.code == 200) {
            // 清除海拔数据
            Thread(ClearAltitudeRunnable).start()
        }
        fragment.reloadAltitude()
    }
    
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        handleSwitchSet(o as SwitchSetModel)
    }
}
