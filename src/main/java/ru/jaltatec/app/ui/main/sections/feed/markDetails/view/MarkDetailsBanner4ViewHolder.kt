/*
 * Binds the fourth banner type by wiring only a tap on the whole item to the shared
 * FeedItemClickListener. The listener receives the item captured at bind time, the tapped view and
 * the adapter position read at tap time.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import ru.jaltatec.app.databinding.ItemMarkDetailsBanner4Binding
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsBannerItem4
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class MarkDetailsBanner4ViewHolder(
    val viewBinding: ItemMarkDetailsBanner4Binding,
    val feedItemClickListener: FeedItemClickListener
) : FeedItemHolder<MarkDetailsBannerItem4>(viewBinding.root) {

    override fun applyData(data: MarkDetailsBannerItem4?, paid: Boolean) {
        viewBinding.root.setOnClickListener {
            feedItemClickListener.feedItemClick(data, it, absoluteAdapterPosition)
        }
    }

}
