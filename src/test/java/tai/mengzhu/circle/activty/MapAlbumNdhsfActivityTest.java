/*
 * Tests the map album editor, opened on one stored MapAlbumModel that points at a 4x4 PNG. setUp
 * clears the table, writes the image, saves the model and launches the activity with the model as
 * the "model" extra. save() clicks the action button and idles the looper, and
 * FootTab.dialogText() reads the message then shown. The tests check two things: refused saves
 * leave the stored row as it was, and an event carrying a location updates both the address text
 * and the saved row.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tai.mengzhu.circle.fragment.FootTab.dialogText;
import static tai.mengzhu.circle.fragment.FootTab.idle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lodneiw.bcjkw.R;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.entity.MapAlbumModel;
import tai.mengzhu.circle.entity.event.EventBusBean;
import tai.mengzhu.circle.location.ClickUtils2;

/** The map album's editor, opened on a stored entry as a marker opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapAlbumNdhsfActivityTest {
    private MapAlbumModel model;
    private MapAlbumNdhsfActivity editor;

    @Before
    public void setUp() throws Exception {
        // Clearing the table first means each test starts with exactly the one row saved below.
        LitePal.deleteAll(MapAlbumModel.class);
        File image = new File(App.getInstance().getImagePath(), "d.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 4x4 PNG, so the editor has a decodable image file to show for the entry.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        model = new MapAlbumModel();
        model.setImgPath(image.getPath());
        model.setContent("旧");
        model.setAddress("北京市东城区");
        model.save();
        editor = Robolectric.buildActivity(MapAlbumNdhsfActivity.class,
                new Intent(App.getContext(), MapAlbumNdhsfActivity.class).putExtra("model", model)).setup().get();
    }

    private void save() {
        View button = editor.findViewById(R.id.actionButton);
        // Zeroes the stored last click time of this button before clicking, because one test calls
        // save() twice in a row.
        ClickUtils2.setLastClickTime(button, 0);
        button.performClick();
        idle();
    }

    @Test
    public void refusesEmptyContentThenARemovedImage() {
        ((EditText) editor.findViewById(R.id.contentEdit)).setText("");
        save();
        assertTrue(dialogText(), dialogText().contains("请输入内容"));

        ((EditText) editor.findViewById(R.id.contentEdit)).setText("新");
        RecyclerView media = editor.findViewById(R.id.mediaList);
        // Removes the image through the first item's delete button. Afterwards the adapter holds
        // one item, and the save is refused for the missing image.
        media.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        idle();
        assertEquals(1, media.getAdapter().getItemCount());
        save();
        assertTrue(dialogText(), dialogText().contains("请添加图片"));
        assertFalse(editor.isFinishing());
        // Neither refused save wrote anything: the row still holds the content "旧" from setUp.
        assertEquals("旧", LitePal.find(MapAlbumModel.class, model.getId()).getContent());
    }

    @Test
    public void refreshedLocationIsShownAndSaved() {
        // An empty payload for event 10020 must produce the failure message. The JSON payload
        // posted next carries lat, lng and address.
        EventBus.getDefault().post(new EventBusBean(10020, ""));
        idle();
        assertTrue(dialogText(), dialogText().contains("刷新位置失败，请重试"));

        EventBus.getDefault().post(new EventBusBean(10020, "{\"lat\":31.2317,\"lng\":121.4846,\"address\":\"上海市黄浦区\"}"));
        idle();
        assertEquals("上海市黄浦区", ((TextView) editor.findViewById(R.id.addressText)).getText().toString());
        assertTrue(dialogText(), dialogText().contains("刷新成功"));
        save();
        MapAlbumModel row = LitePal.find(MapAlbumModel.class, model.getId());
        assertEquals("上海市黄浦区", row.getAddress());
        // The delta is 0, so the stored latitude must equal the parsed 31.2317 exactly.
        assertEquals(31.2317, row.getLat(), 0);
        // Only a successful save finishes the editor; the refused ones above left it open.
        assertTrue(editor.isFinishing());
    }
}
