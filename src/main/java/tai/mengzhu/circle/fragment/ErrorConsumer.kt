package tai.mengzhu.circle.fragment

import g.a.l.e.c_2

/**
 * 错误消费者
 */
internal class ErrorConsumer(private val fragment: MeasureFragment) : c_2 {
    
    fun handleError(throwable: Throwable?) {
        // The throwable is not used, and altitude is reloaded just as on success.
        fragment.reloadAltitude()
    }
    
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        // An argument that is not a Throwable throws ClassCastException.
        handleError(o as Throwable?)
    }
}
