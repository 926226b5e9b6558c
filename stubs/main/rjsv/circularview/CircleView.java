// Stand-in for the CircularView library: a grey circle outline with a coloured arc for the
// progress between a minimum and a maximum value.
package rjsv.circularview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0f;
    // Default range: the quiz's 12 second timer.
    private float minimum = 0f;
    private float maximum = 12f;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(stroke);
        circlePaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#E684C3"));
    }

    public void setProgressValue(float value) {
        progress = value;
        invalidate();
    }

    public void setMaximumValue(float value) {
        maximum = value;
        invalidate();
    }

    public void setMinimumValue(float value) {
        minimum = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = circlePaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float x = left + (width - size) / 2f;
        float y = top + (height - size) / 2f;
        oval.set(x + half, y + half, x + size - half, y + size - half);
        canvas.drawOval(oval, circlePaint);

        float range = maximum - minimum;
        float fraction = range > 0 ? (progress - minimum) / range : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (fraction > 0) {
            canvas.drawArc(oval, -90f, 360f * fraction, false, arcPaint);
        }
    }
}
