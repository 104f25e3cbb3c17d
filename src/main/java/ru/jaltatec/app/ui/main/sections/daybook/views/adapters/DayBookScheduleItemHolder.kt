/*
 * Binds one lesson to a daybook schedule row and sends the row's taps back through
 * ScheduleItemClickListener. A tap on the homework tick goes to lessonCompleteClick together with
 * this holder, so the listener can call showCompleteProgress on the same row while its request
 * runs. A tap anywhere else on the row goes to feedItemClick. Each bind sets every view, colour
 * and flag again, so a recycled row carries nothing over from the lesson it showed before.
 */
package ru.jaltatec.app.ui.main.sections.daybook.views.adapters

import android.graphics.Paint
import androidx.core.content.ContextCompat
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.Lesson
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.databinding.ItemDaybookScheduleBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/** A lesson of the day: number, time, subject, place and homework, with the homework's done tick. */
class DayBookScheduleItemHolder(
    private val binding: ItemDaybookScheduleBinding,
    private val listener: ScheduleItemClickListener,
) : FeedItemHolder<Lesson>(binding.root) {

    /**
     * Extends FeedItemClickListener, so one object handles both the tick and the row tap.
     */
    interface ScheduleItemClickListener : FeedItemClickListener {
        fun lessonCompleteClick(lesson: Lesson, holder: DayBookScheduleItemHolder)
    }

    /**
     * A null lesson returns at once and leaves the views as the last bind set them.
     */
    override fun applyData(data: Lesson?, paid: Boolean) {
        val lesson = data ?: return
        val context = itemView.context
        with(binding) {
            lessonNumberTextView.text = lesson.number?.toString() ?: ""
            // The time comes from lesson.hours when that is present and non-empty. Otherwise it
            // comes from the start and end timestamps formatted as HH:mm when the lesson has a
            // time. Otherwise the time is empty.
            lessonTimeTextView.text = when {
                lesson.hours?.isEmpty() == false -> context.getString(
                    R.string.from_time_to_time, lesson.hours?.startTimeString ?: "", lesson.hours?.endTimeString ?: ""
                )
                lesson.hasTime() -> context.getString(
                    R.string.from_time_to_time,
                    DateFormat.dateFromTimestamp(lesson.startTime, "HH:mm"), DateFormat.dateFromTimestamp(lesson.endTime, "HH:mm")
                )
                else -> ""
            }
            subjectTextView.text = lesson.subject?.name
            // A canceled lesson shows the canceled text in place of the room. The colour is set on
            // every bind, so a recycled row does not keep red text.
            placeTextView.text = if (lesson.isCanceled == true) context.getString(R.string.canceled) else lesson.place ?: ""
            placeTextView.setTextColor(
                ContextCompat.getColor(context, if (lesson.isCanceled == true) R.color.dk_default_red else R.color.dk_text_colour)
            )
            homeworkTextView.text = lesson.getHomeWorkText(context)
            val completed = lesson.homework?.isCompleted == true
            // The strike flag is OR-ed in or masked out, so the other paint flags survive.
            // Clearing it matters on recycled rows.
            homeworkTextView.paintFlags = if (completed) homeworkTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            else homeworkTextView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            // The tick is shown only when the lesson has homework.
            scheduleCompleteButton.setVisibility(lesson.homeWorkExists())
            scheduleCompleteButton.setImageResource(
                if (completed) R.drawable.selected_homework_image else R.drawable.unselected_homework_image
            )
            // The listeners are set again on each bind, so they capture this lesson rather than a
            // previous one.
            scheduleCompleteButton.setOnClickListener { listener.lessonCompleteClick(lesson, this@DayBookScheduleItemHolder) }
            root.setOnClickListener { listener.feedItemClick(lesson, it) }
        }
    }

    /** The row's progress while its homework tick is being sent; the tick can't be pressed meanwhile. */
    fun showCompleteProgress(show: Boolean) {
        binding.completeProgress.setVisibility(show)
        // The tick stays disabled while the progress shows, so a second request can't start.
        binding.scheduleCompleteButton.isEnabled = !show
    }
}
