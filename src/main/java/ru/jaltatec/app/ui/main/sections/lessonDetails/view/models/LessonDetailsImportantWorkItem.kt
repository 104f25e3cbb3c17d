/*
 * Immutable list model for one important-work entry on the lesson details screen, carrying the
 * work, its subject, formative and average marks and a content-restriction flag into the shared
 * feed list.
 */
package ru.jaltatec.app.ui.main.sections.lessonDetails.view.models

import ru.jaltatec.app.core.networking.models.LessonImportantWork
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.core.networking.responses.AverageMark
import ru.jaltatec.app.core.networking.responses.FormativeMarks
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class LessonDetailsImportantWorkItem(
        val importantWork: LessonImportantWork,
        val subject: Subject?,
        val formativeMarks: FormativeMarks?,
        val averageMarks: AverageMark?,
        val contentRestricted: Boolean
) : FeedItem() {

    /**
     * The id comes from the data-class hash over all five properties, so changing any property
     * gives a different id.
     */
    override fun getItemId(): Long =
        hashCode().toLong()

    override fun getViewType(): ViewType = ViewType.LESSON_DETAILS_IMPORTANT_WORK

    /**
     * True whenever a formative-marks object is present, even if that object holds no marks.
     */
    fun hasFormativeMark(): Boolean {
        return formativeMarks != null
    }
}
