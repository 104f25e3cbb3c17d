/*
 * Binds the load-more-week row of the daybook list by wiring its button so that a tap reports the
 * bound item and the row's root view to the shared click listener.
 */
package ru.jaltatec.app.ui.main.sections.daybook.view.adapter.viewHolder

import ru.jaltatec.app.databinding.ItemDaybookLoadMoreWeekBinding
import ru.jaltatec.app.ui.main.sections.daybook.data.DayBookLoadMoreWeekItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class DayBookWeekLoadMoreWeekItemHolder(val viewBinding: ItemDaybookLoadMoreWeekBinding, val clickListener: FeedItemClickListener) :
    FeedItemHolder<DayBookLoadMoreWeekItem>(viewBinding.root) {

    override fun applyData(data: DayBookLoadMoreWeekItem?, paid: Boolean) {
        viewBinding.apply {
            // The listener is set again on every bind and replaces the previous one, so a recycled
            // holder reports its current item; data may be null and is passed on unchanged.
            loadMoreWeekButton.setOnClickListener {
                clickListener.feedItemClick(data, root)
            }
        }
    }
}
