/*
 * Rx consumer that casts each value to SwitchSetModel. On code 200 it first deletes all stored
 * altitude rows; then, for any code, it has the fragment reload altitude data.
 */
package tai.mengzhu.circle.fragment

import io.reactivex.functions.Consumer
import tai.mengzhu.circle.entity.SwitchSetModel

/**
 * SwitchSetModel 结果消费者
 * code 为 200 时清空海拔数据
 */
internal class SwitchSetConsumer(private val fragment: MeasureFragment) : Consumer<Any?> {
    
    fun handleSwitchSet(model: SwitchSetModel) {
        if (model.code == 200) {
            // 清除海拔数据
            ClearAltitudeRunnable.run()
        }
        fragment.reloadAltitude()
    }
    
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        handleSwitchSet(o as SwitchSetModel)
    }
}
