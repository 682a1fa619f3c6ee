/*
 * Permission callback used when the map style dialog was confirmed without the location
 * permission. On grant it announces the permission, hides the location hint and, if the map has
 * loaded, applies the kept style through event 10015. On denial the dialog is already closed and
 * the style stays as it was.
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
 * 权限请求结果回调
 */
class MapStyleGrantCallback internal constructor(
    private val fragment: MeasureFragment,
    private val style: Int
) : PermissionRequester.Callback {
    
    override fun onDenied() {
        // 拒绝权限，不做任何操作
    }
    
    override fun onGranted() {
        // Posted first, before the map check, so listeners learn of the grant even when the style
        // can't be applied yet.
        EventBus.getDefault().post(EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION))
        fragment.refreshHint()
        // The map status is read when onGranted() runs, not when permission was requested. A null view or
        // map counts as not loaded.
        val mapView = fragment.findCachedViewById(ViewIds.mapView) as MapView?
        val loadStatus = mapView?.map?.loadStatus
        if (loadStatus == LoadStatus.LOADED) {
            // resumeMap() is called before event 10015 is posted, and neither happens unless the
            // map is loaded.
            fragment.resumeMap()
            EventBus.getDefault().post(EventBusBean(10015, style))
        } else {
            Toast.makeText(fragment.requireActivity(), "地图加载中，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }
}
