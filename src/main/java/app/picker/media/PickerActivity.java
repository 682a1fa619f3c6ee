/*
 * Runs the media picker screen. onCreate styles the bar and title from the SelectConfig extra,
 * picks the adapter and layout manager, then asks for storage read access. Only a grant calls
 * load, which queries the MediaStore into MediaItems and hands them to the adapter. The adapter
 * owns the selection and reports taps and the pick limit through SelectionListener. confirm copies
 * the adapter's selection and the config's request code into the result Intent, which
 * PickImageContract reads under the same extra names.
 */
package app.picker.media;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lodneiw.bcjkw.R;
import com.quexin.pickmedialib.activity.PreviewImageActivity;
import com.quexin.pickmedialib.activity.PreviewVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.picker.SelectDefaults;
import app.picker.adapter.PhotoAdapter;
import app.picker.adapter.PickAdapter;
import app.picker.adapter.SelectableAdapter;
import app.picker.adapter.SelectionListener;
import app.picker.media.util.permission.PermissionRequester;
import app.picker.model.MediaItem;
import app.picker.model.PathInfo;
import app.picker.model.SelectConfig;

/**
 * Lists the images and/or videos of the MediaStore (by SelectConfig's mode) in a grid (PickAdapter)
 * or, when the config's spanCount is 1, in rows (PhotoAdapter). Confirming returns RESULT_OK with
 * the selection in pick order and the config's request code; back returns nothing.
 */
public class PickerActivity extends AppCompatActivity implements SelectionListener {
    /** The SelectConfig (Parcelable) the picker runs with. */
    public static final String EXTRA_CONFIG = "app.picker.extra.CONFIG";
    /** Result: ArrayList of MediaItem (Parcelable), in pick order. */
    public static final String EXTRA_ITEMS = "app.picker.extra.ITEMS";
    /** Result: int, SelectConfig.getRequestCode(). */
    public static final String EXTRA_REQUEST_CODE = "app.picker.extra.REQUEST_CODE";

    /**
     * Never null after onCreate, because a missing extra falls back to a default SelectConfig.
     */
    private SelectConfig config;
    /**
     * PhotoAdapter or PickAdapter, chosen once in onCreate. load fills it and confirm reads its
     * selection.
     */
    private SelectableAdapter adapter;
    /**
     * Shown only when load finds no items.
     */
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        // Launching without EXTRA_CONFIG gives null here. The default config below keeps every
        // later getter call valid.
        config = getIntent().getParcelableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new SelectConfig();
        }
        // The config holds colour resource ids, so they are resolved through ContextCompat before
        // use.
        findViewById(R.id.pickerBar).setBackgroundColor(ContextCompat.getColor(this, config.getThemeColor()));
        TextView title = findViewById(R.id.pickerTitle);
        title.setTextColor(ContextCompat.getColor(this, config.getTitleColor()));
        // A non-empty configured title wins. Otherwise mode picks the string: 1 for images, 2 for
        // videos, and any other value gets the combined title.
        if (!config.getTitle().isEmpty()) {
            title.setText(config.getTitle());
        } else {
            title.setText(config.getMode() == 1 ? R.string.picker_title_image
                    : config.getMode() == 2 ? R.string.picker_title_video : R.string.picker_title_media);
        }
        emptyText = findViewById(R.id.pickerEmpty);
        // Without a configured hint, the layout's own text stays.
        if (!config.getEmptyHint().isEmpty()) {
            emptyText.setText(config.getEmptyHint());
        }
        RecyclerView list = findViewById(R.id.pickerList);
        // Exactly 1 gives the list. Any larger count is the column count, and 0 or negative falls
        // back to SelectDefaults.spanCount, so 0 gives 3 columns and 4 gives 4.
        if (config.getSpanCount() == 1) {
            adapter = new PhotoAdapter(config, this);
            list.setLayoutManager(new LinearLayoutManager(this));
        } else {
            adapter = new PickAdapter(config, this);
            int span = config.getSpanCount() > 1 ? config.getSpanCount() : SelectDefaults.spanCount;
            list.setLayoutManager(new GridLayoutManager(this, span));
        }
        list.setAdapter(adapter);
        findViewById(R.id.pickerConfirm).setOnClickListener(v -> confirm());
        // Loading waits for the storage permission. A denial finishes with no result set, so the
        // caller gets RESULT_CANCELED and PickImageContract reports a failure with request code
        // -1.
        PermissionRequester.request(this, getString(R.string.picker_permission), new PermissionRequester.Callback() {
            @Override
            public void onDenied() {
                finish();
            }

            @Override
            public void onGranted() {
                load();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Mode 1 images, 2 videos, anything else both, newest first. */
    private void load() {
        // Both queries append into one list. Each run is already sorted newest first by its own
        // query.
        List<MediaItem> items = new ArrayList<>();
        if (config.getMode() != 2) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, items);
        }
        if (config.getMode() != 1) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, items);
        }
        // The two sorted runs are merged by date only when both types were loaded. A single type
        // keeps the query's order.
        if (config.getMode() != 1 && config.getMode() != 2) {
            Collections.sort(items, (a, b) -> Long.compare(b.getDateAdded(), a.getDateAdded()));
        }
        adapter.setList(items);
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // DATA is the file path the callers decode.
    @SuppressWarnings("deprecation")
    private static final String[] IMAGE_COLUMNS = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED};
    /**
     * The same columns as IMAGE_COLUMNS plus DURATION, which query reads only for videos.
     */
    @SuppressWarnings("deprecation")
    private static final String[] VIDEO_COLUMNS = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION};

    /** Appends the rows of uri as items of mediaType (1 image, 2 video); a missing column keeps the item's default. */
    @SuppressWarnings("deprecation")
    private void query(Uri uri, int mediaType, List<MediaItem> out) {
        // Any mediaType other than 2 gets the image columns.
        String[] projection = mediaType == 2 ? VIDEO_COLUMNS : IMAGE_COLUMNS;
        // try-with-resources closes the cursor on every exit. That includes the early return for a
        // null cursor, which just adds no items.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = getString(cursor, MediaStore.MediaColumns.DATA);
                // Rows without a file path are skipped, because previews and the caller go by
                // path.
                if (path == null || path.isEmpty()) {
                    continue;
                }
                MediaItem item = new MediaItem();
                item.setPath(path);
                String name = getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
                // Without DISPLAY_NAME, the name is taken from the path's last segment.
                item.setDisplayName(name != null ? name : new File(path).getName());
                item.setWidth((int) getLong(cursor, MediaStore.MediaColumns.WIDTH, 0));
                item.setHeight((int) getLong(cursor, MediaStore.MediaColumns.HEIGHT, 0));
                // A missing or null SIZE falls back to the file's length on disk. File.length
                // reports 0 when the file can't be read.
                long size = getLong(cursor, MediaStore.MediaColumns.SIZE, new File(path).length());
                item.setSizeBytes(size);
                item.setSizeText(sizeText(size));
                // -1 is the missing marker, so an item with no date keeps its default and sorts by
                // that.
                long added = getLong(cursor, MediaStore.MediaColumns.DATE_ADDED, -1);
                if (added >= 0) {
                    // MediaStore keeps seconds, MediaItem milliseconds
                    item.setDateAdded(added * 1000);
                }
                if (mediaType == 2) {
                    // A missing duration counts as 0 and shows as 00:00.
                    long duration = getLong(cursor, MediaStore.Video.VideoColumns.DURATION, 0);
                    item.setDurationMs(duration);
                    item.setDurationText(durationText(duration));
                }
                item.setMediaType(mediaType);
                out.add(item);
            }
        }
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column that is not in the projection. That case and SQL
        // NULL both read as null, so callers treat them alike.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column, long fallback) {
        // Same rule as getString, but it answers fallback instead of null.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? fallback : cursor.getLong(index);
    }

    /**
     * Below 1024 bytes the count shows whole, e.g. 512B. Otherwise the value is divided by 1024
     * until it drops under 1024 or reaches GB: 1,572,864 bytes is 1536 KB, then 1.5, shown as
     * 1.5MB. GB is the cap, so 2 TB reads as 2048.0GB.
     */
    private static String sizeText(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot on every device locale.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * Minutes do not roll into hours, and the sub-second part is dropped: 3,725,400 ms is 3725 s,
     * shown as 62:05.
     */
    private static String durationText(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void confirm() {
        Intent data = new Intent();
        // putParcelableArrayListExtra needs an ArrayList, so the selection is copied into one. An
        // empty selection still returns RESULT_OK, which PickImageContract turns into an
        // unsuccessful PickResult.
        data.putParcelableArrayListExtra(EXTRA_ITEMS, new ArrayList<>(adapter.getSelectedItems()));
        data.putExtra(EXTRA_REQUEST_CODE, config.getRequestCode());
        setResult(RESULT_OK, data);
        finish();
    }

    /** A tap on a tile (not on its check area) previews it. */
    @Override
    public void onItemClick(View view, MediaItem item) {
        PathInfo options = new PathInfo().setPath(item.getPath());
        // Any mediaType other than 2 is previewed as an image.
        if (item.getMediaType() == 2) {
            PreviewVideoActivity.Companion.start(this, options);
        } else {
            startActivity(new Intent(this, PreviewImageActivity.class).putExtra("MediaPickerPreviewOptions", options));
        }
    }

    @Override
    public void onLimitReached() {
        // R.string.picker_limit is formatted with the config's limit, so that string must take one
        // argument.
        Toast.makeText(this, getString(R.string.picker_limit, config.getLimit()), Toast.LENGTH_SHORT).show();
    }
}
