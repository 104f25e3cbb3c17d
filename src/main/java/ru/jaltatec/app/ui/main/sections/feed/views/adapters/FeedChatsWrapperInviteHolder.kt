/*
 * Holds an invite row of the feed; applyData has an empty body, so the row shows only what its
 * layout inflates with and no click handler is set.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.View

import ru.jaltatec.app.ui.main.sections.feed.data.FeedChatsWrapperInvite
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class FeedChatsWrapperInviteHolder(val view: View,
                                   val feedItemClickListener: FeedItemClickListener
) : FeedItemHolder<FeedChatsWrapperInvite>(view) {
    override fun applyData(data: FeedChatsWrapperInvite?, paid: Boolean) {
    }
}
