/*
 * Small name-entry dialog built in the constructor. The layout is set first so the input and both
 * buttons can be found. The confirm handler passes the input's current text to the Kotlin callback
 * and then dismisses.
 */
package tai.mengzhu.circle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.lodneiw.bcjkw.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Asks for a name; 确定 hands the entered text to onConfirm and closes, 取消 just closes.
 */
public class EditNameDialog extends Dialog {

    public EditNameDialog(Context context, Function1<? super String, Unit> onConfirm) {
        super(context);
        setContentView(R.layout.dialog_edit_name);
        EditText nameInput = findViewById(R.id.et_name);
        findViewById(R.id.btn_name_cancel).setOnClickListener(view -> dismiss());
        findViewById(R.id.btn_name_confirm).setOnClickListener(view -> {
            // The text goes out unchecked, so an empty or blank entry reaches onConfirm too.
            onConfirm.invoke(nameInput.getText().toString());
            dismiss();
        });
    }
}
