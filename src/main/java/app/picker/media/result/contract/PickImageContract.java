/*
 * Adapts PickerActivity to the Activity Result API. createIntent packs the SelectConfig under
 * EXTRA_CONFIG, and parseResult turns the result code and Intent into a PickResult that is never
 * null.
 */
package app.picker.media.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;

import app.picker.media.PickerActivity;
import app.picker.media.result.PickResult;
import app.picker.model.MediaItem;
import app.picker.model.SelectConfig;

/**
 * Opens PickerActivity with a SelectConfig and reads its answer into a PickResult.
 */
public final class PickImageContract extends ActivityResultContract<SelectConfig, PickResult> {

    @Override
    public Intent createIntent(Context context, SelectConfig input) {
        return new Intent(context, PickerActivity.class).putExtra(PickerActivity.EXTRA_CONFIG, input);
    }

    @Override
    public PickResult parseResult(int resultCode, Intent intent) {
        // Back, a denied permission and a missing Intent all land here, giving failure, an empty
        // list and request code -1.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new PickResult(false, new ArrayList<>(), -1);
        }
        ArrayList<MediaItem> items = intent.getParcelableArrayListExtra(PickerActivity.EXTRA_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        // RESULT_OK with an empty or missing list is still a failure, but it keeps the request
        // code. A missing code extra reads as -1.
        return new PickResult(!items.isEmpty(), items, intent.getIntExtra(PickerActivity.EXTRA_REQUEST_CODE, -1));
    }
}
