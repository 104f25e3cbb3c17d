// Stand-in for ScrollingPagerIndicator (ru.tinkoff.scroller:pagerindicator, not served): the dots under the payment
// screen's carousel. It draws at most the visible number of dots around the current one, which is drawn larger.
package ru.tinkoff.scrollingpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private int dotCount;
    private int visibleDotCount = 5;
    private int currentPosition;

    /**
     * The attributes go only to View, so the library's styling attributes have no effect in this
     * stub, and the dot size and colours are fixed.
     */
    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setDotCount(int count) {
        dotCount = count;
        requestLayout();
        invalidate();
    }

    /**
     * Any count is accepted here; the library rejects an even visible count with an
     * IllegalArgumentException.
     */
    public void setVisibleDotCount(int count) {
        visibleDotCount = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    private int shownDots() {
        return Math.min(dotCount, visibleDotCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (shownDots() * dotSize * 2), (int) (dotSize * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = shownDots();
        int first = Math.max(0, Math.min(currentPosition - shown / 2, dotCount - shown));
        for (int i = 0; i < shown; i++) {
            boolean current = first + i == currentPosition;
            paint.setColor(current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(dotSize * (2 * i + 1), dotSize, current ? dotSize * 0.7f : dotSize * 0.5f, paint);
        }
    }
}
