/*
 * Action for the confirm button of the map style dialog, holding the style that was offered. With
 * the location permission, it applies the style through event 10015 once the map has loaded.
 * Without it, it asks for the permission and leaves the rest to MapStyleGrantCallback, which
 * repeats the same load check.
 */
package tai.mengzhu.circle.fragment

import android.Manifest
import android.widget.Toast
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.view.MapView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import app.picker.media.util.permission.PermissionRequester
import org.greenrobot.eventbus.EventBus
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.entity.event.EventBusBean

/**
 * 确认对话框按钮点击监听器
 */
class MapStyleConfirmListener internal constructor(
    private val fragment: MeasureFragment,
    private val style: Int
) : QMUIDialogAction.ActionListener {
    
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        if (fragment.isLocationGranted()) {
            // 已有权限：检查地图是否加载完成
            val mapView = fragment.findCachedViewById(ViewIds.mapView) as MapView?
            val loadStatus = mapView?.map?.loadStatus
            // A null mapView or map is treated as still loading, so only the toast shows.
            if (loadStatus == LoadStatus.LOADED) {
                // MeasureFragment.onEvent receives the post below and, as the permission is
                // granted, calls applyStyle with this style.
                fragment.resumeMap()
                // The constructor's style is sent as the event's second value.
                EventBus.getDefault().post(EventBusBean(10015, style))
            } else {
                // Nothing is posted here, so the style is not kept; the user picks it again from
                // the dialog.
                Toast.makeText(fragment.requireActivity(), "地图加载中，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        } else {
            // 没有权限：先申请
            PermissionRequester.request(fragment.hostActivity, "需要位置权限，用于展示地图并获取定位", 
                MapStyleGrantCallback(fragment, style),
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // The dialog is dismissed on every path, even before any permission result.
        // MapStyleGrantCallback keeps style, so the dialog need not stay open.
        dialog?.dismiss()
    }
}
