/*
 * An ImageView that fits a compass image into a centered square and turns it through its image
 * matrix. On the first draw after a reset, onDraw records the image bounds, computes the square,
 * then fits and rotates the matrix; later draws reuse it. rotateCompass rebuilds the fit with an
 * absolute angle. Setting a new bitmap resets the matrix so the next draw fits it anew.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class MyCompassView extends AppCompatImageView {
    /**
     * A square of side min(width, height) centered in the view, filled on the first draw.
     */
    public RectF displayRect;
    public RectF sourceRect;
    public RectF mappedRect;

    /**
     * The last angle in degrees, reapplied when the matrix is rebuilt after a reset.
     */
    private float rotation;
    private Matrix matrix = new Matrix();

    private boolean initialized = false;

    public MyCompassView(Context context) {
        this(context, null);
    }

    public MyCompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        displayRect = new RectF();
        sourceRect = new RectF();
        mappedRect = new RectF();
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inSampleSize = 1;
        bitmapOptions.inJustDecodeBounds = false;
    }

    /**
     * Clearing the flag makes the next onDraw recompute the bounds, the square and the rotation
     * from scratch.
     */
    private void resetMatrix() {
        initialized = false;
        matrix = new Matrix();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The image matrix only takes effect with ScaleType.MATRIX, so it is forced here.
        if (getScaleType() != ScaleType.MATRIX)
            setScaleType(ScaleType.MATRIX);

        super.onDraw(canvas);

        if (!initialized) {
            initialized = true;
            if (getDrawable() != null) {
                sourceRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            }
            // Example: a 1080×720 view gives left 180, right 900, top 0, bottom 720, a 720-pixel
            // square in the middle.
            if (getWidth() > getHeight()) {
                displayRect.top = 0;
                displayRect.left = (getWidth() - getHeight()) / 2f;
                displayRect.right = getWidth() - (getWidth() - getHeight()) / 2f;
                displayRect.bottom = getHeight() * 1f;
            } else {
                displayRect.top = (getHeight() - getWidth()) / 2f;
                displayRect.bottom = getHeight() - (getHeight() - getWidth()) / 2f;
                displayRect.left = 0;
                displayRect.right = getWidth() * 1f;
            }

            // CENTER keeps the image's aspect ratio inside the square, and the rotation then turns
            // it about the square's center.
            matrix.setRectToRect(sourceRect, displayRect, Matrix.ScaleToFit.CENTER);
            matrix.postRotate(rotation, displayRect.centerX(), displayRect.centerY());
        }

        setImageMatrix(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(5.0f);

        // If the mapped image center drifts from the square's center, the matrix is translated
        // back by the difference.
        matrix.mapRect(mappedRect, sourceRect);
        if (Math.abs(mappedRect.centerX() - displayRect.centerX()) > 0 || Math.abs(mappedRect.centerY() - displayRect.centerY()) > 0) {
            matrix.postTranslate(displayRect.centerX() - mappedRect.centerX(), displayRect.centerY() - mappedRect.centerY());
        }
        paint.setColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    public void rotateCompass(float rotation) {

        // Starts from a fresh fit each time, so the angle is absolute: rotateCompass(90) then
        // rotateCompass(30) leaves the image at 30 degrees, not 120. It relies on the sourceRect
        // and displayRect filled by an earlier draw.
        matrix.setRectToRect(sourceRect, displayRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(mappedRect, sourceRect);
        matrix.postRotate(rotation, mappedRect.centerX(), mappedRect.centerY());
        this.rotation = rotation;
        setImageMatrix(matrix);
    }

    public void setCompassBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // The bounds come from the bitmap itself, so a null bitmap makes getWidth throw
        // NullPointerException.
        sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        resetMatrix();
    }

    public void setCompassImgRes(int resId) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inSampleSize = 1;
        bitmapOptions.inJustDecodeBounds = false;
        setCompassBitmap(BitmapFactory.decodeResource(getResources(), resId, bitmapOptions));
    }
}
