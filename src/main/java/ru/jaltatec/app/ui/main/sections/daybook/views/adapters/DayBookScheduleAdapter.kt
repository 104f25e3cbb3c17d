/*
 * Shows a day's rows from a shared FeedItem list, picking each row's holder by its item's view
 * type and passing the paid flag to every bind. The view type is the enum's ordinal, which
 * onCreateViewHolder turns back into the enum, so both rely on the same enum order. Every click
 * goes to the one listener given at construction.
 */
package ru.jaltatec.app.ui.main.sections.daybook.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.core.BannerHolder
import ru.jaltatec.app.databinding.ItemBannerAdsBinding
import ru.jaltatec.app.databinding.ItemDaybookAskTeacherBinding
import ru.jaltatec.app.databinding.ItemDaybookDescriptionBinding
import ru.jaltatec.app.databinding.ItemDaybookLoadMoreWeekBinding
import ru.jaltatec.app.databinding.ItemDaybookScheduleBinding
import ru.jaltatec.app.ui.main.sections.daybook.data.DayBookDescriptionItem
import ru.jaltatec.app.ui.main.sections.daybook.view.adapter.viewHolder.DayBookWeekLoadMoreWeekItemHolder
import ru.jaltatec.app.ui.main.sections.daybook.view.adapter.viewHolder.DaybookAskTeacherViewHolder
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/** The rows of a day: its lessons, and for unpaid users the ad banners and the subscription's description. */
class DayBookScheduleAdapter(
    private val items: ArrayList<FeedItem>,
    private val listener: DayBookScheduleItemHolder.ScheduleItemClickListener,
    private var paid: Boolean,
) : RecyclerView.Adapter<FeedItemHolder<*>>() {

    /**
     * No notify is sent here, so only later binds and newly made banners see the new value. Rows
     * already on screen keep the old value until they are rebound.
     */
    fun setPaid(paid: Boolean) {
        this.paid = paid
    }

    override fun getItemCount(): Int = items.size

    /**
     * For example, a DayBookDescriptionItem returns the ordinal of DAY_BOOK_DESCRIPTION, which
     * onCreateViewHolder maps back to a DescriptionHolder.
     */
    override fun getItemViewType(position: Int): Int = items[position].getViewType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedItemHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        // Any type not listed here, lesson rows included, gets the schedule row holder.
        return when (FeedItem.ViewType.values()[viewType]) {
            // A banner holder gets the paid flag when it is created as well as at each bind.
            FeedItem.ViewType.BANNER_ADS -> BannerHolder(ItemBannerAdsBinding.inflate(inflater, parent, false), paid)
            FeedItem.ViewType.DAY_BOOK_DESCRIPTION -> DescriptionHolder(ItemDaybookDescriptionBinding.inflate(inflater, parent, false))
            FeedItem.ViewType.DAY_BOOK_LOAD_MORE_WEEK ->
                DayBookWeekLoadMoreWeekItemHolder(ItemDaybookLoadMoreWeekBinding.inflate(inflater, parent, false), listener)
            FeedItem.ViewType.DAY_BOOK_ASK_TEACHER ->
                DaybookAskTeacherViewHolder(ItemDaybookAskTeacherBinding.inflate(inflater, parent, false), listener)
            else -> DayBookScheduleItemHolder(ItemDaybookScheduleBinding.inflate(inflater, parent, false), listener)
        }
    }

    /**
     * The cast relies on each holder having been made for its item's view type, which the shared
     * ordinal ensures.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: FeedItemHolder<*>, position: Int) {
        (holder as FeedItemHolder<FeedItem>).applyData(items[position], paid)
    }

    /** The subscription's description; a tap on it goes to the payment screen. */
    private inner class DescriptionHolder(val binding: ItemDaybookDescriptionBinding) :
        FeedItemHolder<DayBookDescriptionItem>(binding.root) {
        /**
         * data may be null; the click passes it on as it is.
         */
        override fun applyData(data: DayBookDescriptionItem?, paid: Boolean) {
            binding.knowMoreButton.setOnClickListener { listener.feedItemClick(data, it) }
        }
    }
}
