/*
 * Permission callback that, on grant, broadcasts the location event and refreshes the hint. If the
 * map has finished loading, it resumes the map and posts event 10015 with the position of the bean
 * it was built with. Otherwise it shows a toast. A denial does nothing.
 */
package tai.mengzhu.circle.fragment

import android.widget.Toast
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.view.MapView
import app.picker.media.util.permission.PermissionRequester
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.entity.event.EventBusBean
import tai.mengzhu.circle.entity.event.EventTagConfig

/**
 * 内部权限回调
 */
class MapReadyGrantCallback internal constructor(
    private val fragment: MeasureFragment,
    private val bean: EventBusBean
) : PermissionRequester.Callback {
    
    override fun onDenied() {
        // 权限被拒绝，不做任何操作
    }
    
    override fun onGranted() {
        EventBus.getDefault().post(EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION))
        fragment.refreshHint()
        val mapView = fragment.findCachedViewById(ViewIds.mapView) as MapView?
        val loadStatus = mapView?.map?.loadStatus
        // A null map view or map gives a null status, which takes the toast branch like any load
        // that is still in progress.
        if (loadStatus == LoadStatus.LOADED) {
            fragment.resumeMap()
            EventBus.getDefault().post(EventBusBean(10015, bean.position))
        } else {
            Toast.makeText(fragment.requireActivity(), "地图加载中，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }
}
