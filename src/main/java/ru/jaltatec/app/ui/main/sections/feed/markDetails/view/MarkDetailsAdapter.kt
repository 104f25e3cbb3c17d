/*
 * Shows the mark details list. setItems replaces the whole list and the paid flag together, and
 * each bind passes the item and that flag to the holder's applyData. A row's view type is the
 * ordinal of its item's FeedItem.ViewType. onCreateViewHolder turns that ordinal back into the
 * enum to pick a holder, inflate its layout and give it the fragment as click listener. Only the
 * ten types handled there can be shown, and any other type makes creation throw.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.databinding.ItemMarkDetailsAllMarksBinding
import ru.jaltatec.app.databinding.ItemMarkDetailsBanner1Binding
import ru.jaltatec.app.databinding.ItemMarkDetailsBanner2Binding
import ru.jaltatec.app.databinding.ItemMarkDetailsBanner3Binding
import ru.jaltatec.app.databinding.ItemMarkDetailsBanner4Binding
import ru.jaltatec.app.databinding.ItemMarkDetailsBanner5Binding
import ru.jaltatec.app.databinding.ItemMarkDetailsDoubleMarkBinding
import ru.jaltatec.app.databinding.ItemMarkDetailsHeaderBinding
import ru.jaltatec.app.databinding.ItemMarkDetailsSingleMarkBinding
import ru.jaltatec.app.databinding.ItemMarkDetailsSubjectSummaryBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem.ViewType
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/** The items of the mark details screen, each shown by its MarkDetails* holder; the listener is the screen. */
class MarkDetailsAdapter(private val listener: MarkDetailsFragment) : RecyclerView.Adapter<FeedItemHolder<FeedItem>>() {
    /**
     * Only setItems can replace the list.
     */
    var items: List<FeedItem> = emptyList()
        private set
    /**
     * One flag for all rows, false until the first setItems.
     */
    private var paid = false

    fun setItems(items: List<FeedItem>, paid: Boolean) {
        this.items = items
        this.paid = paid
        // The list is swapped whole with no diff, so every row is rebound. This comes after both
        // assignments, so the binds see the new paid flag too.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The ordinal is mapped back through the same enum in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = items[position].getViewType().ordinal

    /**
     * The cast is needed because each holder is typed to its own item class. Each holder is chosen
     * from the view type of the item it will bind, so applyData gets the class whose getViewType
     * produced that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedItemHolder<FeedItem> {
        val inflater = LayoutInflater.from(parent.context)
        // An ordinal outside the enum throws from the array lookup. A valid type with no holder
        // here throws IllegalArgumentException.
        return when (ViewType.values()[viewType]) {
            // Each binding inflates against the parent for layout parameters without attaching,
            // because RecyclerView adds the row itself.
            ViewType.MARK_DETAILS_HEADER -> MarkDetailsHeaderViewHolder(ItemMarkDetailsHeaderBinding.inflate(inflater, parent, false), listener)
            ViewType.MARK_DETAILS_SINGLE_MARK ->
                MarkDetailsSingleMarkViewHolder(ItemMarkDetailsSingleMarkBinding.inflate(inflater, parent, false), listener)
            ViewType.MARK_DETAILS_DOUBLE_MARK ->
                MarkDetailsDoubleMarkViewHolder(ItemMarkDetailsDoubleMarkBinding.inflate(inflater, parent, false), listener)
            ViewType.MARK_DETAILS_SUBJECT_SUMMARY ->
                MarkDetailsSubjectSummaryHolder(ItemMarkDetailsSubjectSummaryBinding.inflate(inflater, parent, false), listener)
            ViewType.MARK_DETAILS_ALL_MARKS -> MarkDetailsAllMarksViewHolder(ItemMarkDetailsAllMarksBinding.inflate(inflater, parent, false), listener)
            ViewType.MARK_DETAILS_BANNER_1 -> MarkDetailsBanner1ViewHolder(ItemMarkDetailsBanner1Binding.inflate(inflater, parent, false), listener)
            ViewType.MARK_DETAILS_BANNER_2 -> MarkDetailsBanner2ViewHolder(ItemMarkDetailsBanner2Binding.inflate(inflater, parent, false), listener)
            ViewType.MARK_DETAILS_BANNER_3 -> MarkDetailsBanner3ViewHolder(ItemMarkDetailsBanner3Binding.inflate(inflater, parent, false), listener)
            ViewType.MARK_DETAILS_BANNER_4 -> MarkDetailsBanner4ViewHolder(ItemMarkDetailsBanner4Binding.inflate(inflater, parent, false), listener)
            ViewType.MARK_DETAILS_BANNER_5 -> MarkDetailsBanner5ViewHolder(ItemMarkDetailsBanner5Binding.inflate(inflater, parent, false), listener)
            else -> throw IllegalArgumentException("No mark details holder for $viewType")
        } as FeedItemHolder<FeedItem>
    }

    /**
     * Each bind passes the current paid flag as well as the item.
     */
    override fun onBindViewHolder(holder: FeedItemHolder<FeedItem>, position: Int) = holder.applyData(items[position], paid)
}
