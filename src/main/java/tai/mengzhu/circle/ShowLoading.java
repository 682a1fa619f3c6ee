/*
 * Shows the loading indicator on the top activity. fetchLocation passes it to LocationUtil.init,
 * and it is hidden by LocationListenerImpl when any result arrives or by event 10010.
 */
package tai.mengzhu.circle;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tai.mengzhu.circle.location.AppData;

final class ShowLoading extends Lambda<Unit> implements Function0<Unit> {
    public static final ShowLoading INSTANCE = new ShowLoading();

    ShowLoading() {
        super(0);
    }

    @Override
    public Unit invoke() {
        showLoading();
        return Unit.INSTANCE;
    }

    public final void showLoading() {
        AppData appData = AppData.INSTANCE;
        Activity topActivity = ActivityUtils.getTopActivity();
        appData.showLoading(topActivity, "获取中...", true);
    }
}
