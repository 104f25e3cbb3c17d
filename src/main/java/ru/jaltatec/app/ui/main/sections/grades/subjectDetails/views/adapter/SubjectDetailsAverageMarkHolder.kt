/*
 * Binds one row of the subject details list: a header with the subject's average marks, a rating
 * badge, a subject mood image and a line chart of weekly averages. applyData is the entry point.
 * It fills the header through either the formative branch or the regular branch, then binds the
 * rating, the subject image, the chart and the background color. The holder creates its LineChart
 * once in init and reuses a single LineData across binds. showReports empties both before adding
 * the user series and then the group series, and each series is followed by a one-point highlight
 * set. When marks are content-restricted, the mark texts are emptied and lock icons are used in
 * place of trend icons.
 */
package ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.adapter

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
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
import java.text.DecimalFormat
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.core.networking.responses.AverageMark
import ru.jaltatec.app.core.networking.responses.FormativeMarks
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse
import ru.jaltatec.app.core.networking.responses.ReportingPeriodsReport
import ru.jaltatec.app.core.networking.responses.SubjectAverageMarksWrapper
import ru.jaltatec.app.core.networking.wrappers.ReportingPeriodsReportWrapper
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.core.utils.SubjectMoodImageFactory
import ru.jaltatec.app.core.utils.TrendImageFactory
import ru.jaltatec.app.databinding.ItemSubjectProgressAverageMarkBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.esiaauthorizator.toPx

/**
 * Row holder for SubjectAverageMarksWrapper items; it owns a LineChart it builds itself and adds
 * into chartArea, not one declared in the layout.
 */
class SubjectDetailsAverageMarkHolder(
    val viewBinding: ItemSubjectProgressAverageMarkBinding,
    val clickListener: SubjectDetailsAdapter.ClickListener
) :
    FeedItemHolder<SubjectAverageMarksWrapper>(viewBinding.root) {
    /**
     * Assigned in initChart during init, so it is set before any applyData call.
     */
    private lateinit var chart: LineChart
    /**
     * One LineData lives for the holder's lifetime; showReports clears its sets at the start of
     * each bind, and addChart reads dataSetCount == 0 as meaning the first series of that bind.
     */
    private val lineData = LineData()

    /**
     * Filled by the app component in init.
     */
    @Inject
    lateinit var settingsRepository: SettingsRepository
    /**
     * Color resource id used for a series whose wrapper has no color set.
     */
    private val defaultLineColor = R.color.dk_default_red

    /**
     * initChart runs once per holder, so rebinding a recycled holder never adds a second chart to
     * chartArea.
     */
    init {
        DnevnikApp.appComponent.inject(this)
        initChart()
    }

    /**
     * Turns off the legend, the description and every axis line, grid line and label, so only the
     * plotted lines and the highlighted points show; the no-data text appears whenever the chart
     * holds no data.
     */
    private fun initChart() {
        chart = LineChart(viewBinding.root.context)
        viewBinding.chartArea.addView(chart)
        chart.setNoDataTextColor(ContextCompat.getColor(chart.context, R.color.dk_light_text))
        chart.setNoDataText(viewBinding.root.context.getString(R.string.no_data_for_display))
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

    /**
     * A null wrapper or a null subjectDetailsResponse skips the whole bind, so the views keep
     * whatever a previous bind left. paid only affects the rating block.
     */
    override fun applyData(data: SubjectAverageMarksWrapper?, paid: Boolean) {
        data?.subjectDetailsResponse?.let { subjectDetailsResponse ->
            val reportsPlot = subjectDetailsResponse.reportsPlot

            // The formative branch is taken only when the plot says it has formative marks;
            // otherwise the regular branch runs, even with null averageMarks.
            if (reportsPlot?.hasFormativeMarks() == true) {
                bindFormatAverages(reportsPlot.formativeMarks)
            } else {
                bindAverages(reportsPlot?.averageMarks)
            }

            settingsRepository.getMainRatingSetting()

            // First ranking place flagged as the context user, or null when there is no rating or
            // no such place.
            val rankingPlace =
                subjectDetailsResponse.rating?.rankingPlaces?.find { it.isContextUser() }

            // Rating block is always shown as disabled
            bindRating(rankingPlace, paid, false)

            bindSubject(data.subjectDetailsResponse.subject)

            // The user's plot and the group's plot go to the chart together, so the class line is
            // drawn next to the user's.
            bindChart(data.subjectDetailsResponse.reportsPlot, subjectDetailsResponse.groupReportsPlot)

            // The color is set only when present; with a null color the view keeps its earlier
            // background.
            data.backgroundColor?.let { viewBinding.backgroundImage.setBackgroundColor(it) }
        }
    }

    /**
     * A restricted subject gets the neutral mood image; any other subject, including null, is
     * passed to getSubjectMoodImage.
     */
    private fun bindSubject(subject: Subject?){
        if (subject != null && subject.contentRestricted())
            viewBinding.subjectMoodImage.setImageDrawable(
                SubjectMoodImageFactory.getSubjectMoodNeutralImage(viewBinding.root.context)
            )
        else {
            viewBinding.subjectMoodImage.setImageDrawable(
                SubjectMoodImageFactory.getSubjectMoodImage(viewBinding.root.context, subject)
            )
        }
    }

    /**
     * Regular header path: it sets the click listener, restores the right mark and its title, sets
     * the lock or empty start drawables, then delegates the texts, background and trends to
     * bindAverageMark.
     */
    private fun bindAverages(averageMark: AverageMark?) {
        val contentRestricted = averageMark != null && averageMark.contentRestricted()

        // The listener is set again on every bind and receives the button view itself.
        viewBinding.showChartsButton.setOnClickListener {
            clickListener.showChartClick(viewBinding.showChartsButton)
        }

        val lockImage = if (contentRestricted) {
            ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_lock_18dp)
        } else {
            null
        }

        // A holder recycled from formative marks hid the right mark and its title.
        viewBinding.averageMarkContainer.rightMarkTitle.setVisibility(true)
        viewBinding.averageMarkContainer.rightMark.setVisibility(true)

        // An alpha of 80 out of 255 dims the lock icon; the same Drawable instance is placed on
        // both mark views.
        lockImage?.alpha = 80
        lockImage?.setTint(ContextCompat.getColor(viewBinding.root.context, R.color.dk_white_const))
        viewBinding.averageMarkContainer.leftMark.setCompoundDrawablesWithIntrinsicBounds(
            lockImage,
            null,
            null,
            null
        )
        viewBinding.averageMarkContainer.rightMark.setCompoundDrawablesWithIntrinsicBounds(
            lockImage,
            null,
            null,
            null
        )
        bindAverageMark(averageMark)
    }

    /**
     * Chooses each mark's trend icon to match the text that bindAverageMark puts in it. With a
     * weighted mark, the left icon shows the weighted trend and the right shows the plain trend.
     * Without one, the left shows the plain trend and the right shows the important-work trend.
     * Restricted marks get a white lock on both sides instead.
     */
    private fun bindTrends(averageMark: AverageMark?) {
        val contentRestricted = averageMark != null && averageMark.contentRestricted()

        val averageMarkTrendWithWeighted: Drawable? = if (!contentRestricted) {
            var originalTrend = averageMark?.let {
                if (averageMark.hasWeightedMark())
                    it.weightedAverageMarkTrend
                else
                    it.averageMarkTrend
            }
            // A null averageMark gives a null trend, which is still passed to the factory together
            // with the 24 by 24 size.
            TrendImageFactory.getTrendDrawable(viewBinding.root.context, originalTrend, 24, 24)
        } else {
            val lockImage = ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_lock_18dp)
            lockImage?.setTint(ContextCompat.getColor(viewBinding.root.context, R.color.dk_white_const))
            lockImage
        }

        val averageMarkTrendByImportantWork: Drawable? = if (!contentRestricted) {
            var originalTrend = averageMark?.let {
                if (averageMark.hasWeightedMark())
                    it.averageMarkTrend
                else
                    it.averageMarkByImportantWorkTrend
            }
            TrendImageFactory.getTrendDrawable(
                viewBinding.root.context,
                originalTrend,
                24, 24
            )
        } else {
            val lockImage = ContextCompat.getDrawable(viewBinding.root.context, R.drawable.ic_lock_18dp)
            lockImage?.setTint(ContextCompat.getColor(viewBinding.root.context, R.color.dk_white_const))
            lockImage
        }

        // Trend icons go in the end slot, and the start, top and bottom slots are set to null.
        viewBinding.averageMarkContainer.leftMark.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            averageMarkTrendWithWeighted,
            null
        )
        viewBinding.averageMarkContainer.rightMark.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            averageMarkTrendByImportantWork,
            null
        )
    }

    /**
     * Sets the header background from the mark mood, then the trend icons, then the texts. A
     * restricted mark does not pass its mood, and its texts are emptied while the titles are still
     * set.
     */
    private fun bindAverageMark(averageMarks: AverageMark?) {
        val contentRestricted = averageMarks != null && averageMarks.contentRestricted()

        val bg = if (!contentRestricted) {
            MarkBackgroundFactory.getRatingHeaderBackground(
                viewBinding.root.context,
                averageMarks?.averageMarkMood
            )
        } else {
            MarkBackgroundFactory.getRatingHeaderBackground(viewBinding.root.context, "")
        }

        viewBinding.averageMarkContainer.root.background = bg
        bindTrends(averageMarks)
        // Example: with a weighted mark, the left text is the weighted average and the right text
        // is the plain average. Without one, the left text is the plain average and the right text
        // is the important-work average. A null averageMarks takes the else branch, and the safe
        // calls set both texts to null.
        if (averageMarks?.hasWeightedMark() == true) {
            viewBinding.averageMarkContainer.leftMark.text =
                if (!contentRestricted) averageMarks.getWeightedAvgOrElse() else ""
            viewBinding.averageMarkContainer.rightMark.text =
                if (!contentRestricted) averageMarks.getAvgMarkOrElse() else ""
            viewBinding.averageMarkContainer.leftMarkTitle.text =
                viewBinding.averageMarkContainer.leftMarkTitle.context
                    .getString(R.string.avg_weighted_mark_label)
            viewBinding.averageMarkContainer.rightMarkTitle.text =
                viewBinding.averageMarkContainer.rightMarkTitle.context
                    .getString(R.string.mark_details_w_average_enabled_right_ball_text)


        } else {
            viewBinding.averageMarkContainer.leftMark.text =
                if (!contentRestricted) averageMarks?.getAvgMarkOrElse() else ""
            viewBinding.averageMarkContainer.rightMark.text =
                if (!contentRestricted) averageMarks?.getImpWorkAvgOrElse() else ""
            viewBinding.averageMarkContainer.leftMarkTitle.text =
                viewBinding.averageMarkContainer.leftMarkTitle.context
                    .getString(R.string.common_avg_mark_label)
            viewBinding.averageMarkContainer.rightMarkTitle.text =
                viewBinding.averageMarkContainer.rightMarkTitle.context
                    .getString(R.string.by_imp_works_label_short)
        }
    }

    /**
     * Formative path: it shows a single average, averageFormatMark_2, on a report header
     * background, and hides the right mark and its title.
     */
    private fun bindFormatAverages(formativeMarks: FormativeMarks?) {
        val contentRestricted = formativeMarks != null && formativeMarks.contentRestricted()

        viewBinding.showChartsButton.setOnClickListener {
            clickListener.showChartClick(viewBinding.showChartsButton)
        }

        // A restricted formative mark does not pass its mood to the factory, in the same way as
        // bindAverageMark.
        val bg = if (!contentRestricted) {
            MarkBackgroundFactory.getReportHeaderBackground(
                viewBinding.root.context,
                formativeMarks?.averageFormatMarkMood
            )
        } else {
            MarkBackgroundFactory.getReportHeaderBackground(viewBinding.root.context, "")
        }

        viewBinding.averageMarkContainer.root.background = bg

        viewBinding.averageMarkContainer.leftMark.text =
            if (!contentRestricted) formativeMarks?.averageFormatMark_2 else ""
        // Clears the trend or lock drawables of an earlier regular bind.
        viewBinding.averageMarkContainer.leftMark.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        viewBinding.averageMarkContainer.leftMarkTitle.text =
            viewBinding.averageMarkContainer.leftMarkTitle.context
                .getString(R.string.avg_formative_mark_label)
        viewBinding.averageMarkContainer.rightMarkTitle.setVisibility(false)
        viewBinding.averageMarkContainer.rightMark.setVisibility(false)
    }

    /**
     * With ratingExists false, as applyData passes it, the lock, the crown, the title and the
     * no-data text are hidden, and the position is made invisible while its text and background
     * are left unchanged.
     */
    private fun bindRating(rankingPlace: RankingPlace?, paid: Boolean, ratingExists: Boolean) {
        ratingExists.also { displayRatingContent(it) }
        // The lock shows only for an unpaid user who has a ranking place in a rating that exists.
        viewBinding.averageMarkContainer.ratingLock.setVisibility(!paid && ratingExists && rankingPlace != null)
        // The crown needs first place, a rating that exists and a paid user.
        viewBinding.averageMarkContainer.crown.setVisibility(rankingPlace?.place == 1 && ratingExists && paid)
        viewBinding.averageMarkContainer.ratingTitle.setVisibility(ratingExists)
        viewBinding.averageMarkContainer.ratingNoData.setVisibility(ratingExists && rankingPlace == null)


        // A null place is not in 1..3. Example: a paid user in place 2 gets the yellow rhombus and
        // the text 2, while an unpaid user gets the white one and empty text.
        val rhombusRes = if (rankingPlace?.place in 1..3 && paid) {
            R.drawable.ic_rhombus_yellow
        } else {
            R.drawable.ic_rhombus_white
        }

        if (ratingExists) {
            viewBinding.averageMarkContainer.ratingPosition.text =
                if (paid) rankingPlace?.place.toString() else ""
            viewBinding.averageMarkContainer.ratingPosition.background = ContextCompat.getDrawable(
                viewBinding.root.context,
                rhombusRes
            )

        }
    }

    /**
     * The position is hidden with INVISIBLE, so it keeps its layout space.
     */
    private fun displayRatingContent(ratingExists: Boolean) {
        viewBinding.averageMarkContainer.ratingPosition.setVisibility(ratingExists, View.INVISIBLE)
        viewBinding.averageMarkContainer.crown.setVisibility(ratingExists)
    }

    /**
     * Uses the reporting period marked current from each plot. A missing plot or a missing current
     * period leaves the wrapper with a null report, and addChart then draws nothing for it.
     */
    private fun bindChart(reportsPlot: ReportDetailsResponse?, groupReportsPlot: ReportDetailsResponse?) {
        val isUserReportRestricted = reportsPlot?.averageMarks?.contentRestricted() == true
        val isGroupReportRestricted = groupReportsPlot?.averageMarks?.contentRestricted() == true

        val userReportsPlot = ReportingPeriodsReportWrapper(reportsPlot?.reportingPeriodsReports?.find { it.isCurrent == true }).apply {
            color = R.color.dk_default_blue
            // A user plot that is not restricted shows numbers; a restricted one shows a label
            // from the formatter.
            valueFormatter = UserChartValueFormatter(!isUserReportRestricted)
        }

        val groupReportsPlot = ReportingPeriodsReportWrapper(groupReportsPlot?.reportingPeriodsReports?.find { it.isCurrent == true }).apply {
            color = R.color.dk_wild_gray
            valueFormatter = ClassChartValueFormatter(!isGroupReportRestricted)
            if (isGroupReportRestricted) {
                // The class label is longer than a number, so the text is shrunk to 9 for a
                // restricted group plot; otherwise the default of 12 applies.
                valueTextSize = 9F
            }
        }

        // Both wrappers are always non-null here, so the user series is always added before the
        // group series.
        showReports(userReportsPlot, groupReportsPlot)
    }

    private fun clearChart() {
        chart.clear()
    }

    /**
     * Plots only the weeks with a positive value; a null value counts as 0 and is dropped. x is
     * the week number plus 1, with a null number giving x = 1. Example: week number 3 with value
     * 4.5 becomes Entry(4, 4.5). With no such weeks, nothing is added and chart.data is not
     * assigned.
     */
    private fun addChart(data: ReportingPeriodsReportWrapper) {
        val values = ArrayList<Entry>()
        data.report?.weekAverages?.let {
            // The elvis operator binds tighter than >, so this reads as (value ?: 0) > 0.
            for (weekMark in it.filter { it.value ?: 0F > 0F }) {
                val value = Entry(0F + (weekMark.number ?: 0) + 1, weekMark.value ?: 0F)
                values.add(value)
            }
        }

        if (values.isNotEmpty()) {
            // The first series of a bind sets the axis maximum and the next one only raises it. It
            // is one past the last plotted week: a last point at x = 5 gives a maximum of 6.
            val maxX = values.maxOf { it.x } + 1
            if (lineData.dataSetCount == 0 || chart.xAxis.axisMaximum < maxX) {
                chart.xAxis.axisMaximum = maxX
            }

            val context = viewBinding.root.context
            // The color falls back to 0 only when there is no context.
            val colorId = context?.let { ContextCompat.getColor(it, data.color ?: defaultLineColor) }
            val label = context?.let { data.report?.getLocalizedPeriodName(it) }

            // The line set draws no circles and no values, and is smoothed with horizontal Bezier
            // curves.
            val set1 = LineDataSet(values, label)

            set1.valueFormatter = data.valueFormatter
            set1.lineWidth = 3f
            set1.setDrawValues(false)
            set1.setDrawCircles(false)
            set1.valueTextSize = data.valueTextSize ?: 12F
            set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            set1.color = colorId ?: 0

            lineData.addDataSet(set1)
            // Each series is followed by its one-point set, so lineData holds line, point, line,
            // point.
            addChartWithOnePoint(data)

            // chart.data is set again after each series, and invalidate redraws the chart with
            // every set added so far.
            chart.data = lineData
            chart.invalidate()
        }
    }

    // Highlights the latest week that has a value with a circle and its label
    private fun addChartWithOnePoint(data: ReportingPeriodsReportWrapper) {

        // Picks the last week with a positive value, as the line plots them. It is only reached
        // after addChart found such a week, so `last` always has a match here.
        val lastWeek = data.report?.weekAverages?.last { it.value ?: 0F > 0F }

        // Uses the same x mapping as addChart, so the dot sits on the end of the line.
        val value = Entry(0F + (lastWeek?.number ?: 0) + 1, lastWeek?.value ?: 0F)
        val values: List<Entry> = listOf(value)

        val context = viewBinding.root.context
        val label = context?.let { data.report?.getLocalizedPeriodName(it) }

        val set1 = LineDataSet(values, label)

        set1.valueFormatter = data.valueFormatter
        // Only this set draws a circle and a value label, and the label text comes from the
        // wrapper's formatter.
        set1.setDrawValues(true)
        set1.setDrawCircles(true)
        set1.valueTextSize = data.valueTextSize ?: 12F

        if (context != null) {
            val color = ContextCompat.getColor(context, data.color ?: defaultLineColor)
            set1.valueTextColor = color
            set1.circleColor = color
        }
        // A zero hole radius makes the circle a solid dot of radius 5.
        set1.circleRadius = 5F
        set1.circleHoleRadius = 0F

        lineData.addDataSet(set1)

        val animator: ChartAnimator = chart.animator
        val viewPortHandler: ViewPortHandler = chart.getViewPortHandler()

        // A new ChartRenderer replaces the chart's renderer on every call, built around the
        // chart's own animator and viewport handler.
        chart.renderer = ChartRenderer(chart, animator, viewPortHandler)
    }

    /**
     * Resets both the shared LineData and the chart, so each bind starts from no data sets and
     * addChart sets the axis maximum afresh.
     */
    private fun showReports(
        userChartData: ReportingPeriodsReportWrapper?,
        groupChartData: ReportingPeriodsReportWrapper?
    ) {
        // Empties the data sets, which brings dataSetCount back to 0.
        lineData.clearValues()

        // With no data, the chart shows the no-data text until addChart assigns lineData again.
        clearChart()

        if (userChartData != null && groupChartData != null) {
            addChart(userChartData)
            addChart(groupChartData)
        }
    }

    /**
     * When paid is true, the label is the value with one decimal place, so 4.567 gives "4.6";
     * otherwise it is the localized "you" string.
     */
    inner class UserChartValueFormatter(var paid: Boolean) : IValueFormatter {

        private val mFormat = DecimalFormat("##0.0")

        override fun getFormattedValue(
            value: Float,
            entry: Entry,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler
        ): String {
            return if (paid) mFormat.format(value) else viewBinding.root.context.getString(R.string.you)
        }
    }

    /**
     * Same rule as the user formatter, but the label is the class string with a leading space.
     */
    inner class ClassChartValueFormatter(var paid: Boolean) : IValueFormatter {

        private val mFormat = DecimalFormat("##0.0")

        override fun getFormattedValue(
            value: Float,
            entry: Entry,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler
        ): String {
            return if (paid) mFormat.format(value) else " " + viewBinding.root.context.getString(R.string.your_class)
        }

    }

    /**
     * Line renderer whose only change is where value labels are drawn.
     */
    inner class ChartRenderer(
        chart: LineChart,
        animator: ChartAnimator,
        viewPortHandler: ViewPortHandler
    ) :
        LineChartRenderer(chart, animator, viewPortHandler) {

        // Draws value labels shifted right and down from their points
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
            // Offsets of 16 and 12 are converted with toPx before they are added; the formatter,
            // value and color pass through unchanged.
            super.drawValue(c, formatter, value, entry, dataSetIndex, x + toPx(16), y + toPx(12), color)
        }


    }
}
