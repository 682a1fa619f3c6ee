/*
 * Drives the 地图相册 page of the 足迹 tab from start to finish, calling the bridge object the fragment
 * registered on its WebView in place of the page's script. Each test starts from an empty
 * MapAlbumModel table and opens the tab through FootTab. In each, a button or bridge callback
 * makes the album start MapAlbumNdhsfActivity for a result. The test builds that editor from the
 * started intent, acts in it, and uses answer to hand its result back to MainActivity. The album's
 * last evaluated JavaScript then shows how the markers were redrawn.
 */
package tai.mengzhu.circle.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.fragment.FootTab.dialogText;
import static tai.mengzhu.circle.fragment.FootTab.idle;
import static tai.mengzhu.circle.fragment.FootTab.web;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lodneiw.bcjkw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.picker.media.PickerActivity;
import app.picker.model.MediaItem;
import tai.mengzhu.circle.App;
import tai.mengzhu.circle.activty.MapAlbumNdhsfActivity;
import tai.mengzhu.circle.entity.MapAlbumModel;

/** 地图相册: markers, add at the current location, marker → editor, the editor's results. */
@RunWith(RobolectricTestRunner.class)
public class MapAlbumTest {
    private FootTab tab;
    private MapAlbumFragment album;

    @Before
    public void setUp() {
        // Location and storage are granted up front, so the add button goes straight to asking the
        // page for its location; the permission path has its own test with a denial.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Rows outlive a test. Clearing them makes findAll(...).get(0) the row the test just
        // saved, and makes a deletion redraw as an empty list.
        LitePal.deleteAll(MapAlbumModel.class);
        tab = new FootTab();
        album = tab.child(MapAlbumFragment.class);
    }

    private MapAlbumFragment.JsBridge bridge() {
        // Returns the object the fragment added to its WebView under the name funClick; tests call
        // its callbacks where the page's script would.
        return (MapAlbumFragment.JsBridge) web(album).getJavascriptInterface("funClick");
    }

    /**
     * Writes a real 4×4 PNG into the app's image folder, because the album draws markers only for
     * rows whose image file exists.
     */
    private static String picture(String name) throws Exception {
        File file = new File(App.getInstance().getImagePath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Saves a row with fixed content and address and no coordinates; the caller decides whether
     * its image file exists.
     */
    private static MapAlbumModel stored(String imgPath) {
        MapAlbumModel model = new MapAlbumModel();
        model.setImgPath(imgPath);
        model.setContent("旧");
        model.setAddress("北京市东城区");
        model.save();
        return model;
    }

    /** Builds the editor from the intent the album started, as the system would. */
    private MapAlbumNdhsfActivity openedEditor(IntentForResult started) {
        assertEquals(MapAlbumNdhsfActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(MapAlbumNdhsfActivity.class, started.intent).setup().get();
    }

    /** Hands the editor's result back to the album. */
    private void answer(IntentForResult started, MapAlbumNdhsfActivity editor) {
        // The first idle lets the editor finish. Its result code and intent are then handed to
        // MainActivity under the album's original request, and the second idle runs the marker
        // redraw that the result triggers.
        idle();
        assertTrue(editor.isFinishing());
        shadowOf(tab.activity).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    private String lastJs() {
        return web(album).getLastEvaluatedJavascript();
    }

    @Test
    public void addAtTheCurrentLocationInsertsAnEntryAndRedrawsMarkers() throws Exception {
        RecyclerView subTabs = tab.foot.requireView().findViewById(R.id.recyclerView);
        // Position 1 of the sub-tab list is the album; clicking it must move the ViewPager to page
        // 1.
        View albumTab = subTabs.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("地图相册", ((TextView) albumTab.findViewById(R.id.tv_tab_sel)).getText().toString());
        albumTab.performClick();
        idle();
        assertEquals(1, ((ViewPager) tab.foot.requireView().findViewById(R.id.viewPager)).getCurrentItem());

        album.requireView().findViewById(R.id.qib_add).performClick();
        idle();
        assertEquals("javascript:getCurrentLocation()", lastJs());
        // An empty answer is a failed fix: it shows an error dialog and starts no editor.
        bridge().onGetCurrentLocationCallback("");
        idle();
        assertTrue(dialogText(), dialogText().contains("获取定位失败，请重试"));
        bridge().onGetCurrentLocationCallback("{\"lat\":30.2597,\"lng\":120.1301,\"address\":\"浙江省杭州市西湖区\"}");
        idle();
        // The fix's latitude, longitude and address reach the editor as intent extras.
        IntentForResult started = shadowOf(tab.activity).getNextStartedActivityForResult();
        assertEquals(30.2597, started.intent.getDoubleExtra("lat", 0), 0);
        assertEquals(120.1301, started.intent.getDoubleExtra("lng", 0), 0);
        assertEquals("浙江省杭州市西湖区", started.intent.getStringExtra("address"));

        MapAlbumNdhsfActivity editor = openedEditor(started);
        // The editor's address refresh goes through the album's WebView and bridge.
        // getCurrentLocation is evaluated on the album page, and the album's callback updates the
        // editor's address text.
        editor.findViewById(R.id.addressText).performClick();
        idle();
        assertEquals("javascript:getCurrentLocation()", lastJs());
        bridge().onGetCurrentLocationCallback("{\"lat\":30.25,\"lng\":120.17,\"address\":\"浙江省杭州市上城区\"}");
        idle();
        assertEquals("浙江省杭州市上城区", ((TextView) editor.findViewById(R.id.addressText)).getText().toString());
        ((EditText) editor.findViewById(R.id.contentEdit)).setText("西湖");
        RecyclerView media = editor.findViewById(R.id.mediaList);
        // The first media cell starts the picker; its result comes back with a one-item MediaItem
        // list and request code 1000.
        media.findViewHolderForAdapterPosition(0).itemView.performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        MediaItem item = new MediaItem();
        item.setPath(picture("a.png"));
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(PickerActivity.EXTRA_ITEMS, items).putExtra(PickerActivity.EXTRA_REQUEST_CODE, 1000));
        editor.findViewById(R.id.actionButton).performClick();
        idle();
        // -1 is Activity.RESULT_OK for an insert. The update test below expects 0 and deletion
        // expects 1, so the album tells the three outcomes apart by code.
        assertEquals(-1, shadowOf(editor).getResultCode());
        MapAlbumModel row = LitePal.findAll(MapAlbumModel.class).get(0);
        assertEquals("西湖", row.getContent());
        assertEquals(item.getPath(), row.getImgPath());
        // 30.25 comes from the editor's refreshed fix, not from the 30.2597 the album passed
        // first.
        assertEquals(30.25, row.getLat(), 0);

        answer(started, editor);
        assertTrue(lastJs(), lastJs().startsWith("javascript:addPicMarker('[") && lastJs().contains("西湖"));
    }

    @Test
    public void firstAddAsksForTheLocationPermissionThenAsksTheLoadedPage() {
        Application app = RuntimeEnvironment.getApplication();
        // Location is denied before the tab is built, so the add button has to request it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tab = new FootTab();
        album = tab.child(MapAlbumFragment.class);
        album.requireView().findViewById(R.id.qib_add).performClick();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(tab.activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The request is answered through MainActivity's onRequestPermissionsResult with both
        // permissions granted, as the system would answer it.
        tab.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        WebView webView = album.requireView().findViewById(R.id.webView);
        // The location query is checked only after the page reports it has finished loading.
        web(album).getWebViewClient().onPageFinished(webView, web(album).getLastLoadedUrl());
        assertEquals("javascript:getCurrentLocation()", lastJs());
        bridge().onGetCurrentLocationCallback("{\"lat\":30.2597,\"lng\":120.1301,\"address\":\"浙江省杭州市西湖区\"}");
        idle();
        assertEquals(MapAlbumNdhsfActivity.class.getName(),
                shadowOf(tab.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loadedPageGetsMarkersOnlyOnceAnImageFileExists() throws Exception {
        String path = new File(App.getInstance().getImagePath(), "b.png").getPath();
        // The row points at b.png before that file exists.
        stored(path);
        WebView webView = album.requireView().findViewById(R.id.webView);
        web(album).getWebViewClient().onPageFinished(webView, web(album).getLastLoadedUrl());
        // The real sleep gives any work running off the main thread time to post back; the idle
        // then runs it.
        Thread.sleep(300);
        idle();
        // With the file missing, the map style call is the last script: no addPicMarker follows.
        assertEquals("javascript:setMapStyle('terrain_hybrid')", lastJs());

        picture("b.png");
        web(album).getWebViewClient().onPageFinished(webView, web(album).getLastLoadedUrl());
        // Polls up to 50 times, about one second of real sleep, until the markers call is the last
        // script evaluated.
        for (int i = 0; i < 50 && !lastJs().startsWith("javascript:addPicMarker("); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(lastJs(), lastJs().contains("b.png"));
    }

    @Test
    public void markerOpensTheEditorWhoseUpdateAndDeleteRefreshTheMarkers() throws Exception {
        MapAlbumModel model = stored(picture("c.png"));
        // Passes the row id as a string, as the page does for a tapped marker.
        bridge().PicMarlerClickCallback(String.valueOf(model.getId()));
        idle();
        IntentForResult started = shadowOf(tab.activity).getNextStartedActivityForResult();
        // The editor receives the whole row as a Serializable extra named model.
        assertEquals(model.getId(), ((MapAlbumModel) started.intent.getSerializableExtra("model")).getId());
        MapAlbumNdhsfActivity editor = openedEditor(started);
        ((EditText) editor.findViewById(R.id.contentEdit)).setText("新");
        editor.findViewById(R.id.actionButton).performClick();
        idle();
        // 0 marks an update, and the row is already changed when the editor finishes, before the
        // album sees the result.
        assertEquals(0, shadowOf(editor).getResultCode());
        assertEquals("新", LitePal.find(MapAlbumModel.class, model.getId()).getContent());
        answer(started, editor);
        assertTrue(lastJs(), lastJs().startsWith("javascript:addPicMarker(") && lastJs().contains("新"));

        bridge().PicMarlerClickCallback(String.valueOf(model.getId()));
        idle();
        started = shadowOf(tab.activity).getNextStartedActivityForResult();
        editor = openedEditor(started);
        editor.findViewById(R.id.topbar_right_btn).performClick();
        assertTrue(dialogText(), dialogText().contains("请确定是否删除？"));
        FootTab.clickInDialog("确定");
        assertEquals(1, shadowOf(editor).getResultCode());
        answer(started, editor);
        // After result 1 the row is gone, a 删除成功 toast is shown, and the redraw passes an empty
        // JSON array.
        assertNull(LitePal.find(MapAlbumModel.class, model.getId()));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:addPicMarker('[]')", lastJs());
    }
}
