package ru.jaltatec.app.core.networking.wrappers

import ru.jaltatec.app.core.networking.responses.FeedElement
import ru.jaltatec.app.core.networking.responses.Lesson
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A teacher's comment on a lesson: both the feed element and the item it shows. */
data class FeedTeacherLessonComment(val content: Lesson? = null, val timeStamp: Long? = null) : FeedItem(), FeedElement {
    override fun getItemId(): Long = content?.id ?: 0L

    override fun getViewType() = ViewType.FEED_TEACHER_COMMENT

    override fun getType() = FeedElement.Type.TeacherComment

    override fun getFeedPosition(): Long = timeStamp ?: 0
}
