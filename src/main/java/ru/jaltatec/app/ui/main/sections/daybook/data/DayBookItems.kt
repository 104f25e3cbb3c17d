package ru.jaltatec.app.ui.main.sections.daybook.data

import ru.jaltatec.app.core.networking.models.AskTeacher
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The last row of an unpaid user's day: what the subscription adds; a tap opens the payment screen. */
class DayBookDescriptionItem : FeedItem() {
    override fun getItemId(): Long = -1L

    override fun getViewType(): ViewType = ViewType.DAY_BOOK_DESCRIPTION
}

/** The row that pages to the next week. */
class DayBookLoadMoreWeekItem : FeedItem() {
    override fun getItemId(): Long = -2L

    override fun getViewType(): ViewType = ViewType.DAY_BOOK_LOAD_MORE_WEEK
}

/** The row that asks the teacher about the day's homework (in the messenger). */
data class DaybookAskTeacherItem(val askTeacher: AskTeacher?) : FeedItem() {
    override fun getItemId(): Long = -3L

    override fun getViewType(): ViewType = ViewType.DAY_BOOK_ASK_TEACHER
}
