/*
 * Binds the feed's pro-version promotion row. Clicks on the whole row and on its know-more button
 * take the same path: the feed listener gets the row data, and then the click is logged.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.View

import com.google.android.material.button.MaterialButton

import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.feed.data.FeedProVersion
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class FeedProVersionHolder(itemView: View,
                           private val feedItemClickListener: FeedItemClickListener
) : FeedItemHolder<FeedProVersion>(itemView) {
    override fun applyData(data: FeedProVersion?, paid: Boolean) {
        // itemView, not the button, goes to the listener, so it sees the same view for both
        // clicks; only the log gets the button itself.
        itemView.findViewById<MaterialButton>(R.id.knowMoreButton).setOnClickListener { view ->
            feedItemClickListener.feedItemClick(data, itemView)
            Log.logViewAction(javaClass, view)
        }

        itemView.setOnClickListener { view ->
            feedItemClickListener.feedItemClick(data, itemView)
            Log.logViewAction(javaClass, view)
        }
    }
}
