// Stand-in for MPAndroidChart 3.0.x: the chart's drawing area, the view less its offsets.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF content = new RectF();
    private float width;
    private float height;

    /** The chart's size and the offsets of its content area from each edge. */
    public void setChartDimens(float width, float height, float left, float top, float right, float bottom) {
        this.width = width;
        this.height = height;
        content.set(left, top, width - right, height - bottom);
    }

    public RectF getContentRect() {
        return content;
    }

    public float contentLeft() {
        return content.left;
    }

    public float contentRight() {
        return content.right;
    }

    public float contentTop() {
        return content.top;
    }

    public float contentBottom() {
        return content.bottom;
    }

    public float getChartWidth() {
        return width;
    }

    public float getChartHeight() {
        return height;
    }
}
