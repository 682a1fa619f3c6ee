/*
 * Runs on the UI thread to push every stored MapAlbumModel to the map page. It queries the whole
 * table, turns it into JSON, wraps that as a quoted JS string literal, and calls the page's
 * addPicMarker through the fragment's cached WebView. The query runs when run() executes, so it
 * reflects the table at that moment.
 */
package tai.mengzhu.circle.fragment;

import android.webkit.WebView;

import http.client.util.JsonUtil;

import org.litepal.LitePal;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.entity.MapAlbumModel;

public final class MarkerRefreshRunnable implements Runnable {
    final MapAlbumFragment fragment;

    public MarkerRefreshRunnable(MapAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final var js = "javascript:addPicMarker(" + toJsStringLiteral(JsonUtil.toJson(LitePal.findAll(MapAlbumModel.class))) + ")";
        ((WebView) fragment.findViewCached(ViewIds.webView)).evaluateJavascript(js, null);
    }

    private static String toJsStringLiteral(String value) {
        final String s = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(s.length() + 2).append('\'');
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '\\' || c == '\'') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '<' || c == 0x2028 || c == 0x2029 || c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('\'').toString();
    }
}
