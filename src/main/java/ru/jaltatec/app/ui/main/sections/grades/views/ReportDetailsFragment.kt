/*
 * Shows a grade report for a subject or a knowledge-area group: a header with the average mark, a
 * row of reporting-period checkboxes and a line chart of weekly averages. A ReportDetailsPresenter
 * drives the screen through the ReportDetailsView callbacks. On each resume it either reads the
 * activity intent or re-presents data passed earlier through setDataDirectly. displayPeriodReports
 * rebuilds the shared lineData by calling addChart once per period, plus the group's current
 * period in grey, and each call widens the axis ranges. Custom axis renderers ask the presenter
 * which x label is the current week and which drawable goes behind each y label, and unpaid users
 * get the chart blurred.
 */
package ru.jaltatec.app.ui.main.sections.grades.views

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

import java.text.DecimalFormat

import jp.wasabeef.blurry.Blurry

import kotlin.math.ceil
import kotlin.math.floor

import kotlinx.android.synthetic.main.fragment_report_details.view.*

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.NetworkingFragment
import ru.jaltatec.app.core.networking.responses.AverageMark
import ru.jaltatec.app.core.networking.responses.AveragesReport
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse
import ru.jaltatec.app.core.networking.responses.ReportingPeriodsReport
import ru.jaltatec.app.core.networking.responses.Subject
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.payments.BillingUtils
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.DimenUtils
import ru.jaltatec.app.core.utils.KnowledgeAreaImageFactory
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.utils.TrendImageFactory
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.MarkDetailsActivity
import ru.jaltatec.app.ui.main.sections.grades.presenters.ReportDetailsPresenter
import ru.jaltatec.app.ui.main.sections.grades.repositories.RemoteReportsRepository
import ru.jaltatec.app.ui.payments.view.PaymentActivity

class ReportDetailsFragment : NetworkingFragment(), ReportDetailsView {

    /**
     * Built in onViewCreated, so any view callback or click before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: ReportDetailsPresenter
    /**
     * Holds every data set the chart shows; addChart only appends to it, and only
     * displayPeriodReports empties it with clearValues.
     */
    private val lineData = LineData()
    private lateinit var chart: LineChart

    /**
     * When directData is non-null, onResume skips the intent. groupData is read only in
     * displayPeriodReports.
     */
    private var directData: ReportDetailsResponse? = null
    private var groupData: ReportDetailsResponse? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter gets this fragment as its view and a repository built on the inherited
        // api.
        presenter = ReportDetailsPresenter(this, RemoteReportsRepository(api))
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so setDataDirectly must be called before the fragment resumes
        // for its data to be used instead of the intent.
        if (directData == null)
            presenter.handleIntent(activity?.intent)
        else
            presenter.handleResponseBySubject(directData)
    }

    override fun displayAllSubjectMarksButton() {
        // The cast throws ClassCastException if the host activity is not a BillingActivity.
        val billingClient = (activity as BillingActivity).billingClient

        requireView().allGradesBySubject.isVisible = BillingUtils.isPaid(billingClient)
    }

    private fun initViews() {
        requireView().refreshButton.setOnClickListener { presenter.reloadData() }
        requireView().knowMoreButton.setOnClickListener {
            activity?.let { PaymentActivity.show(it, 1) }

            Log.logViewAction(javaClass, it)
        }
        initChart()
        // Inside MarkDetailsActivity the knowledge-area image is hidden.
        if (activity is MarkDetailsActivity)
            requireView().knowledgeAreaGroupImage.visibility = View.GONE
    }

    private fun initChart() {
        // The chart is created in code and added to chartArea. Both axes step by 1, and the right
        // axis draws nothing, so only the left axis shows values.
        chart = LineChart(context)
        requireView().chartArea.addView(chart)

        chart.setNoDataTextColor(ContextCompat.getColor(chart.context, R.color.secondary_text))
        chart.setNoDataText(getString(R.string.no_data_for_display))

        chart.legend.isEnabled = false
        chart.description.isEnabled = false
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.granularity = 1F
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.setDrawAxisLine(false)
        chart.xAxis.textColor = ContextCompat.getColor(chart.context, R.color.tertiary_text)
        chart.xAxis.textSize = 12f
        chart.axisLeft.enableGridDashedLine(5f, 5f, 0f)
        chart.axisLeft.granularity = 1F
        chart.axisLeft.setDrawAxisLine(false)
        chart.axisLeft.textColor = ContextCompat.getColor(chart.context, R.color.white)
        chart.axisLeft.setDrawGridLines(true)
        chart.axisRight.setDrawAxisLine(false)
        chart.axisRight.setDrawGridLines(false)
        chart.axisRight.setDrawLabels(false)
        // Both custom renderers take the left axis's transformer, so x labels and y labels map
        // through the same value-to-pixel matrix.
        chart.setRendererLeftYAxis(
            MyYaxisRenderer(
                chart.viewPortHandler,
                chart.axisLeft,
                chart.getTransformer(chart.axisLeft.axisDependency)
            )
        )
        chart.xAxis.yOffset = 6f
        chart.setXAxisRenderer(
            MyXaxisRenderer(
                chart.viewPortHandler,
                chart.xAxis,
                chart.getTransformer(chart.axisLeft.axisDependency)
            )
        )
    }

    /**
     * The refresh button is the only error feedback; displayProgress(true) hides it again when a
     * reload starts.
     */
    override fun showError(throwable: Throwable) {
        requireView().refreshButton?.visibility = View.VISIBLE
    }

    /**
     * Showing progress also hides the refresh button. Hiding progress leaves that button hidden
     * until showError shows it.
     */
    override fun displayProgress(status: Boolean) {
        requireView().progress?.let {
            it.visibility = if (status) {
                requireView().refreshButton?.visibility = View.GONE
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun showAvgMark(avgMark: SubjectAverageMark) {
        // A null mark stringifies to "null", which replace turns into an empty text.
        requireView().averageMark.text = (avgMark.averageMark).toString().replace("null", "")

        requireView().averageMark.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            context?.let { ContextCompat.getDrawable(it, TrendImageFactory.getSubjectAverageMarkTrendImage(avgMark)) },
            null
        )

        // With no subject name the title is cleared rather than left as it was.
        activity?.title = avgMark.subject?.name ?: ""
    }


    override fun displayKnowledgeArea(subject: Subject?) {
        requireView().headerContainer.setBackgroundResource(R.drawable.grades_report_header_gradient)
        requireView().knowledgeAreaGroupImage.setImageResource(
            KnowledgeAreaImageFactory.getKnowledgeAreaRes(subject)
        )
    }

    override fun displayGroupKnowledgeArea(name: String?) {
        requireView().headerContainer.setBackgroundResource(R.drawable.grades_report_header_gradient_1)
        requireView().knowledgeAreaGroupImage.setBackgroundResource(KnowledgeAreaImageFactory.getKnowledgeAreaGroupRes(name))
    }

    /**
     * Group reports show the group average under the group title and always hide the per-subject
     * grades button.
     */
    override fun showReport(report: AveragesReport) {
        activity?.title = report.knowledgeAreaGroupName
        requireView().headerContainer.setBackgroundResource(R.drawable.grades_report_header_gradient_1)

        requireView().avgTitle.text = getString(R.string.avg_by_group)

        requireView().averageMark.text = report.averageMark.toString()
        requireView().allGradesBySubject.isVisible = false
    }

    override fun showDetailsBySubject(response: ReportDetailsResponse?) {
    }

    /**
     * Rebuilds the period row from scratch, one checkbox per period in list order.
     */
    override fun setPeriodSelector(periods: List<ReportingPeriodsReport>) {
        val inflater = LayoutInflater.from(context)
        requireView().periodsContainer.removeAllViews()
        periods.forEach { it ->
            val checkBox = inflater.inflate(
                R.layout.item_report_period,
                requireView().periodsContainer,
                false
            ) as CheckBox

            // The current period gets a fixed selector drawable; the other periods get whatever
            // the presenter supplies.
            checkBox.buttonDrawable = if (it.isCurrent == true) {
                context?.let { it1 -> ContextCompat.getDrawable(it1, R.drawable.report_period_selector) }
            } else {
                context?.let { it1 -> presenter.getBackGroundForSelector(it1) }
            }
            // The label is the localized name cut to five characters plus a dot.
            checkBox.text = context?.let { context -> "${it.getLocalizedPeriodName(context)?.take(5)}." }

            // The entry after this one in the list; for the last entry the index is out of range
            // and the catch yields null.
            val previousPeriod = try {
                periods[periods.indexOf(it).plus(1)]
            } catch (e: Exception) {
                null
            }

            // Ticked if the period is current or the next entry is current. For [A, B(current),
            // C], A and B start ticked and C does not.
            checkBox.isChecked =  it.isCurrent == true || previousPeriod?.isCurrent == true

            // isChecked is set before the listener is attached, so the initial state never reaches
            // periodClick. The current period cannot be toggled at all.
            if (it.isCurrent != true)
                checkBox.setOnCheckedChangeListener { _, isChecked -> presenter.periodClick(it, isChecked, checkBox) }
            else
                checkBox.isClickable = false

            requireView().periodsContainer.addView(checkBox)
        }
    }

    /**
     * The axis ranges are widened before the entries are checked, so a period with no plotted
     * points still affects the scale.
     */
    override fun addChart(report: ReportingPeriodsReport, isPrimary: Boolean, color: Int?, averageMarkTrend: String?) {
        val subjectGradesEntry = mutableListOf<Entry>()
        setAxisMinMaxValues(report)
        // Null and zero averages are treated as missing weeks and skipped. The x value is the week
        // number plus 1; for example, number 0 with value 4.2 becomes Entry(1, 4.2).
        report.weekAverages?.forEach {
            it.takeIf { (it.value ?: 0F) != 0F }
                ?.let { subjectGradesEntry.add(Entry((it.number ?: 0) + 1f, it.value ?: 0F)) }
                ?: Unit
        }

        if (subjectGradesEntry.isNotEmpty()) {

            val dataSet = LineDataSet(subjectGradesEntry, context?.let { report.getLocalizedPeriodName(it) })

            dataSet.valueFormatter = ChartValueFormatter()

            dataSet.lineWidth = 3F
            dataSet.setDrawValues(false)
            dataSet.setDrawCircles(false)
            dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            // Falls back to red when the report has no color. The !! throws if the fragment has no
            // context.
            dataSet.color = context?.let { ContextCompat.getColor(it, report.color ?: R.color.red) }!!
            // Secondary periods, including the grey group line, are drawn dashed: 30 px on, 30 px
            // off.
            if (!isPrimary) {
                dataSet.enableDashedLine(30f, 30f, 0f)
            }

            lineData.addDataSet(dataSet)

            // Only the current period gets the extra single-point set that marks and labels its
            // latest value.
            if (report.isCurrent == true) addChartWithOnePoint(report, averageMarkTrend)

            // Reassigning the same lineData and invalidating makes the chart redraw with every set
            // added so far.
            chart.data = lineData
            chart.invalidate()
        }
    }

    private fun addChartWithOnePoint(report: ReportingPeriodsReport, averageMarkTrend: String?) {
        // Only reached when addChart found a non-zero value, so the filtered list is not empty
        // here. The point is the last week with a non-zero value, as the line plots them.
        val currentWeek = report.weekAverages?.filter { (it.value ?: 0F) != 0F }?.last()
        // Uses the same +1 offset as addChart, so the dot sits on the last point of the line.
        val point1 = listOf(
            Entry(
                (currentWeek?.number?.toFloat() ?: 0F) + 1,
                currentWeek?.value ?: 0F
            )
        )

        val dataSet1 = LineDataSet(
            point1,
            context?.let {
                report.getLocalizedPeriodName(it)
            }
        )

        // This is the only set that draws values: a solid circle of radius 5 with the value in
        // blue_sky above it.
        dataSet1.valueFormatter = ChartValueFormatter()
        dataSet1.setDrawValues(true)
        dataSet1.setDrawCircles(true)
        dataSet1.valueTextSize = 12f
        context?.let { dataSet1.valueTextColor = ContextCompat.getColor(it, R.color.blue_sky) }
        context?.let { dataSet1.setCircleColor(ContextCompat.getColor(it, report.color ?: R.color.blue_sky)) }
        dataSet1.circleRadius = 5F
        dataSet1.circleHoleRadius = 0F

        lineData.addDataSet(dataSet1)

        // This replaces the chart renderer on every call. Canvas y grows downward, so for a "Down"
        // trend the value label moves 25 dp below the dot. Every set from addChart has values off,
        // so only this label is affected.
        chart.setRenderer(
            object : LineChartRenderer(chart, chart.animator, chart.viewPortHandler) {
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
                    super.drawValue(c, formatter, value, entry, dataSetIndex, x, averageMarkTrend.takeIf { it == "Down" }
                            ?.run { y + DimenUtils.dp(25) }
                        ?: y, color)
                }
            }
        )
    }

    /**
     * Formats with one decimal place; for example, 4.567 becomes "4.6" and 5 becomes "5.0".
     */
    inner class ChartValueFormatter : IValueFormatter {
        private val mFormat = DecimalFormat("##0.0")
        override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String =
            mFormat.format(value)
    }

    /**
     * Reads the current axis limits and only widens them, so the range builds up over all periods
     * added since the last clear.
     */
    private fun setAxisMinMaxValues(report: ReportingPeriodsReport) {
        var min = chart.axisLeft.axisMinimum.toDouble();
        // A minimum of 0 is read as unset and replaced by 1000, so the first non-zero value always
        // becomes the new minimum.
        if (min == 0.0) min = 1000.0
        var max = chart.axisLeft.axisMaximum.toDouble()
        // The x maximum grows to the largest week count seen and never shrinks. The x minimum
        // stays at 1 to match the +1 offset.
        if(chart.xAxis.axisMaximum < (report.weekAverages?.size ?: 0).toFloat())
            chart.xAxis.axisMaximum = (report.weekAverages?.size ?: 0).toFloat()
        chart.xAxis.axisMinimum = 1F
        report.weekAverages?.forEach {
            if ((it.value ?: 0F) != 0F) {
                // The maximum is the value times 1.02, rounded up, and the minimum is the value
                // rounded down. For values 3.6 and 4.9 the range is 3 to 5, and a value of 5.0
                // raises the maximum to 6.
                if (ceil((it.value ?: 0F).toDouble() * 1.02) > max) {
                    // небольшой запас сверху над максимальным значением
                    max = ceil((it.value ?: 0F).toDouble() * 1.02)
                    chart.axisLeft.axisMaximum = ceil(((it.value ?: 0F).toDouble()) * 1.02).toFloat()
                }
                if ((it.value ?: 0F) < min) {
                    min = floor((it.value ?: 0F).toDouble())
                    chart.axisLeft.axisMinimum = floor((it.value ?: 0F).toDouble()).toFloat()
                }
            }
        }

        // Keeps the left axis from having zero height.
        if (chart.axisLeft.axisMaximum == chart.axisLeft.axisMinimum)
            chart.axisLeft.axisMinimum = chart.axisLeft.axisMinimum - 1
    }

    /**
     * Draws the x label in bold blue_sky when its text matches presenter.currentWeekNumber(), and
     * in the normal paint otherwise. It builds a new Paint for every label, and the !! throws if
     * the fragment has no context.
     */
    inner class MyXaxisRenderer(viewPortHandler: ViewPortHandler, xAxis: XAxis, trans: Transformer) :
        XAxisRenderer(viewPortHandler, xAxis, trans) {
        override fun drawLabel(
            c: Canvas?,
            formattedLabel: String?,
            x: Float,
            y: Float,
            anchor: MPPointF?,
            angleDegrees: Float
        ) {
            val currentWeekPaint = Paint(this.mAxisLabelPaint).apply {
                color = context?.let { ContextCompat.getColor(it, R.color.blue_sky) }!!
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

            }

            Utils.drawXAxisValue(
                c,
                formattedLabel,
                x,
                y,
                if (formattedLabel == presenter.currentWeekNumber()) currentWeekPaint else this.mAxisLabelPaint,
                anchor,
                angleDegrees
            );
        }
    }

    /**
     * Replaces y-label drawing. Only labels for which the presenter returns a mood drawable are
     * drawn, as text over that drawable; labels without one are skipped.
     */
    inner class MyYaxisRenderer(viewPortHandler: ViewPortHandler, yAxis: YAxis, trans: Transformer) :
        YAxisRenderer(viewPortHandler, yAxis, trans) {

        override fun drawYLabels(c: Canvas?, fixedPosition: Float, positions: FloatArray?, offset: Float) {
            // Follows the axis flags that drop the bottom or top entry. The positions array holds
            // x,y pairs, so label i's y is at index i*2+1.
            val from = if (mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
            val to = if (mYAxis.isDrawTopYLabelEntryEnabled) mYAxis.mEntryCount else (mYAxis.mEntryCount - 1)

            for (i in from until to) {
                val y = (positions?.get(i * 2 + 1) ?: -0f) + offset
                val text = mYAxis.getFormattedLabel(i)
                val backgroundIcon= presenter.getMoodBackgroundForLabel(mYAxis.getFormattedLabel(i))
                backgroundIcon?.let { drawable ->
                    val yAxisRect = getLabelRect(fixedPosition, y, 18)
                    drawable.bounds = yAxisRect
                    c?.let { drawable.draw(c) }
                    val rect = Rect()
                    this.mAxisLabelPaint.getTextBounds(text, 0, text.length, rect)
                    // The text is inset by half the size difference. The x passed is the right
                    // edge minus dx, so the text centers when the paint is right-aligned, as for
                    // an outside left axis.
                    val dx = (yAxisRect.width() - rect.width()) /2
                    val dy = (yAxisRect.height() - rect.height()) /2
                    c?.drawText(
                        text,
                        (yAxisRect.right - dx).toFloat(),
                        (yAxisRect.bottom - dy).toFloat(),
                        this.mAxisLabelPaint
                    )
                }
            }
        }

        /**
         * Makes a square of size dp, converted with the system display metrics, starting at (x1,
         * y1) and shifted up by two thirds of its width. At density 2, 18 dp is 36 px and the
         * shift is 24, so the square spans y1-24 to y1+12.
         */
        private fun getLabelRect(x1: Float, y1: Float, size: Int): Rect {
            val resources = Resources.getSystem()
            val dsize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                size.toFloat(),
                resources.displayMetrics
            )
            val rect = Rect(x1.toInt(), y1.toInt(), (x1 + dsize).toInt(), (y1 + dsize).toInt())
            val shift = (rect.width() / 1.5).toInt()
            rect.offset(0, -shift)
            return rect
        }
    }

    /**
     * Every call starts from an empty chart. Each report is primary exactly when it is the current
     * period.
     */
    override fun displayPeriodReports(reports: ArrayList<ReportingPeriodsReport>, averageMarkTrend: String?) {
        lineData.clearValues()

        reports.forEach { report ->
            addChart(report, report.isCurrent == true, report.color, averageMarkTrend)
        }
        // The group's current period is copied with isCurrent false, so it gets no point marker.
        // Its color is set on the copy, leaving groupData unchanged.
        groupData?.reportingPeriodsReports?.find { it.isCurrent == true }?.let { group ->
            addChart(group.copy(isCurrent = false).apply { color = R.color.dk_wild_gray }, false, R.color.dk_wild_gray, averageMarkTrend)
        }

        blurPaidContent()
    }

    /**
     * Removes any earlier blur first so repeated calls do not stack overlays. Content is blurred
     * only for unpaid users viewing a non-group report, and the blur is applied through a 1 ms
     * post rather than inline.
     */
    private fun blurPaidContent() {
        Blurry.delete(requireView().blurableContainer)
        if(!BillingUtils.isPaid((activity as BillingActivity).billingClient) && !presenter.groupDisplayed) {
            Handler().postDelayed({
                Blurry.with(context).radius(8).sampling(3).onto(requireView().blurableContainer)
            }, 1L)
            requireView().aboutProContainer.visibility = View.VISIBLE
        }
        else {
            requireView().aboutProContainer.visibility = View.GONE
        }

    }

    override fun clearCharts() {

    }

    override fun contentWasViewed(feedItem: FeedItem?) {
    }

    /**
     * The weighted mark and its label are used when present; otherwise the plain average. A null
     * averageMark sets null text.
     */
    override fun displayAvgMark(averageMark: AverageMark?) {
        requireView().averageTitle.text =
            getString(
                if (averageMark?.hasWeightedMark() == true) R.string.avg_weighted_mark_label
                else R.string.share_avg_mark
            )

        requireView().averageMark.text = averageMark?.run {
            if (hasWeightedMark()) weightedAvgMark else avgMark
        }
    }

    /**
     * The ids are read from storage when this runs, not on click. Any missing id is sent as 0.
     */
    override fun setSubjectClickListener(subject: Subject?) {
        val personId = Storage.getUserContext().lastSelectedPerson()?.personId
        val groupId = Storage.getUserContext().lastSelectedPerson()?.group?.id
        val periodId = Storage.getUserContext().lastSelectedPerson()?.reportingPeriodGroup?.currentOrFirstExistsPeriod?.id
        val subjectId = subject?.id

        requireView().allGradesBySubject.setOnClickListener {
            context?.let { it1 -> SubjectProgressActivity.open(it1, personId ?: 0, groupId ?: 0, subjectId ?: 0, periodId ?: 0) }
            Log.logViewAction(javaClass, it)
        }
    }

    /**
     * Only stores the data; it takes effect at the next onResume.
     */
    fun setDataDirectly(reportsPlot: ReportDetailsResponse?) {
        directData = reportsPlot
    }

    /** The person's plot, with the class's current period drawn beside it in grey. */
    fun setDataDirectly(reportsPlot: ReportDetailsResponse?, groupReportsPlot: ReportDetailsResponse?) {
        setDataDirectly(reportsPlot)
        groupData = groupReportsPlot
    }

    override fun finish() {}

    /**
     * The presenter is destroyed before the superclass teardown.
     */
    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }
}
