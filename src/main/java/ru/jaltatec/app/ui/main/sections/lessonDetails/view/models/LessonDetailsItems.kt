package ru.jaltatec.app.ui.main.sections.lessonDetails.view.models

import ru.jaltatec.app.core.networking.models.Attachment
import ru.jaltatec.app.core.networking.models.HomeWork
import ru.jaltatec.app.core.networking.models.Hours
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The lesson's date and time, subject, theme, number and place, and the teacher's note. */
data class LessonDetailsHeaderItem(
    val description: String?,
    val startTime: Long?,
    val endTime: Long?,
    val hours: Hours?,
    val subject: Subject?,
    val theme: String?,
    val place: String?,
    val number: Int?,
    val cancelled: Boolean?,
) : FeedItem() {
    override fun getItemId(): Long = 1L

    override fun getViewType(): ViewType = ViewType.LESSON_DETAILS_HEADER
}

/** The homework, and whether its done tick is being sent. */
data class LessonDetailsHomeworkItem(val homework: HomeWork?, var homeworkCompleteTaskInProgress: Boolean?) : FeedItem() {
    override fun getItemId(): Long = homework?.id ?: 2L

    override fun getViewType(): ViewType = ViewType.LESSON_DETAILS_HOMEWORK
}

/** A file the pupil attached to the homework (it can be deleted). */
data class LessonDetailsAttachmentItem(val attachment: Attachment?) : FeedItem() {
    override fun getItemId(): Long = attachment.hashCode().toLong()

    override fun getViewType(): ViewType = ViewType.LESSON_DETAILS_ATTACHMENT
}

/** A file the teacher gave with the homework. */
data class LessonDetailsFileItem(val attachment: Attachment?) : FeedItem() {
    override fun getItemId(): Long = attachment.hashCode().toLong()

    override fun getViewType(): ViewType = ViewType.LESSON_DETAILS_FILE
}

/** The button that attaches a file to the homework. */
class LessonDetailsAddAttachmentItem : FeedItem() {
    override fun getItemId(): Long = 3L

    override fun getViewType(): ViewType = ViewType.LESSON_DETAILS_ADD_ATTACHMENT
}

/** What the subscription adds to the lesson (for unpaid users). */
class LessonDetailsProItem : FeedItem() {
    override fun getItemId(): Long = 4L

    override fun getViewType(): ViewType = ViewType.LESSON_DETAILS_PRO
}
