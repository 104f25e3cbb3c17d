/*
 * Binds one subject summary row in the feed: two average marks with mood colours, lock icons and
 * titles, a trend indicator, a period caption, and a line chart comparing the user's
 * current-period week averages with the group's. applyData drives everything: it fills the mark
 * views, then hands the two plots to showCharts, which wraps each current report and passes them
 * through showReports to addChart and addChartWithOnePoint. The single chart and lineData are kept
 * for the holder's whole life and reused on every bind, so showReports clears both before adding
 * new sets. When formative marks are present, showFormativeAverageMark runs last and overwrites
 * the left mark and hides the right one.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.abs
import ru.jaltatec.app.R
import ru.jaltatec.app.core.getContext
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.toPx
import ru.jaltatec.app.core.networking.markDetailsScreen.MarkDetailsResponse
import ru.jaltatec.app.core.networking.responses.FormativeMarks
import ru.jaltatec.app.core.networking.responses.Period
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse
import ru.jaltatec.app.core.networking.responses.ReportingPeriodsReport
import ru.jaltatec.app.core.networking.wrappers.ReportingPeriodsReportWrapper
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.core.utils.TrendImageFactory
import ru.jaltatec.app.databinding.ItemMarkDetailsSubjectSummaryBinding
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsSubjectSummaryItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/**
 * Creates its LineChart once, in init, and reuses it for every item bound to this holder; chart
 * taps go to clickListener.
 */
class MarkDetailsSubjectSummaryHolder(
    val viewBinding: ItemMarkDetailsSubjectSummaryBinding,
    val clickListener: MarkDetailsSubjectSummaryHolder.ClickListener
) :
    FeedItemHolder<MarkDetailsSubjectSummaryItem>(viewBinding.root) {

    /**
     * Assigned by initChart from the init block, so it is set before applyData can run.
     */
    private lateinit var chart: LineChart
    /**
     * Holds every data set on the chart, two per series (the line and its end point); showReports
     * empties it before each redraw so sets from an earlier item do not pile up.
     */
    private val lineData = LineData()
    /**
     * A colour resource id, not a colour int; addChart and addChartWithOnePoint resolve it with
     * ContextCompat.getColor when a wrapper has no colour.
     */
    private val defaultLineColor = R.color.dk_scarlet

    init {
        initChart()
    }


    /**
     * Adds the chart to chartContainer in code and turns off the legend, description, axis lines,
     * grid lines and labels, so only the lines and their end-point labels are drawn; the no-data
     * text appears while the chart has no data.
     */
    private fun initChart() {
        chart = LineChart(viewBinding.getContext())
        viewBinding.chartContainer.addView(chart)

        chart.setNoDataTextColor(ContextCompat.getColor(chart.context, R.color.dk_light_text))
        chart.setNoDataText(chart.context.getString(R.string.no_data))
        chart.legend.isEnabled = false
        chart.description.isEnabled = false
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.setDrawAxisLine(false)
        chart.xAxis.setDrawLabels(false)
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.axisLeft.setDrawAxisLine(false)
        chart.axisLeft.setDrawLabels(false)
        chart.axisLeft.setDrawGridLines(false)
        chart.axisRight.setDrawAxisLine(false)
        chart.axisRight.setDrawGridLines(false)
        chart.axisRight.setDrawLabels(false)
    }

    override fun applyData(data: MarkDetailsSubjectSummaryItem?, paid: Boolean) {
        viewBinding.run {

            val averageMark = data?.averageMark

            if (averageMark != null) {
                bindTrends(averageMark)
            }

            // Weighted mode moves the weighted average to the left and the plain average to the
            // right; otherwise the plain average is on the left and the important-works average on
            // the right, and the moods follow the same choice.
            val hasWeightedAverage = averageMark?.hasWeightedMark() == true

            val leftAverage = (if (hasWeightedAverage)
                averageMark?.getWeightedAvgOrElse() else averageMark?.getAvgMarkOrElse())

            val rightAverage = (if (hasWeightedAverage) averageMark?.getAvgMarkOrElse()
            else averageMark?.getImpWorkAvgOrElse())

            val leftAverageMood = (if (hasWeightedAverage)
                averageMark?.weightedAverageMarkMood else averageMark?.averageMarkMood).orEmpty()

            val rightAverageMood = (if (hasWeightedAverage)
                averageMark?.averageMarkMood else
                averageMark?.averageMarkByImportantWorkMood).orEmpty()

            // The string "-" is treated as the empty marker for a side.
            val isLeftAverageEmpty = leftAverage == "-"

            val isRightAverageEmpty = rightAverage == "-"

            // Unless contentRestricted() is false, a present value is replaced by "" and only "-"
            // is shown. Example: restricted with left "4.5" gives "", with "-" gives "-". A null
            // averageMark also takes this branch, and its null average gives "".
            viewBinding.leftMark.text = if (averageMark?.contentRestricted() == false) {
                leftAverage
            } else {
                if (isLeftAverageEmpty.not()) {
                    ""
                } else {
                    leftAverage
                }
                // if isLeftAverageEmpty.not() (i.e. if value is not empty) -> set "" in viewBinding
            }

            viewBinding.rightMark.text = if (averageMark?.contentRestricted() == false) {
                rightAverage
            } else {
                if (isRightAverageEmpty.not()) {
                    ""
                } else {
                    rightAverage
                }
            }

            viewBinding.run {

                leftMark.apply {
                    setTextColor(
                        MarkBackgroundFactory.getMarkMoodColor(
                            getContext(),
                            leftAverageMood
                        )
                    )
                }
                rightMark.setTextColor(
                    MarkBackgroundFactory.getMarkMoodColor(
                        getContext(),
                        rightAverageMood
                    )
                )

                // The lock icon appears only when the side has a value and contentRestricted() is
                // exactly true; every other case, a null averageMark included, gets
                // R.drawable.empty in the end slot.
                val leftDrawable = if (isLeftAverageEmpty.not() &&
                    averageMark?.contentRestricted() == true
                ) {
                    R.drawable.dk_ic_lock_grey
                } else {
                    R.drawable.empty
                }

                val rightDrawable = if (isRightAverageEmpty.not() &&
                    averageMark?.contentRestricted() == true
                ) {
                    R.drawable.dk_ic_lock_grey
                } else {
                    R.drawable.empty
                }

                leftMark.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(
                        getContext(),
                        leftDrawable
                    ),
                    null
                )

                rightMark.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(
                        getContext(),
                        rightDrawable
                    ),
                    null
                )

            }

            viewBinding.run {
                // Titles follow the same weighted or plain split as the values above, and all are
                // lowercased.
                if (averageMark?.hasWeightedMark() == true) {
                    leftMarkTitle.text = getContext().getString(R.string.avg_weighted_mark_label)
                        .lowercase()
                    rightMarkTitle.text =
                        getContext().getString(R.string.mark_details_w_average_enabled_right_ball_text)
                            .lowercase()
                } else {
                    leftMarkTitle.text =
                        getContext().getString(R.string.common_avg_mark_label_1).lowercase()
                    rightMarkTitle.text =
                        getContext().getString(R.string.by_imp_works_label_short).lowercase()
                }
            }
            // averagesGroup is always shown; the marks group shows only for the current period,
            // and otherwise the caption names the finished period.
            averagesGroup.setVisibility(true)
            averageMarksGroup.setVisibility(data?.period?.current == true)
            periodTextView.text = if (data?.period?.current == true) {
                ""
            } else {
                getContext().getString(
                    R.string.period_s_finished,
                    data?.period?.getLocalizedNameWithNumber(getContext())
                )
            }

            // Hidden when both plots are null; showCharts copes with either one being null.
            if (data?.groupReportsPlot != null || data?.reportsPlot != null) {
                showCharts(
                    data?.reportsPlot,
                    data?.groupReportsPlot,
                    data?.contentRestricted ?: false
                )
            } else {
                chartGroup.setVisibility(false)
            }

            // Runs after the chart and marks are bound, so the formative values replace the left
            // mark's text, colour, title and icon set above.
            if (data?.hasFormativeMarks() == true) {
                showFormativeAverageMark(data.formativeMarks, data.period)
            }

        }
    }

    /**
     * Shows averageFormatMark_2 on the left, or "" when restricted, with a lock in the left slot
     * only then. The text colour changes only when a mood is present, so otherwise the earlier
     * colour stays. The period caption is set as in applyData, and the right mark and its title
     * are hidden.
     */
    fun showFormativeAverageMark(formativeMarks: FormativeMarks?, period: Period?) {
        val isRestricted = formativeMarks?.contentRestricted() == true
        viewBinding.run {
            leftMark.text = formativeMarks?.averageFormatMark_2.takeIf { !isRestricted } ?: ""
            formativeMarks?.averageFormatMarkMood?.let {
                leftMark.setTextColor(MarkBackgroundFactory.getMarkMoodColor(getContext(), it))
            }
            leftMarkTitle.text = this.root.context.getString(R.string.avg_formative_mark_label)
            leftMark.setCompoundDrawablesWithIntrinsicBounds(
                if (isRestricted) {
                    ContextCompat.getDrawable(leftMark.context, R.drawable.dk_ic_lock_grey)
                } else null,
                null, null, null
            )
            averagesGroup.setVisibility(true)
            averageMarksGroup.setVisibility(period?.current == true)
            periodTextView.text = if (period?.current == true) {
                ""
            } else {
                getContext().getString(
                    R.string.period_s_finished,
                    period?.getLocalizedNameWithNumber(getContext())
                )
            }
            rightMarkTitle.text = ""
            rightMarkTitle.setVisibility(false)
            rightMark.setVisibility(false)
        }
    }

    /**
     * Both tap targets report the restriction flag. Each plot contributes only its report marked
     * current; a missing plot or report still yields a wrapper, with a null report, which addChart
     * then skips.
     */
    private fun showCharts(
        reportsPlot: ReportDetailsResponse?,
        groupReportsPlot: ReportDetailsResponse?,
        isRestricted: Boolean
    ) {
        viewBinding.run {

            chartMaskView.setOnClickListener {
                clickListener.onChartClick(isRestricted)
            }

            chartCard.setOnClickListener {
                clickListener.onChartClick(isRestricted)
            }

            val userReport =
                reportsPlot?.reportingPeriodsReports?.find { it.isCurrent == true }
            val userChartData = ReportingPeriodsReportWrapper(userReport).apply {
                color = R.color.dk_default_blue
                valueFormatter = UserChartValueFormatter(!isRestricted)
            }

            val groupReport =
                groupReportsPlot?.reportingPeriodsReports?.find { it.isCurrent == true }

            // Takes the value of the highest-numbered week, or 0f when there is none. Example:
            // weeks 3→4.2 and 5→3.9 give 3.9.
            fun calculateAverage(report: ReportingPeriodsReport?): Float {
                return report?.weekAverages?.maxByOrNull { it.number ?: 0 }?.value ?: 0f
            }

            // Compares the latest values of both series. When they differ by more than 0.5 the
            // class label is drawn (null label); when they are close, "" suppresses it so that
            // only the user's label appears. Example: 4.6 vs 4.0 gives the label, 4.3 vs 4.0 gives
            // "".
            val formatter = if (abs(calculateAverage(userReport) - calculateAverage(groupReport)) > .5) {
                ClassChartValueFormatter(!isRestricted, null)
            } else {
                ClassChartValueFormatter(!isRestricted, "")
            }

            val groupChartData = ReportingPeriodsReportWrapper(groupReport).apply {
                color = R.color.dk_light_text
                valueFormatter = formatter
                if (isRestricted) {
                    // Restricted content shrinks the group labels to 9f; otherwise the 12f default
                    // in addChart applies.
                    valueTextSize = 9f
                }
            }

            showReports(userChartData, groupChartData)

            chartGroup.setVisibility(true)
        }
    }

    private fun clearChart() {
        chart.clear()
    }

    /**
     * Keeps only weeks whose value is above 0 and plots week number + 1 on x, so week 0 with 4.5
     * becomes Entry(1, 4.5). The line itself draws no values or circles; the separate end-point
     * set carries the dot and label. It stops early when the context is null.
     */
    private fun addChart(
        data: ReportingPeriodsReportWrapper
    ) {
        val context = viewBinding.getContext() ?: return
        val report = data.report
        val values: List<Entry> = report?.weekAverages
            ?.filter { weekAverage -> (weekAverage.value ?: 0f) > 0f }
            ?.map { weekAverage -> Entry((weekAverage.number ?: 0) + 1f, weekAverage.value ?: 0f) } ?: listOf()

        if (values.isNotEmpty()) {
            // Only raises the axis maximum, so the second series cannot shrink the range set by
            // the first.
            if (chart.xAxis.axisMaximum < values.maxByOrNull { it.x }?.x ?: 0f) {
                chart.xAxis.axisMaximum = values.maxByOrNull { it.x }?.x ?: 0f
            }
            val color = ContextCompat.getColor(context, data.color ?: defaultLineColor)
            val set: LineDataSet = LineDataSet(values, data.report?.getLocalizedPeriodName(viewBinding.getContext()))
            set.valueFormatter = data.valueFormatter
            set.lineWidth = 3f
            set.setDrawValues(false)
            set.setDrawCircles(false)
            set.valueTextSize = data.valueTextSize ?: 12f
            set.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            set.color = color
            lineData.addDataSet(set)

            addChartWithOnePoint(data)

            // Leaves room on the right for the end-point label, which ChartRenderer draws offset
            // to the right of the point.
            chart.extraRightOffset = 16.toPx().toFloat()
            chart.data = lineData
            chart.invalidate()
        }
    }

    /**
     * Adds one dot with a label at the last week whose value is non-null, using the same number +
     * 1 x as the line. The last call cannot fail here because addChart calls it only when at least
     * one value is non-null and above 0. It replaces the chart's renderer on each call.
     */
    private fun addChartWithOnePoint(data: ReportingPeriodsReportWrapper) {
        val report = data.report
        val lastNonNullAverage = report?.weekAverages?.last {
            it.value != null
        }
        val values: List<Entry> = listOf(
            Entry(
                (lastNonNullAverage?.number?.toFloat() ?: 0f) + 1,
                lastNonNullAverage?.value ?: 0f
            )
        )
        val color = ContextCompat.getColor(viewBinding.getContext(), data.color ?: defaultLineColor)
        val set: LineDataSet = LineDataSet(values, data.report?.getLocalizedPeriodName(viewBinding.getContext()))
        set.valueFormatter = data.valueFormatter
        set.setDrawValues(true)
        set.setDrawCircles(true)
        set.valueTextSize = data.valueTextSize ?: 12f
        set.valueTextColor = color
        set.setCircleColor(color)
        set.circleRadius = 5f
        set.circleHoleRadius = 0f
        lineData.addDataSet(set)
        chart.renderer = ChartRenderer(chart, chart.animator, chart.viewPortHandler)
    }

    /**
     * Moves every value label 18.toPx() to the right and 12.toPx() down from its point (canvas y
     * grows downward), so the text sits beside the end dot rather than on it.
     */
    inner class ChartRenderer(
        chart: LineChart,
        animator: ChartAnimator,
        viewPortHandler: ViewPortHandler
    ) : LineChartRenderer(
        chart,
        animator,
        viewPortHandler
    ) {
        override fun drawValue(
            c: Canvas?,
            formatter: IValueFormatter?,
            value: Float,
            entry: Entry?,
            dataSetIndex: Int,
            x: Float,
            y: Float,
            color: Int
        ) {
            val xOffset = 18.toPx()
            val yOffset = 12.toPx()
            super.drawValue(c, formatter, value, entry, dataSetIndex, x + xOffset, y + yOffset, color)
        }
    }

    /**
     * Both wrappers are always non-null when called from showCharts. The user series is added
     * first, then the group, giving the set order user line, user dot, group line, group dot.
     */
    private fun showReports(
        userChartData: ReportingPeriodsReportWrapper?,
        groupChartData: ReportingPeriodsReportWrapper?
    ) {
        lineData.clearValues()
        clearChart()
        if (userChartData != null && groupChartData != null) {
            addChart(userChartData)
            addChart(groupChartData)
        }
    }

    /**
     * Maps the indicator's name to a trend drawable and shows it in leftIndicatorImageView.
     */
    private fun bindTrends(averageMark: MarkDetailsResponse.AverageMark) {
        averageMark.run {
            val indicatorDrawable = TrendImageFactory.getUniversalTrend(
                viewBinding.getContext(),
                indicator?.name
            )

            viewBinding.leftIndicatorImageView.setImageDrawable(indicatorDrawable)
        }
    }

    /**
     * Ignores the value and returns the localized "you" string with " >", so the user's end dot
     * shows a fixed label rather than a number.
     */
    inner class UserChartValueFormatter(var paid: Boolean) : IValueFormatter {

        override fun getFormattedValue(
            value: Float,
            entry: Entry,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler
        ): String {

            return "${viewBinding.getContext().getString(R.string.you)} >"
        }
    }

    /**
     * Supplies the group's end-dot label; showCharts picks label null or "" based on how close the
     * two series end.
     */
    inner class ClassChartValueFormatter(var paid: Boolean, val label: String?) : IValueFormatter {

        override fun getFormattedValue(
            value: Float,
            entry: Entry,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler
        ): String {

            // A null label gives the padded class label; any non-null label, "" included, is drawn
            // as it is.
            return label ?: "   ${viewBinding.getContext().getString(R.string.your_class)}"
        }
    }

    /**
     * Adds chart taps to the feed click callbacks; the flag carries the item's contentRestricted
     * value.
     */
    interface ClickListener : FeedItemClickListener {
        fun onChartClick(contentRestricted: Boolean)
    }
}
