/*
 * Dialog button listener that closes the dialog it belongs to, whichever button index was pressed.
 */
package tai.mengzhu.circle.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * 对话框按钮监听器 - 点击后关闭对话框
 */
class CancelDialogListener internal constructor() : QMUIDialogAction.ActionListener {
    
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        dialog?.dismiss()
    }
}
