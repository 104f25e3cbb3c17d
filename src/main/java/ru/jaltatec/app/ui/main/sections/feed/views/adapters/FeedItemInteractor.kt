package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener

/** Item clicks plus which inner items were seen (positions are 1-based). */
interface FeedItemInteractor : FeedItemClickListener {
    fun onItemVisible(holder: RecyclerView.ViewHolder, globalPosition: Int, position: Int, itemCount: Int?)
}
