/*
 * Feed entry carrying marks, lesson date, id and number, subject, work type name and a messenger
 * entry point, shown through the FEED_IMPORTANT_WORK view type.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class ImportantWork(
    val averageMarks: AverageMark? = null,
    val formativeMarks: FormativeMarks? = null,
    val date: Long? = null,
    val lessonId: Long? = null,
    val lessonNumber: Int? = null,
    val subject: Subject? = null,
    val workTypeName: String? = null,
    val messengerEntryPoint: MessengerEntryPoint? = null
) : FeedItem() {
    override fun getSerializableName(): String {
        return "ImportantWork"
    }

    override fun getItemId(): Long {
        // The data-class hashCode covers all eight constructor properties, so equal items share an
        // id and any changed field yields a new one.
        return hashCode().toLong()
    }

    override fun getViewType(): ViewType {
        return ViewType.FEED_IMPORTANT_WORK
    }

    fun hasFormativeMarks(): Boolean {
        return formativeMarks != null
    }
}
