package ru.jaltatec.app.ui.main.sections.communication.view

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

abstract class NestedCommunicationFragment : CoreFragment(R.layout.fragment_rating_details) {
    /**
     * Viewed feed items are ignored on every communication page.
     */
    override fun contentWasViewed(feedItem: FeedItem) {}
}
