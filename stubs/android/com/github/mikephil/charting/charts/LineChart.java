// Stand-in for MPAndroidChart 3.0.x: a plain line chart. It computes its axes from the data (or the limits set),
// then draws grid lines, axis labels, the lines, their circles and value labels through its renderers, which the
// app may replace with subclasses.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Unlike the library, which computes the axes as soon as data is set, this chart computes them on
 * every draw.
 */
public class LineChart extends android.view.View implements LineDataProvider {
    private LineData mData;
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ChartAnimator mAnimator = new ChartAnimator();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private LineChartRenderer mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    private YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
    private final YAxisRenderer mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    private String mNoDataText = "No chart data available.";
    private final Paint mNoDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mExtraRightOffset;

    public LineChart(Context context) {
        super(context);
        mNoDataPaint.setColor(Color.rgb(247, 189, 51));
        mNoDataPaint.setTextAlign(Paint.Align.CENTER);
        mNoDataPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    public void setNoDataTextColor(int color) {
        mNoDataPaint.setColor(color);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public float getExtraRightOffset() {
        return mExtraRightOffset;
    }

    /** In dp. */
    public void setExtraRightOffset(float offset) {
        // The offset is kept in dp and converted at draw time, so getExtraRightOffset returns dp;
        // the library converts it to pixels on set.
        mExtraRightOffset = offset;
    }

    public LineData getData() {
        return mData;
    }

    /**
     * This only stores the data and redraws, so axis minimum and maximum read before the next draw
     * keep their old values; the library recalculates them here.
     */
    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    /** Removes the data: the chart shows its no-data text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public LineChartRenderer getRenderer() {
        return mRenderer;
    }

    public void setRenderer(LineChartRenderer renderer) {
        if (renderer != null) mRenderer = renderer;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setRendererLeftYAxis(YAxisRenderer renderer) {
        mAxisRendererLeft = renderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    private boolean hasValues() {
        return mData != null && mData.getEntryCount() > 0;
    }

    /** The axes' ranges from the data, and the content area inside the labels. */
    private void calculate() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
        // The margins are fixed, e.g. 36dp on the left with labels and 10dp without; the library
        // sizes them from the measured label widths and the legend.
        float left = Utils.convertDpToPixel(mAxisLeft.isDrawLabelsEnabled() ? 36f : 10f);
        float right = Utils.convertDpToPixel((mAxisRight.isDrawLabelsEnabled() ? 36f : 10f) + mExtraRightOffset);
        float bottom = Utils.convertDpToPixel(mXAxis.isDrawLabelsEnabled() ? 28f : 10f);
        float top = Utils.convertDpToPixel(24f);
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), left, top, right, bottom);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.getAxisRange(),
                mAxisLeft.getAxisRange(), mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.getAxisRange(),
                mAxisRight.getAxisRange(), mAxisRight.getAxisMinimum());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.convertDpToPixel(50f);
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasValues()) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mNoDataPaint);
            return;
        }
        calculate();
        // Grid lines come only from the x axis and the left axis, and the only axis line drawn is
        // the x one; the library also draws the right axis' grid and the y axis lines when they
        // are enabled.
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        mRenderer.drawData(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        mRenderer.drawExtras(canvas);
        mRenderer.drawValues(canvas);
    }
}
