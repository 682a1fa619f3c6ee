/*
 * Tests the tools tab of MainActivity and the screens its entries start. toolsTab() first calls
 * StandIn.server() to reset the event bus and set circle.host, then builds MainActivity, selects
 * tab 3 and idles. open() clicks one entry and returns the intent Robolectric recorded. Each tool
 * test builds its tool's activity from that intent, so the test also covers what the entry puts
 * into it. Dialog steps go through Views.click on a dialog's decor view, and name() lays out the
 * record list at a fixed size so that view holders exist.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import tai.mengzhu.circle.MainActivity;
import tai.mengzhu.circle.StandIn;
import tai.mengzhu.circle.Views;
import tai.mengzhu.circle.entity.AltitudeNetBean;

/** The tools tab (工具) and the tools it opens. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static MainActivity toolsTab() {
        // Called for its side effects, which must happen before MainActivity is built.
        StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a tool's entry on the tools tab and returns the intent it starts. */
    private static Intent open(int entry) {
        MainActivity main = toolsTab();
        main.findViewById(entry).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next start only once.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachToolOpensFromTheToolsTab() {
        MainActivity main = toolsTab();
        int[] entries = {R.id.tool_compass, R.id.tool_flashlight, R.id.tool_record, R.id.tool_weather, R.id.tool_video};
        Class<?>[] screens = {CompassJbdshsActivity.class, ShouDianTongNsdhjasActivity.class,
                MeasuringRecordNdsdfeActivity.class, SswdJdkjfdActivity.class, SimpleKdfhdsgPlayer.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Each click must start exactly one activity. Intents are read back in click order,
            // and the two arrays pair entries with screens by index.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void compassShowsDegreesAndEightWayDirection() {
        CompassJbdshsActivity compass = Robolectric.buildActivity(CompassJbdshsActivity.class, open(R.id.tool_compass)).setup().get();
        TextView text = compass.findViewById(R.id.directionText);
        // The cases pin the edges. The degrees are truncated, so 329.9 shows 329 and 359.7 shows
        // 359. A value exactly on 30, 120 or 210 keeps the earlier direction, while half a degree
        // more turns diagonal: 30.5 gives 东北, 120.5 gives 东南 and 210.5 gives 西南. 310 through 329.9
        // read 西北, and 330 reads 北 again.
        Object[][] cases = {{0f, "0°北"}, {30f, "30°北"}, {30.5f, "30°东北"}, {60f, "60°东"}, {90f, "90°东"}, {120f, "120°东"},
                {120.5f, "120°东南"}, {150f, "150°南"}, {210f, "210°南"}, {210.5f, "210°西南"}, {240f, "240°西"},
                {300f, "300°西"}, {310f, "310°西北"}, {329.9f, "329°西北"}, {330f, "330°北"}, {359.7f, "359°北"}};
        for (Object[] c : cases) {
            compass.onAzimuthChanged((Float) c[0]);
            assertEquals(c[1], text.getText().toString());
        }
    }

    @Test
    public void torchFollowsTaps() {
        Intent intent = open(R.id.tool_flashlight);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // The shadow CameraManager lists no cameras until one is added. It is added before the
        // activity is built, and "0" is the id whose torch mode is checked.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShouDianTongNsdhjasActivity torch = Robolectric.buildActivity(ShouDianTongNsdhjasActivity.class, intent).setup().get();
        View image = torch.findViewById(R.id.common);
        image.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        image.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void recordIsDeletedAfterConfirmAndRenamedInListAndDatabase() {
        LitePal.deleteAll(AltitudeNetBean.class);
        // Saved in this order; the list is expected to show the later row, 新记录, first.
        for (String name : new String[]{"旧记录", "新记录"}) {
            AltitudeNetBean record = new AltitudeNetBean();
            record.setName(name);
            record.save();
        }
        MeasuringRecordNdsdfeActivity records = Robolectric.buildActivity(MeasuringRecordNdsdfeActivity.class, open(R.id.tool_record)).setup().get();
        RecyclerView list = records.findViewById(R.id.list);
        assertEquals("新记录", name(list, 0)); // newest first

        // Position 1 is the older row, 旧记录.
        tapMore(list, 1); // the older one: 取消 keeps it, 删除 removes it
        Dialog options = ShadowDialog.getLatestDialog();
        // The options dialog is kept in a variable and clicked again below, after its confirmation
        // is cancelled.
        click(options, "删除");
        click(ShadowDialog.getLatestDialog(), "取消");
        // Cancelling the confirmation leaves both rows in the database.
        assertEquals(2, LitePal.findAll(AltitudeNetBean.class).size());
        click(options, "删除");
        click(ShadowDialog.getLatestDialog(), "删除");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        List<AltitudeNetBean> left = LitePal.findAll(AltitudeNetBean.class);
        assertEquals(1, left.size());
        assertEquals("新记录", left.get(0).getName());
        // The adapter's count must fall to 1 along with the table.
        assertEquals(1, list.getAdapter().getItemCount());

        tapMore(list, 0);
        click(ShadowDialog.getLatestDialog(), "重命名");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_name)).setText("山顶");
        click(edit, "确定");
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        // The new name is checked in the row found by its id and in the bound list item.
        assertEquals("山顶", LitePal.find(AltitudeNetBean.class, left.get(0).getId()).getName());
        assertEquals("山顶", name(list, 0));
    }

    @Test
    public void playerPlaysTheGivenSourceUnderItsTitle() {
        Intent intent = open(R.id.tool_video);
        ActivityController<SimpleKdfhdsgPlayer> controller = Robolectric.buildActivity(SimpleKdfhdsgPlayer.class, intent).setup();
        SimpleKdfhdsgPlayer player = controller.get();
        assertEquals("使用教程", ((QMUITopBarLayout) player.findViewById(R.id.topbar)).getTitleView().getText().toString());
        NiceVideoPlayer video = player.findViewById(R.id.video_player);
        // The private fields url and playing are read by reflection. The source must be the app's
        // raw tool_video resource, addressed by an android.resource URI.
        assertEquals("android.resource://com.lodneiw.bcjkw/" + R.raw.tool_video, ReflectionHelpers.getField(video, "url"));
        assertTrue(ReflectionHelpers.<Boolean>getField(video, "playing"));

        // Views.click climbs from the 全屏 text to the nearest ancestor with a click listener.
        click(video, "全屏");
        assertTrue(video.isFullScreen());
        player.onBackPressed(); // leaves full screen first
        assertFalse(video.isFullScreen());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity must stop playback.
        assertFalse(ReflectionHelpers.<Boolean>getField(video, "playing"));
    }

    private static String name(RecyclerView list, int position) {
        // Measured and laid out at 480x800 so the RecyclerView binds view holders. Without a
        // layout, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    private static void tapMore(RecyclerView list, int position) {
        // Lays the list out first so the holder at this position exists before its more button is
        // clicked.
        name(list, position);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ib_more).performClick();
    }

    private static void click(Dialog dialog, String text) {
        // Searches the dialog window's decor view, which holds all of the dialog's content.
        Views.click(dialog.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        Views.click(root, text);
    }
}
