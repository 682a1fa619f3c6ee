// Stand-in for pickmedialib's PreviewImageActivity (com.quexin.pickmedialib), which is not served:
// shows the image at the path of the "MediaPickerPreviewOptions" extra (a PathInfo) full screen.
package com.quexin.pickmedialib.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import app.picker.model.PathInfo;

import com.bumptech.glide.Glide;

public class PreviewImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PathInfo options = getIntent().getParcelableExtra("MediaPickerPreviewOptions");
        if (options == null) {
            finish();
            return;
        }
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Callers open this with a shared-element transition named "sharedView".
        image.setTransitionName("sharedView");
        setContentView(image);
        Glide.with(this).load(options.getPath()).into(image);
    }
}
