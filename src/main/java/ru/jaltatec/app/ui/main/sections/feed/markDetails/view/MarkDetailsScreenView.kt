package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The mark details screen: its list of items. */
interface MarkDetailsScreenView {
    fun showItems(items: List<FeedItem>, paid: Boolean)

    fun showError(throwable: Throwable)

    fun displayProgress(show: Boolean)
}
