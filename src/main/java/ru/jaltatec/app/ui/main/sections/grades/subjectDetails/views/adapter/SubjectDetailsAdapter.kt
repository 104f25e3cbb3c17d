/*
 * Binds a list of FeedItems that it reads but does not own, using each item's ViewType ordinal as
 * its view type. The average marks head gets its own holder, wired to the chart click listener.
 * Every other type comes from FeedViewHolderFactory with the mark click listener.
 */
package ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.core.FeedViewHolderFactory
import ru.jaltatec.app.databinding.ItemSubjectProgressAverageMarkBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/** The subject details list: the head with the charts, then the marks as the subject progress shows them. */
class SubjectDetailsAdapter(
    private val items: List<FeedItem>,
    private val paid: Boolean,
    private val markClickListener: FeedItemClickListener,
    private val clickListener: ClickListener,
) : RecyclerView.Adapter<FeedItemHolder<FeedItem>>() {

    interface ClickListener {
        fun showChartClick(view: View)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedItemHolder<FeedItem> {
        // The ordinal that getItemViewType returned is mapped back to the enum here.
        val type = FeedItem.ViewType.values()[viewType]
        if (type == FeedItem.ViewType.SUBJECT_AVERAGE_MARKS) {
            val binding = ItemSubjectProgressAverageMarkBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return SubjectDetailsAverageMarkHolder(binding, clickListener) as FeedItemHolder<FeedItem>
        }
        // The cast treats whatever the factory returns as a FeedItemHolder for the types this list
        // holds.
        return FeedViewHolderFactory.getViewHolder(parent.context, type, parent, markClickListener) as FeedItemHolder<FeedItem>
    }

    override fun onBindViewHolder(holder: FeedItemHolder<FeedItem>, position: Int) {
        // Items are read live, so whoever changes the list must notify the adapter.
        holder.applyData(items[position], paid)
    }

    override fun getItemViewType(position: Int): Int = items[position].getViewType().ordinal

    override fun getItemCount(): Int = items.size
}
