package tai.mengzhu.circle.fragment

import org.litepal.LitePal
import tai.mengzhu.circle.entity.AltitudeBean

/**
 * 海拔数据清空任务
 */
internal object ClearAltitudeRunnable : Runnable {
    
    override fun run() {
        // Deletes every AltitudeBean row synchronously, so SwitchSetConsumer's reload finds none.
        LitePal.deleteAll(AltitudeBean::class.java)
    }
}
