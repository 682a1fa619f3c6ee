/*
 * Dialog whose two rows only forward clicks to the Listener, passing the dialog itself so the
 * handler can dismiss it or keep it open.
 */
package tai.mengzhu.circle.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lodneiw.bcjkw.R;

/**
 * The options of one measuring record: delete or rename. The listener decides when it closes.
 */
public class RecordSetDialog extends Dialog {

    public interface Listener {
        void onDeleteClick(RecordSetDialog dialog);

        void onRenameClick(RecordSetDialog dialog);
    }

    public RecordSetDialog(Context context, Listener listener) {
        super(context);
        setContentView(R.layout.dialog_record_set);
        // Neither handler dismisses here, so a listener that doesn't call dismiss leaves the
        // dialog showing.
        findViewById(R.id.tv_record_delete).setOnClickListener(view -> listener.onDeleteClick(this));
        findViewById(R.id.tv_record_rename).setOnClickListener(view -> listener.onRenameClick(this));
    }
}
