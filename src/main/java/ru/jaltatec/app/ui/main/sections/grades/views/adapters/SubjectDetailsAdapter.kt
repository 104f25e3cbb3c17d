/*
 * Adapts a fixed list of FeedItems to a RecyclerView. Each item's view type is passed as the
 * ordinal of its FeedItem.ViewType, and onCreateViewHolder turns it back into the enum to ask
 * FeedViewHolderFactory for a holder. On bind, each holder gets its item and the adapter-wide
 * isPaid flag.
 */
package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.core.FeedViewHolderFactory
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class SubjectDetailsAdapter(private val feedItems: List<FeedItem>,
                            private val isPaid: Boolean,
                            private val markClickListener: FeedItemClickListener) : RecyclerView.Adapter<FeedItemHolder<FeedItem>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedItemHolder<FeedItem> {
        // values()[viewType] reverses the ordinal returned by getItemViewType, so both methods
        // rely on the same enum order.
        return FeedViewHolderFactory.getViewHolder(parent.context, FeedItem.ViewType.values()[viewType], parent, markClickListener) as FeedItemHolder<FeedItem>
    }

    override fun onBindViewHolder(holder: FeedItemHolder<FeedItem>, position: Int) {
        holder.applyData(feedItems[position], isPaid)
    }

    override fun getItemViewType(position: Int): Int {
        return feedItems[position].getViewType().ordinal
    }

    override fun getItemCount() = feedItems.size
}
