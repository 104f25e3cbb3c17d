/*
 * Shows a list of FeedItems, each in the holder that FeedViewHolderFactory makes for its view
 * type, and binds each one with the paid flag. The view type is the ordinal of the item's
 * ViewType, which onCreateViewHolder turns back into the enum. Lists arrive through submitList,
 * and DIFF pairs items by class and id so that rows update in place.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.core.FeedViewHolderFactory
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/** A list of FeedItems, each shown by the holder its view type names (FeedViewHolderFactory). */
class FeedAdapter(var paid: Boolean, private val listener: FeedItemClickListener) :
    ListAdapter<FeedItem, RecyclerView.ViewHolder>(DIFF) {

    /**
     * Lets callers hand over the first list when they build the adapter.
     */
    constructor(items: List<FeedItem>, paid: Boolean, listener: FeedItemClickListener) : this(paid, listener) {
        submitList(items)
    }

    override fun getItemViewType(position: Int): Int = getItem(position).getViewType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FeedViewHolderFactory.getViewHolder(parent.context, FeedItem.ViewType.values()[viewType], parent, listener)

    /**
     * paid is read at each bind, so a change to it shows only on rows bound afterwards.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        @Suppress("UNCHECKED_CAST")
        (holder as FeedItemHolder<FeedItem>).applyData(getItem(position), paid)
    }

    /**
     * Payloads go to the holder's payload-aware applyData, which by default ignores them and binds
     * in full.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        @Suppress("UNCHECKED_CAST")
        (holder as FeedItemHolder<FeedItem>).applyData(getItem(position), paid, payloads)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<FeedItem>() {
            // Two items pair up only if they share both class and id, so items of different types
            // with equal ids never count as the same row.
            override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem) =
                oldItem.javaClass == newItem.javaClass && oldItem.getItemId() == newItem.getItemId()

            @Suppress("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem) = oldItem == newItem
        }
    }
}
