/*
 * Robolectric tests of the image picker against a test content provider registered under the
 * MediaStore authority. Before each test it is given three small PNG files written into the app
 * cache, in the order c, b, a. The tests drive the picker through real activities: launched from
 * the main screen's tab, directly through PickImageContract, and from the map album editor. They
 * tap tiles in its RecyclerView and feed its result intent back to the caller. Helpers run the
 * main looper after each tap so that posted work finishes before the assertions.
 */
package app.picker.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.quexin.pickmedialib.activity.PreviewImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.picker.adapter.SelectableAdapter;
import app.picker.media.result.contract.PickImageContract;
import app.picker.model.MediaItem;
import app.picker.model.PathInfo;
import app.picker.model.SelectConfig;
import tai.mengzhu.circle.MainActivity;
import tai.mengzhu.circle.StandIn;
import tai.mengzhu.circle.activty.MapAlbumNdhsfActivity;
import tai.mengzhu.circle.activty.PicPreviewNjfdfActivity;
import tai.mengzhu.circle.entity.MediaTypeModel;
import tai.mengzhu.circle.location.AppData;

/** The media picker over three images in the MediaStore, and its two callers. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * Static so the provider, which Robolectric creates itself, can read the paths. Cleared before
     * each test so the paths do not pile up across runs.
     */
    private static final List<String> images = new ArrayList<>();
    /**
     * Only the first test assigns this, so close() tears down a main activity only after that
     * test.
     */
    private ActivityController<MainActivity> mainController;

    /** The MediaStore's images table: DATA and DISPLAY_NAME of each file, newest first. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        @SuppressWarnings("deprecation")
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection argument is ignored; every cursor has just these two columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
            // Any other URI gets an empty cursor, so the only media the picker can find are these
            // images.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (String path : images) cursor.addRow(new Object[]{path, new File(path).getName()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods do nothing; the tests only ever query.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() throws IOException {
        images.clear();
        // Written in this order, so index 0 is c.png, 1 is b.png and 2 is a.png in every assertion
        // below.
        for (String name : new String[]{"c.png", "b.png", "a.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // ImageIO from the desktop JDK writes real 8×6 PNG files to disk for the picker to
            // load.
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
            images.add(file.getPath());
        }
        // Registering under MediaStore.AUTHORITY routes content queries for MediaStore URIs to
        // Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // Granting these up front means no permission request interrupts the flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void cameraGalleryPickSwapsSinglePickAndHandsItBack() throws Exception {
        StandIn.server();
        // setup() takes the activity through create, start, resume and becoming visible.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        idle();
        ((QMUITabSegment) main.findViewById(R.id.tabSegment)).selectTab(1);
        idle();
        main.findViewById(R.id.qib_gallery).performClick();
        // The request intent that was started is reused to build the picker, so the picker gets
        // the same extras, and the same intent later routes the result back.
        Intent pick = shadowOf(main).getNextStartedActivity();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        idle();
        // All three images are listed in the provider's order.
        assertEquals(images, paths(adapter(picker).getData()));
        tapTile(picker, 0, R.id.checkArea);
        tapTile(picker, 1, R.id.checkArea);
        // limit 1: the second pick replaces the first
        assertEquals(images.subList(1, 2), paths(adapter(picker).getSelectedItems()));
        picker.findViewById(R.id.pickerConfirm).performClick();
        // Confirm sets the picker's result and finishes it.
        assertTrue(picker.isFinishing());

        // Cleared first, so the later assertion shows that this result produced the bitmap.
        AppData.INSTANCE.savePhoto(null);
        // Delivers the picker's result to the main activity as if the picker had returned.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Polls up to 100 times, 50 ms apart (about 5 s), because the preview is not started
        // within one looper idle. The loop stops as soon as an activity is queued.
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(PicPreviewNjfdfActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The description of Robolectric's shadow bitmap names the file it was decoded from, which
        // ties the stored bitmap to b.png, the second pick.
        assertTrue(shadowOf(AppData.INSTANCE.getSourceBitmap()).getDescription().contains(images.get(1)));
    }

    @Test
    public void limitTwoRefusesThirdAndTileOpensPreview() {
        // Built straight from the contract with no calling screen, in image mode with a limit of
        // two.
        Intent intent = new PickImageContract().createIntent(RuntimeEnvironment.getApplication(),
                new SelectConfig().modeImage().setLimit(2));
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        idle();
        tapTile(picker, 0, R.id.checkArea);
        tapTile(picker, 1, R.id.checkArea);
        // The third tap is refused: the selection stays at c and b, and a toast names the limit.
        tapTile(picker, 2, R.id.checkArea);
        assertEquals(images.subList(0, 2), paths(adapter(picker).getSelectedItems()));
        assertEquals(picker.getString(R.string.picker_limit, 2), ShadowToast.getTextOfLatestToast());

        // Tapping the image instead of the check area opens a preview of that item without
        // changing the selection.
        tapTile(picker, 2, R.id.imageView);
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets a PathInfo parcelable under the MediaPickerPreviewOptions key, pointing
        // at a.png.
        assertEquals(images.get(2), ((PathInfo) preview.getParcelableExtra("MediaPickerPreviewOptions")).getPath());
    }

    @Test
    public void albumEditorAddTileGetsPickedImage() {
        // as MapAlbumFragment opens the editor for a new entry at a spot
        Intent add = new Intent(RuntimeEnvironment.getApplication(), MapAlbumNdhsfActivity.class)
                .putExtra("lat", 30.5).putExtra("lng", 104.0).putExtra("address", "成都");
        MapAlbumNdhsfActivity editor = Robolectric.buildActivity(MapAlbumNdhsfActivity.class, add).setup().get();
        idle();
        RecyclerView media = editor.findViewById(R.id.mediaList);
        // Position 0 in the editor's media list is the add tile, and clicking it starts the
        // picker.
        media.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        idle();
        // Selects a.png only.
        tapTile(picker, 2, R.id.checkArea);
        picker.findViewById(R.id.pickerConfirm).performClick();

        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // An unchecked cast: the test needs the list's adapter to be a BaseQuickAdapter of
        // MediaTypeModel.
        List<MediaTypeModel> items = ((BaseQuickAdapter<MediaTypeModel, ?>) media.getAdapter()).getData();
        // one picture fills the editor (at most one): the add tile is gone
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).getType());
        assertEquals(images.get(2), items.get(0).getImgUrl());
    }

    @Test
    public void aTileRecycledFromTypeThreeDropsItsPictureTintAndIcon() {
        Intent intent = new PickImageContract().createIntent(RuntimeEnvironment.getApplication(), new SelectConfig().modeImage());
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        idle();
        // Takes the bound holder at position 0 so it can be rebound in place, the way recycling
        // would reuse it.
        BaseViewHolder tile = (BaseViewHolder) ((RecyclerView) picker.findViewById(R.id.pickerList)).findViewHolderForAdapterPosition(0);
        ImageView image = tile.getView(R.id.imageView);
        image.setImageDrawable(new ColorDrawable(Color.RED)); // the photo Glide put there
        // After switching the item to media type 3 and rebinding the same holder, the picture must
        // be cleared and videoIcon shown.
        adapter(picker).getData().get(0).setMediaType(3);
        adapter(picker).onBindViewHolder(tile, 0);
        assertNull(image.getDrawable());
        assertEquals(View.VISIBLE, tile.getView(R.id.videoIcon).getVisibility());

        // Back at type 1, the rebind must leave no colour filter on the image and hide videoIcon
        // again.
        adapter(picker).getData().get(0).setMediaType(1);
        adapter(picker).onBindViewHolder(tile, 0);
        assertNull(image.getColorFilter());
        assertEquals(View.GONE, tile.getView(R.id.videoIcon).getVisibility());
    }

    @After
    public void close() {
        // Takes the main activity down through its lifecycle so it does not outlive the test.
        if (mainController != null) mainController.pause().stop().destroy();
    }

    private static SelectableAdapter adapter(PickerActivity picker) {
        // The picker list's adapter is cast to SelectableAdapter for the data and selection
        // queries.
        return (SelectableAdapter) ((RecyclerView) picker.findViewById(R.id.pickerList)).getAdapter();
    }

    private static void tapTile(PickerActivity picker, int position, int viewId) {
        RecyclerView list = picker.findViewById(R.id.pickerList);
        // findViewHolderForAdapterPosition returns null for a tile that is not laid out, so the
        // position must be on screen after idle().
        View tile = list.findViewHolderForAdapterPosition(position).itemView;
        tile.findViewById(viewId).performClick();
        idle();
    }

    private static List<String> paths(List<MediaItem> items) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) paths.add(item.getPath());
        return paths;
    }

    private static void idle() {
        // Advances the paused main looper's clock by 300 ms and runs the tasks due in that time,
        // covering posted work and short delays.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
