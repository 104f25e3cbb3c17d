/*
 * Binds the feed's recent marks row by handing its list of marks to an inner adapter on the
 * holder's own RecyclerView. The inner adapter makes a push-offer card for each big wrapper and a
 * plain card for any other wrapper, and gives both kinds the holder's click listener. Each
 * applyData call replaces the whole inner list and redraws it.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.databinding.ItemFeedRecentMarkBinding
import ru.jaltatec.app.databinding.ItemFeedRecentMarkSellingPushBinding
import ru.jaltatec.app.databinding.ItemFeedRecentMarksSectionBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkBigWrapper
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkSmallWrapper
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkWrapper
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarksWrapper

/** The row of recent marks: a small card per mark, a big one with the push offer. */
class RecentMarksWrapperHolder(
    val viewBinding: ItemFeedRecentMarksSectionBinding,
    private val clickListener: ClickListener,
) : FeedItemHolder<FeedRecentMarksWrapper>(viewBinding.root) {

    /**
     * Adds the push offer's tap to the item clicks; both kinds of card holder receive this
     * listener.
     */
    interface ClickListener : FeedItemClickListener {
        fun onSellingPushClick(view: View)
    }

    /**
     * Made once per holder and kept across binds; only its marks list changes.
     */
    private val adapter = Adapter()

    init {
        viewBinding.recentMarksRecyclerView.adapter = adapter
    }

    override fun applyData(data: FeedRecentMarksWrapper?, paid: Boolean) {
        // A null row or a null list leaves the inner list empty.
        adapter.marks = data?.recentMarks.orEmpty()
        adapter.notifyDataSetChanged()
    }

    private inner class Adapter : RecyclerView.Adapter<IRecentMarkHolder<FeedRecentMarkWrapper>>() {
        var marks: List<FeedRecentMarkWrapper> = emptyList()

        override fun getItemCount() = marks.size

        /**
         * Type 1 is a FeedRecentMarkBigWrapper and 0 is any other wrapper; onCreateViewHolder
         * relies on these two values.
         */
        override fun getItemViewType(position: Int) = if (marks[position] is FeedRecentMarkBigWrapper) 1 else 0

        /**
         * The cast widens both holders to the base wrapper type; because the view type follows the
         * wrapper's class, a push-offer holder is bound only to big wrappers.
         */
        @Suppress("UNCHECKED_CAST")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IRecentMarkHolder<FeedRecentMarkWrapper> {
            val inflater = LayoutInflater.from(parent.context)
            return (if (viewType == 1) {
                RecentMarkSellingPushViewHolder(ItemFeedRecentMarkSellingPushBinding.inflate(inflater, parent, false), clickListener)
            } else {
                RecentMarkViewHolder(ItemFeedRecentMarkBinding.inflate(inflater, parent, false), clickListener)
            }) as IRecentMarkHolder<FeedRecentMarkWrapper>
        }

        override fun onBindViewHolder(holder: IRecentMarkHolder<FeedRecentMarkWrapper>, position: Int) {
            holder.bindTo(marks[position])
        }
    }
}
