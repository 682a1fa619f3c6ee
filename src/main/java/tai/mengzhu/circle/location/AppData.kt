/*
 * A process-wide singleton whose mutable fields screens read and write directly: the last location
 * fix and address, the altitude and weather for the overlays, the blur level, the photo handed to
 * the preview and the watermark size. It also owns at most one loading dialog at a time, and it
 * builds one-button message dialogs. Everything lives only in memory, so it is gone when the
 * process ends.
 */
package tai.mengzhu.circle.location

import android.app.Activity
import android.graphics.Bitmap
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * What the pages share: the last location fix with its address, the altitude and weather shown on
 * the camera's overlays, the photo handed to the preview, and the loading and message dialogs.
 */
object AppData {
    /**
     * The coordinates and provider are kept as strings and stay null until something stores a fix.
     */
    var latitude: String? = null
    var longitude: String? = null
    var provider: String? = null
    /**
     * Unlike the other text fields, this starts as an empty string, so a read before any fix gets
     * "" rather than null.
     */
    var address: String? = ""
    var city: String? = null
    var adminArea: String? = null
    /** Metres; 0 when unknown. */
    var altitude = 0.0
    var temperature: String? = null
    var weather: String? = null
    var weatherIcon = 0
    /** The blur level from the dictionary; negative until it has been fetched. */
    var blurriness = -1
    /** The photo that the preview shows and saves. */
    var sourceBitmap: Bitmap? = null
    /** The watermark size; negative means the preview's default. */
    var customSize = -1
    private var loadingDialog: QMUITipDialog? = null

    /**
     * Plain function accessors that return the same values as the properties, for callers that use
     * a call form.
     */
    fun latitude() = latitude
    fun longitude() = longitude
    fun address() = address
    fun altitude() = altitude
    fun temperature() = temperature
    fun weather() = weather
    fun weatherIcon() = weatherIcon
    fun blurriness() = blurriness

    fun saveBlurriness(value: Int) {
        blurriness = value
    }

    fun savePhoto(bitmap: Bitmap?) {
        sourceBitmap = bitmap
    }

    fun showLoading(activity: Activity, message: String, cancelable: Boolean) {
        // Any dialog still showing is dismissed first, so a second call never leaves an earlier
        // spinner on screen with nothing holding a reference to close it.
        hideLoading()
        loadingDialog = QMUITipDialog.Builder(activity).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(message).create(cancelable).apply { show() }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        // Clearing the reference makes repeated calls harmless and stops the dialog, and its
        // activity, from being held.
        loadingDialog = null
    }

    /** A 提示 dialog with one button; the button closes it, then runs onClick. */
    @JvmOverloads
    fun showMessageDialog(
        activity: Activity,
        message: String,
        cancelable: Boolean,
        buttonText: String? = "确定",
        onClick: (() -> Unit)? = null
    ) {
        // A new dialog is built on every call and no reference is kept, so hideLoading never
        // closes it.
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("提示")
            .setMessage(message)
            .setCancelable(cancelable)
            .setCanceledOnTouchOutside(cancelable)
            .addAction(buttonText) { dialog, _ ->
                dialog.dismiss()
                onClick?.invoke()
            }
            .show()
    }
}
