/*
 * Binds the second banner type. It only wires a tap on the whole item to the shared
 * FeedItemClickListener, passing the bound item, the tapped view and the adapter position at tap
 * time. Nothing from the item is written into the layout.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import ru.jaltatec.app.databinding.ItemMarkDetailsBanner2Binding
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsBannerItem2
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class MarkDetailsBanner2ViewHolder(
    val viewBinding: ItemMarkDetailsBanner2Binding,
    val feedItemClickListener: FeedItemClickListener
) : FeedItemHolder<MarkDetailsBannerItem2>(viewBinding.root) {

    override fun applyData(data: MarkDetailsBannerItem2?, paid: Boolean) {
        viewBinding.root.setOnClickListener {
            feedItemClickListener.feedItemClick(data, it, absoluteAdapterPosition)
        }
    }

}
