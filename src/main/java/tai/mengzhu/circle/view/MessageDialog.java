/*
 * A dialog inflated from dialog_message, plus a static helper that fills in its title, message and
 * both buttons. The helper hooks each button to dismiss the dialog and then call the listener,
 * shows the dialog and returns it. A MessageDialog constructed directly has the layout with none
 * of these set.
 */
package tai.mengzhu.circle.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lodneiw.bcjkw.R;

/**
 * A title, a message and two buttons in the given colours. Either button closes the dialog, then
 * tells the listener.
 */
public class MessageDialog extends Dialog {

    public interface MessageDialogListener {
        void onCancel(MessageDialog messageDialog);

        void onConfirm(MessageDialog messageDialog);
    }

    public MessageDialog(Context context) {
        super(context);
        // Setting the content view in the constructor lets findViewById work before show, and the
        // helper relies on that.
        setContentView(R.layout.dialog_message);
    }

    public static final class MessageDialogHelper {

        private MessageDialogHelper() {
        }

        /**
         * The colour arguments are packed ARGB ints, not resource ids; a resource id passed here
         * would be read as a colour value.
         */
        public static MessageDialog show(Context context, String title, String message,
                                         String cancelText, int cancelTextColor, int cancelBgColor,
                                         String confirmText, int confirmTextColor, int confirmBgColor,
                                         MessageDialogListener listener) {
            MessageDialog dialog = new MessageDialog(context);
            ((TextView) dialog.findViewById(R.id.tv_message_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_message_content)).setText(message);
            TextView cancel = dialog.findViewById(R.id.btn_message_cancel);
            cancel.setText(cancelText);
            cancel.setTextColor(cancelTextColor);
            // If the layout's background is not already a plain colour, setBackgroundColor
            // replaces it with one, dropping any shape or ripple it had.
            cancel.setBackgroundColor(cancelBgColor);
            cancel.setOnClickListener(view -> {
                dialog.dismiss();
                // The listener is called without a null check, so callers must pass one.
                listener.onCancel(dialog);
            });
            TextView confirm = dialog.findViewById(R.id.btn_message_confirm);
            confirm.setText(confirmText);
            confirm.setTextColor(confirmTextColor);
            confirm.setBackgroundColor(confirmBgColor);
            confirm.setOnClickListener(view -> {
                dialog.dismiss();
                listener.onConfirm(dialog);
            });
            // The dialog is shown before it is returned, so the caller gets a visible dialog that
            // it can also dismiss itself.
            dialog.show();
            return dialog;
        }
    }
}
