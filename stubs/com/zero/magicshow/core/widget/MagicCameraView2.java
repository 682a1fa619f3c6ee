// Stand-in for the camera view library's preview (com.zero.magicshow), which is not served: a
// plain preview that draws its CameraEngine2's generated frame.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import app.magic.camera.core.engine.CameraEngine2;

public class MagicCameraView2 extends SurfaceView {
    private final CameraEngine2 cameraEngine2;
    private TakePhotoListener takePhotoListener;
    /**
     * Height over width of the preview; 0 keeps the measured size.
     */
    private float ratio;

    public MagicCameraView2(Context context, boolean backFacing) {
        super(context);
        // The preview is drawn in onDraw, over the (unused) surface.
        setWillNotDraw(false);
        cameraEngine2 = new CameraEngine2(this, !backFacing, bitmap -> {
            if (takePhotoListener != null) {
                takePhotoListener.onTakePhoto(bitmap);
            }
        });
    }

    public CameraEngine2 getCameraEngine2() {
        return cameraEngine2;
    }

    /**
     * Switches between the front and back camera; returns whether the front one is now used.
     */
    public boolean switchCamera() {
        CameraEngine2.CameraParams params = cameraEngine2.cameraParams();
        params.frontFacing = !params.frontFacing;
        invalidate();
        return params.frontFacing;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setTakePhotoListener(TakePhotoListener takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0 && !Float.isInfinite(ratio)) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * ratio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        cameraEngine2.drawFrame(canvas, getWidth(), getHeight());
    }

    public interface TakePhotoListener {
        void onTakePhoto(Bitmap bitmap);
    }
}
