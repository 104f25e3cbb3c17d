package ru.jaltatec.app.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.clearTime

/**
 * A week strip (Monday to Sunday) with the selected day marked and a marker on the days that have an important work;
 * a tap on a day selects it, the arrows page the week. The listener hears the selected day (milliseconds, at the
 * day's start) and, when the week changes, the week's bounds [monday, next monday).
 */
class WeeklyView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnDateChangeListener {
        fun onDateChanged(currentTimestamp: Long)
        fun onWeekChanged(dateFrom: Long, dateTo: Long, currentTimestamp: Long)
    }

    private var listener: OnDateChangeListener? = null
    /** Calendar.DAY_OF_WEEK of the days that have an important work. */
    private val importantWorks = mutableSetOf<Int>()
    private val title: TextView
    private val days: List<TextView>

    /** The selected day; setting it selects that day and tells the listener (the whole week when it is another one). */
    var currentMillis: Long = dayStart(System.currentTimeMillis(), 0)
        set(value) {
            val day = dayStart(value, 0)
            val otherWeek = weekStart(day) != weekStart(field)
            field = day
            render()
            if (otherWeek) notifyWeek() else listener?.onDateChanged(day)
        }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_weekly, this, true)
        title = findViewById(R.id.weekTitle)
        days = listOf(R.id.weekDay1, R.id.weekDay2, R.id.weekDay3, R.id.weekDay4, R.id.weekDay5, R.id.weekDay6, R.id.weekDay7)
            .map { findViewById(it) }
        days.forEachIndexed { index, day -> day.setOnClickListener { currentMillis = dayStart(weekStart(currentMillis), index) } }
        findViewById<View>(R.id.previousWeekButton).setOnClickListener { currentMillis = dayStart(currentMillis, -7) }
        findViewById<View>(R.id.nextWeekButton).setOnClickListener { showNextWeek() }
        render()
    }

    /** Sets the listener and tells it the current week and day at once. */
    fun setDateChangeListener(listener: OnDateChangeListener) {
        this.listener = listener
        notifyWeek()
    }

    fun showNextWeek() {
        currentMillis = dayStart(currentMillis, 7)
    }

    fun clearImportantWorks() {
        importantWorks.clear()
        render()
    }

    fun setImportantWorks(dayOfWeek: Int, hasImportantWork: Boolean?) {
        if (hasImportantWork == true) importantWorks.add(dayOfWeek) else importantWorks.remove(dayOfWeek)
        render()
    }

    private fun notifyWeek() {
        val from = weekStart(currentMillis)
        listener?.onWeekChanged(from, dayStart(from, 7), currentMillis)
    }

    private fun render() {
        val monday = weekStart(currentMillis)
        val dayFormat = SimpleDateFormat("EE\nd", Locale.getDefault())
        days.forEachIndexed { index, view ->
            val day = dayStart(monday, index)
            val calendar = Calendar.getInstance().apply { timeInMillis = day }
            view.text = dayFormat.format(calendar.time)
            view.isSelected = day == currentMillis
            view.setBackgroundResource(if (day == currentMillis) R.drawable.weekly_selected_day else 0)
            val marker = if (calendar[Calendar.DAY_OF_WEEK] in importantWorks) R.drawable.weekly_important_work_marker else 0
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, marker)
        }
        val monthFormat = SimpleDateFormat("d MMMM", Locale.getDefault())
        title.text = context.getString(
            R.string.weekly_view_title, monthFormat.format(monday), monthFormat.format(dayStart(monday, 6))
        )
    }

    private companion object {
        /** The start of the day that lies the given number of days from the day of millis. */
        fun dayStart(millis: Long, days: Int): Long = Calendar.getInstance().run {
            timeInMillis = millis
            clearTime(this)
            add(Calendar.DAY_OF_MONTH, days)
            timeInMillis
        }

        /** The start of the Monday of the week of millis. */
        fun weekStart(millis: Long): Long = Calendar.getInstance().run {
            timeInMillis = dayStart(millis, 0)
            val sinceMonday = (get(Calendar.DAY_OF_WEEK) + 5) % 7
            add(Calendar.DAY_OF_MONTH, -sinceMonday)
            timeInMillis
        }
    }
}
