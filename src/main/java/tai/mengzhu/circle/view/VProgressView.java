/*
 * A custom View that draws a grey track arc and an orange progress arc over the same 270° sweep,
 * both with round caps, inside the largest centred square that fits. Either setter triggers a
 * redraw, and the filled fraction is recomputed on every draw.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gauge: a 270° arc filled in the share currentCount / maxCount (held between empty and full).
 */
public class VProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float maxCount = 100f;
    private float currentCount;

    public VProgressView(Context context) {
        this(context, null);
    }

    public VProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to pixels, for example 36 px at density 3. Both paints share this width.
        float stroke = 12 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#DADADA"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF8A3C"));
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centred on the arc, so insetting by half the stroke keeps the thick line
        // inside the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        // Using the shorter side keeps the arc circular: a 300×200 view gets a 200 px square
        // offset 50 px from the left.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        // Angles are measured clockwise from 3 o'clock, so a start of 135° puts the beginning at
        // the lower left. The 270° sweep runs over the top to the lower right, leaving a gap at
        // the bottom.
        canvas.drawArc(arcRect, 135f, 270f, false, trackPaint);
        // The share is clamped to 0..1 and is 0 when max is zero or negative, which avoids
        // dividing by it. 150 of 100 gives 1; 30 of 120 gives 0.25, a sweep of 67.5°.
        float share = maxCount > 0 ? Math.max(0f, Math.min(1f, currentCount / maxCount)) : 0f;
        // Nothing is drawn over the track when the share is empty.
        if (share > 0) {
            canvas.drawArc(arcRect, 135f, 270f * share, false, progressPaint);
        }
    }
}
