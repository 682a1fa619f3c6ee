/*
 * Runs the runtime permission flow without needing a launcher registered in onCreate. When every
 * permission is held, the callback fires at once. Otherwise a toast shows the reason, and a
 * one-off launcher on the activity's ActivityResultRegistry asks the system and unregisters itself
 * when the answer arrives.
 */
package app.picker.media.util.permission;

import android.app.Activity;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.atomic.AtomicInteger;

import app.permissions.core.PermissionUtils;

/**
 * Asks for permissions through the system request and calls back once with the answer.
 */
public final class PermissionRequester {
    /**
     * Registry keys must differ between live registrations, so each request takes the next number
     * from this process-wide counter.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    private PermissionRequester() {
    }

    public interface Callback {
        /**
         * Does nothing by default, so callers who only care about a grant can leave it out.
         */
        default void onDenied() {
        }

        void onGranted();
    }

    /** Granted at once when every permission is held; otherwise the reason is shown and the system asks. */
    public static void request(Activity activity, String reason, Callback callback, String... permissions) {
        if (PermissionUtils.isGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
        // A one-element array lets the result lambda reach its own launcher, which doesn't exist
        // yet when the lambda is built.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // The cast needs a ComponentActivity. Any other Activity throws ClassCastException here.
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "permission#" + nextKey.incrementAndGet(), new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    // An empty answer counts as denied, and so does any single permission refused.
                    // Granted means every entry is true.
                    if (result.isEmpty() || result.containsValue(false)) {
                        callback.onDenied();
                    } else {
                        callback.onGranted();
                    }
                });
        launcher[0].launch(permissions);
    }
}
