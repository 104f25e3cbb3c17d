package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The head of a day's marks; date in seconds. */
class DateItem(val date: Long, private val id: Long) : FeedItem() {
    override fun getItemId(): Long = id

    override fun getViewType(): ViewType = ViewType.DATE
}
