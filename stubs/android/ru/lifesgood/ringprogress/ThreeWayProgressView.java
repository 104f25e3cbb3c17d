// Stand-in for ru.lifesgood.ringprogress.ThreeWayProgressView (not published): a ring of three arcs (ways), each
// from its start percent over its percent of the circle; the first way is drawn with a gradient from its start
// colour to its end colour, the other two in grey shades.
package ru.lifesgood.ringprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class ThreeWayProgressView extends View {
    private final float[] start = new float[3];
    private final float[] percent = new float[3];
    private int firstWayColorStart = Color.GRAY;
    private int firstWayColorEnd = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ThreeWayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getFirstWayStartPercent() { return start[0]; }
    public void setFirstWayStartPercent(float value) { start[0] = value; invalidate(); }
    public float getSecondWayStartPercent() { return start[1]; }
    public void setSecondWayStartPercent(float value) { start[1] = value; invalidate(); }
    public float getThirdWayStartPercent() { return start[2]; }
    public void setThirdWayStartPercent(float value) { start[2] = value; invalidate(); }
    public float getFirstWayPercent() { return percent[0]; }
    public void setFirstWayPercent(float value) { percent[0] = value; invalidate(); }
    public float getSecondWayPercent() { return percent[1]; }
    public void setSecondWayPercent(float value) { percent[1] = value; invalidate(); }
    public float getThirdWayPercent() { return percent[2]; }
    public void setThirdWayPercent(float value) { percent[2] = value; invalidate(); }

    public void setFirstWayColorStart(int color) { firstWayColorStart = color; invalidate(); }
    public void setFirstWayColorEnd(int color) { firstWayColorEnd = color; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        int[] colors = {0, 0xFFB0B0B0, 0xFFD0D0D0};
        for (int way = 0; way < 3; way++) {
            if (percent[way] <= 0) continue;
            paint.setShader(way == 0 ? new SweepGradient(bounds.centerX(), bounds.centerY(), firstWayColorStart,
                    firstWayColorEnd) : null);
            paint.setColor(colors[way]);
            canvas.drawArc(bounds, -90 + start[way] * 3.6f, percent[way] * 3.6f, false, paint);
        }
    }
}
