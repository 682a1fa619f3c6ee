/*
 * Grants every geolocation prompt from the WebView page by invoking the callback with allow true
 * and retain false, then defers to the base handler; a null callback skips the grant.
 */
package tai.mengzhu.circle.fragment;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

public final class GeolocationChromeClient extends WebChromeClient {

    GeolocationChromeClient() {
        super();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // 授权WebView获取地理位置权限
        if (callback == null) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            return;
        }

        // Because retain is false, the grant is not kept beyond the page, so each later prompt
        // comes back through this method.
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}
