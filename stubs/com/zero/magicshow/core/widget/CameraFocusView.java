// Stand-in for the camera view library's focus indicator (com.zero.magicshow), which is not
// served: a ring drawn where focus was asked for, turning green when focus is done, then hidden.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraFocusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable hide = () -> setVisibility(INVISIBLE);
    private float focusX;
    private float focusY;
    private boolean focused;

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setVisibility(INVISIBLE);
    }

    /**
     * Shows the ring at (x, y) while focusing.
     */
    public void startFocus(float x, float y) {
        focusX = x;
        focusY = y;
        focused = false;
        removeCallbacks(hide);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Focus is done: the ring turns green and is hidden shortly after.
     */
    public void focusSuccess() {
        focused = true;
        invalidate();
        postDelayed(hide, 500);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(focused ? Color.GREEN : Color.WHITE);
        canvas.drawCircle(focusX, focusY, 36 * getResources().getDisplayMetrics().density, paint);
    }
}
