/*
 * Binds a title and an action button whose label comes from the item. The button click forwards
 * the item to the feed listener and logs the tap. The card itself gets no click handler.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.View
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.FeedTitleWithAction
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class FeedTitleWithActionHolder(val view: View, private val feedItemClickListener: FeedItemClickListener)
    : FeedItemHolder<FeedTitleWithAction>(view) {

    override fun applyData(data: FeedTitleWithAction?, paid: Boolean) {
        view.findViewById<TextView>(R.id.feedTitleWithAction).text = data?.title
        view.findViewById<MaterialButton>(R.id.action).text = data?.actionTitle
        // The listener is re-set on each bind so that it captures the current item, which may be
        // null.
        view.findViewById<MaterialButton>(R.id.action).setOnClickListener {
            feedItemClickListener.feedItemClick(data)
            Log.logViewAction(this.javaClass, it)
        }
    }
}
