/*
 * Rx consumer that casts each received value to Throwable and responds by having MeasureFragment
 * reload its altitude data.
 */
package tai.mengzhu.circle.fragment

import io.reactivex.functions.Consumer

/**
 * 错误消费者
 */
internal class ErrorConsumer(private val fragment: MeasureFragment) : Consumer<Any?> {
    
    fun handleError(throwable: Throwable?) {
        fragment.reloadAltitude()
    }
    
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        handleError(o as Throwable?)
    }
}
