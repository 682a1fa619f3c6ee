/*
 * Tests the 我的足迹 map page. Districts chosen in a picker dialog are sent to the page's script, and
 * the script's answer comes back through the funClick bridge and becomes a LatLngModel row. The
 * stored rows are drawn as a footprint line. Each test clears the rows, grants location and builds
 * a fresh FootTab. Clearing, saving a snapshot to the pictures folder, and locating without
 * permission are covered too.
 */
package tai.mengzhu.circle.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.fragment.FootTab.dialogText;
import static tai.mengzhu.circle.fragment.FootTab.idle;
import static tai.mengzhu.circle.fragment.FootTab.web;

import android.Manifest;
import android.os.Environment;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.lodneiw.bcjkw.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.entity.LatLngModel;

/** 我的足迹: cities from the district picker through the page, clear, snapshot, locate. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * A district answer as the page's script passes it; cityCode 110101 is what makes a second
     * save of the same city a duplicate.
     */
    private static final String CITY = "{\"cityCode\":110101,\"cityName\":\"东城区\",\"latitude\":39.9288,\"longitude\":116.416}";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Rows outlive a test, so each test starts with no saved cities.
        LitePal.deleteAll(LatLngModel.class);
    }

    private static MapFragment.JsBridge bridge(MapFragment map) {
        return (MapFragment.JsBridge) web(map).getJavascriptInterface("funClick");
    }

    @Test
    public void pickedCityIsSavedOncePerCityCodeAndDrawn() {
        MapFragment map = new FootTab().child(MapFragment.class);
        map.requireView().findViewById(R.id.qib_add).performClick();
        idle();
        FootTab.clickInDialog("确定");
        // Confirming the picker with its initial selection asks the page to resolve 北京市/北京市/东城区;
        // the page's answer is fed in through the bridge below.
        assertEquals("javascript:onGetDistrictResult('北京市/北京市/东城区')", web(map).getLastEvaluatedJavascript());

        bridge(map).onGetDistrictResultCallback(CITY);
        idle();
        assertEquals(1, LitePal.findAll(LatLngModel.class).size());
        String js = web(map).getLastEvaluatedJavascript();
        // The whole stored list goes to Addline_Footprint as one JSON array string.
        assertTrue(js, js.startsWith("javascript:Addline_Footprint('[") && js.contains("\"cityCode\":110101"));

        // The same cityCode again adds no row and shows 此城市已添加 instead.
        bridge(map).onGetDistrictResultCallback(CITY);
        idle();
        assertEquals(1, LitePal.findAll(LatLngModel.class).size());
        assertTrue(dialogText(), dialogText().contains("此城市已添加"));
    }

    @Test
    public void emptyOrBadAnswerIsAnInputError() {
        MapFragment map = new FootTab().child(MapFragment.class);
        for (String answer : new String[]{"", "{"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            bridge(map).onGetDistrictResultCallback(answer);
            idle();
            // Comparing with the dialog shown before each call proves that every bad answer opens
            // a dialog of its own, not one left over from the previous pass.
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertTrue(answer + ": " + dialogText(), dialogText().contains("城市输入有误"));
        }
        assertEquals(0, LitePal.findAll(LatLngModel.class).size());
    }

    @Test
    public void loadedPageDrawsSavedCitiesAndClearDeletesThemAfterConfirm() {
        LatLngModel city = new LatLngModel();
        city.cityCode = 310101;
        city.save();
        MapFragment map = new FootTab().child(MapFragment.class);
        idle();
        assertEquals("file:///android_asset/setMap/index.html", web(map).getLastLoadedUrl());
        // The city saved before the tab opened, 310101, is sent once the page reports it has
        // finished loading.
        web(map).getWebViewClient().onPageFinished(map.requireView().findViewById(R.id.webView), web(map).getLastLoadedUrl());
        assertTrue(web(map).getLastEvaluatedJavascript().contains("\"cityCode\":310101"));

        map.requireView().findViewById(R.id.qib_clear).performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("确认要删除所有记录吗？"));
        // Records go only after 确认 is clicked in the confirmation dialog; the page's line is then
        // removed.
        FootTab.clickInDialog("确认");
        assertEquals(0, LitePal.findAll(LatLngModel.class).size());
        assertEquals("javascript:Addline_Footprint_remove()", web(map).getLastEvaluatedJavascript());
    }

    @Test
    public void saveWritesTheMapSnapshotIntoTheAlbum() {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MapFragment map = new FootTab().child(MapFragment.class);
        File album = new File(App.getInstance().getImagePath());
        // Counting the folder's files first shows that exactly one snapshot was added.
        int before = album.list().length;
        // Robolectric's WebView has no provider to take its frame; a device's fills the page.
        View frame = map.requireView();
        ReflectionHelpers.setField(frame.findViewById(R.id.webView), "mRight", frame.getWidth());
        ReflectionHelpers.setField(frame.findViewById(R.id.webView), "mBottom", frame.getHeight());
        frame.findViewById(R.id.qib_save).performClick();
        idle();
        assertEquals(before + 1, album.list().length);
        // The image folder sits directly inside the shared Pictures directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album.getParentFile());
        assertTrue(dialogText(), dialogText().contains("保存成功"));
    }

    @Test
    public void withoutPermissionLocateAsksFirstAndGrantingLoadsTheMap() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FootTab tab = new FootTab();
        MapFragment map = tab.child(MapFragment.class);
        assertNull(web(map).getLastLoadedUrl());
        map.requireView().findViewById(R.id.locateButton).performClick();
        idle();
        // Without permission, the locate button evaluates no script and only requests permission.
        assertNull(web(map).getLastEvaluatedJavascript());
        ShadowActivity.PermissionsRequest request = shadowOf(tab.activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED for both requested permissions; after the grant,
        // the page is asked to center the map.
        tab.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        idle();
        assertEquals("javascript:setMapCenterAndZoom()", web(map).getLastEvaluatedJavascript());

        // Clicking 去授权 inside the loading view loads the map page asset.
        assertTrue(FootTab.click(map.requireView().findViewById(R.id.loadingView), "去授权"));
        idle();
        assertEquals("file:///android_asset/setMap/index.html", web(map).getLastLoadedUrl());
    }
}
