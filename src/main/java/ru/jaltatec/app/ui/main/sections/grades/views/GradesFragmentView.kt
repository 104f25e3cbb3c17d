package ru.jaltatec.app.ui.main.sections.grades.views

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/**
 * Callbacks the grades presenter makes on its host.
 */
interface GradesFragmentView {

    /**
     * Removes the pay panel if shown.
     */
    fun hidePayContainer()

    /** An item shown by a page was seen. */
    fun contentWasViewed(feedItem: FeedItem)

}
