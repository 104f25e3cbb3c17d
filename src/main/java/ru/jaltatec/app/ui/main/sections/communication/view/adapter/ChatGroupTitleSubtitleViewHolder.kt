/*
 * Binds a ChatGroupTitleSubtitle item to a feed row by copying its title and subtitle into two
 * TextViews.
 */
package ru.jaltatec.app.ui.main.sections.communication.view.adapter

import android.view.View
import android.widget.TextView

import ru.jaltatec.app.R
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class ChatGroupTitleSubtitleViewHolder(val view: View) :
    FeedItemHolder<ChatGroupTitleSubtitle>(view) {
    /**
     * The paid flag is not used; a null item clears both texts.
     */
    override fun applyData(data: ChatGroupTitleSubtitle?, paid: Boolean) {
        view.findViewById<TextView>(R.id.title).apply {
            text = data?.title
        }
        view.findViewById<TextView>(R.id.subTitle).apply {
            text = data?.subTitle
        }
    }
}
