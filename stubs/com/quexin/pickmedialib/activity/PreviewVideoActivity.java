// Stand-in for pickmedialib's PreviewVideoActivity (com.quexin.pickmedialib), which is not served:
// plays the video at the path of the "MediaPickerPreviewOptions" extra (a PathInfo) in a VideoView.
package com.quexin.pickmedialib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import app.picker.model.PathInfo;

public class PreviewVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PathInfo options = getIntent().getParcelableExtra("MediaPickerPreviewOptions");
        if (options == null) {
            finish();
            return;
        }
        VideoView video = new VideoView(this);
        video.setMediaController(new MediaController(this));
        setContentView(video);
        video.setVideoPath(options.getPath());
        video.start();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Opens the video preview for options.
         */
        public static void start(Context context, PathInfo options) {
            Intent intent = new Intent(context, PreviewVideoActivity.class);
            intent.putExtra("MediaPickerPreviewOptions", options);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
