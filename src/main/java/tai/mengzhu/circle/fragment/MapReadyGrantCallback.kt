package tai.mengzhu.circle.fragment

import android.widget.Toast
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.view.MapView
import f.j.a.k.e.g_2
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.entity.event.EventBusBean

/**
 * 内部权限回调
 */
class MapReadyGrantCallback internal constructor(
    private val fragment: MeasureFragment,
    private val bean: EventBusBean
) : g_2.a {
    
    override fun a() {
        // 权限被拒绝，不做任何操作
    }
    
    override fun b() {
        EventBus.getDefault().l(EventBusBean(10006))
        fragment.refreshHint()
        // A missing mapView or map gives a null status, which counts as not loaded and shows the
        // toast.
        val mapView = fragment.findCachedViewById(ViewIds.mapView) as MapView?
        val loadStatus = mapView?.map?.loadStatus
        if (loadStatus == LoadStatus.LOADED) {
            fragment.resumeMap()
            // Event 10015 carries bean.position from the bean given at construction.
            EventBus.getDefault().l(EventBusBean(10015, bean.position))
        } else {
            Toast.makeText(fragment.requireActivity(), "地图加载中，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }
}
