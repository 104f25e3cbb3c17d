/*
 * Fills the lesson details header from one header item. applyData fans the item out to separate
 * binders for description, date and time, title with knowledge-area icon, lesson number and place
 * or cancellation, and subject name. Each binder writes only its own views, so their order does
 * not matter; a null item leaves every view untouched.
 */
package ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders

import androidx.core.content.ContextCompat

import java.util.Locale

import ru.jaltatec.app.R
import ru.jaltatec.app.core.context
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.networking.models.Hours
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.KnowledgeAreaImageFactory
import ru.jaltatec.app.databinding.ItemLessonDetailsHeaderBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsHeaderItem

class LessonDetailsHeaderViewHolder(val viewBinding: ItemLessonDetailsHeaderBinding):
    FeedItemHolder<LessonDetailsHeaderItem>(viewBinding.root) {

    override fun applyData(data: LessonDetailsHeaderItem?, paid: Boolean) {
        data ?: return
        bindDescription(data.description)
        bindLessonDate(data.startTime, data.endTime, data.hours)
        bindTitle(data.subject, data.theme)
        bindLessonNumberAndPlace(data.place, data.number, data.cancelled)
        bindSubject(data.subject)
    }

    private fun bindDescription(description: String?){
        // The view is hidden for null or empty text, and the text is still reset so no earlier
        // value lingers.
        viewBinding.lessonDescription.setVisibility(!description.isNullOrEmpty())
        viewBinding.lessonDescription.text = description ?: ""
    }

    /**
     * Times come from the timestamps as "HH:mm" unless hours is present and not empty, in which
     * case its own start and end strings win.
     */
    private fun bindLessonDate(startTime: Long?, endTime: Long?, hours: Hours?) {
        var startLesson: String? = DateFormat.dateFromTimestamp(startTime, "HH:mm")
        var endLesson: String? = DateFormat.dateFromTimestamp(endTime, "HH:mm")
        if (hours != null && !hours.isEmpty()) {
            startLesson = hours.startTimeString
            endLesson = hours.endTimeString
        }
        // The date heading is still formatted when startTime is null, using 0 in its place.
        val date = DateFormat.dateFromTimestamp(startTime ?: 0, "dd MMMM, EEEE")
        var time = ""
        // A time range is added only when hours is usable or both timestamps exist; otherwise time
        // stays empty and the text ends in the date followed by a space.
        if ((hours != null && !hours.isEmpty()) || (startTime != null && endTime != null)) {
            // After trimming, a trailing "-" in the formatted range is dropped.
            time = viewBinding.context.getString(R.string.from_time_to_time, startLesson, endLesson).trim().removeSuffix("-")
        }
        viewBinding.dateTextView.text = "$date $time"
    }

    private fun bindTitle(subject: Subject?, theme: String?) {
        viewBinding.knowledgeAreaImageView.setImageResource(KnowledgeAreaImageFactory.getKnowledgeAreaRes(subject))
        viewBinding.lessonTitleTextView.text = theme
    }

    private fun bindLessonNumberAndPlace(place: String?, number: Int?, cancelled: Boolean?) {
        val colorText = ContextCompat.getColor(viewBinding.context, R.color.dk_text_colour)
        val cancelledRed = ContextCompat.getColor(viewBinding.context, R.color.dk_default_red)

        // A null cancelled flag is treated as not cancelled, giving normal text colour.
        viewBinding.numberAndPlaceTextView.setTextColor(if (cancelled == true) cancelledRed else colorText)
        // A cancelled lesson shows the cancelled label in place of the place; otherwise the place
        // is lowercased in the default locale, a null place becomes "", and a trailing comma left
        // after trimming is removed.
        viewBinding.numberAndPlaceTextView.text =
            if (cancelled == true) viewBinding.context.getString(R.string.lesson_details_lesson_number, number, viewBinding.context.getString(R.string.canceled))
            else viewBinding.context.getString(R.string.lesson_details_lesson_number, number, place?.lowercase(Locale.getDefault()) ?: "").trim().removeSuffix(",")
    }

    private fun bindSubject(subject: Subject?) {
        viewBinding.lessonSubjectTextView.text = subject?.name
    }
}
