/*
 * Action for the button of the location-disabled dialog. It opens the system location settings
 * screen from whichever activity is on top, so the user can turn location services on.
 */
package tai.mengzhu.circle;

import android.content.Intent;
import android.provider.Settings;

import com.blankj.utilcode.util.ActivityUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class OpenLocationSettings extends Lambda<Unit> implements Function0<Unit> {
    public static final OpenLocationSettings INSTANCE = new OpenLocationSettings();

    OpenLocationSettings() {
        super(0);
    }

    @Override
    public Unit invoke() {
        openSettings();
        return Unit.INSTANCE;
    }

    public final void openSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ActivityUtils.getTopActivity().startActivity(intent);
    }
}
