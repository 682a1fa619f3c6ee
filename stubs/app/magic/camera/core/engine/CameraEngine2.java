// Stand-in for the camera view library's engine (app.magic.camera), which is not served: a plain
// camera device that keeps front/back, flash and focus state and takes pictures as generated
// frames (a gradient the size of its view).
package app.magic.camera.core.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CameraEngine2 {
    private final View view;
    private final PictureCallback pictureCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraParams params = new CameraParams();
    private boolean open = true;
    private boolean flash;
    /**
     * Last focus point as a fraction of the focus area; (0.5, 0.5) is the centre.
     */
    private float focusX = 0.5f;
    private float focusY = 0.5f;

    /**
     * A camera whose frames are the size of view, which it redraws on a change; pictures go to
     * pictureCallback.
     */
    public CameraEngine2(View view, boolean frontFacing, PictureCallback pictureCallback) {
        this.view = view;
        this.pictureCallback = pictureCallback;
        params.frontFacing = frontFacing;
    }

    public CameraParams cameraParams() {
        return params;
    }

    public void setFlash(boolean on) {
        flash = on;
        view.invalidate();
    }

    /**
     * Focuses on (x, y) within an area of width by height and calls back on the main thread.
     */
    public void focus(int width, int height, float x, float y, FocusCallback callback) {
        if (!open) {
            return;
        }
        focusX = width > 0 ? Math.max(0f, Math.min(1f, x / width)) : 0.5f;
        focusY = height > 0 ? Math.max(0f, Math.min(1f, y / height)) : 0.5f;
        view.invalidate();
        handler.post(() -> callback.onFocus(true));
    }

    /**
     * Takes a picture: the current frame is handed to the picture callback on the main thread.
     * Nothing happens once the camera is released.
     */
    public void takePicture() {
        if (!open) {
            return;
        }
        // The picture is drawn here, not captured from a device camera as the library's engine
        // does.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(frame), frame.getWidth(), frame.getHeight());
        handler.post(() -> pictureCallback.onPicture(frame));
    }

    /**
     * Draws what the camera sees: a gradient, light at the focus point and darker around it;
     * blue-green from the back camera, orange from the front, lighter with the flash on.
     */
    public void drawFrame(Canvas canvas, int width, int height) {
        int light = params.frontFacing ? Color.rgb(240, 180, 120) : Color.rgb(120, 200, 190);
        int dark = flash ? Color.rgb(90, 110, 120) : params.frontFacing ? Color.rgb(120, 60, 20) : Color.rgb(20, 60, 90);
        Paint paint = new Paint();
        paint.setShader(new RadialGradient(focusX * width, focusY * height, Math.max(1, Math.max(width, height)),
                light, dark, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
    }

    /**
     * Closes the camera: no more focusing or pictures.
     */
    public void releaseCamera() {
        open = false;
    }

    /**
     * The camera's settings; frontFacing says which camera is used.
     */
    public static class CameraParams {
        public boolean frontFacing;
    }

    public interface FocusCallback {
        void onFocus(boolean success);
    }

    public interface PictureCallback {
        void onPicture(Bitmap bitmap);
    }
}
