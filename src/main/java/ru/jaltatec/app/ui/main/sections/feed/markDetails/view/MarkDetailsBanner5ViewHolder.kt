/*
 * Binds the fifth banner type. Its only work is to forward taps on the whole item to the shared
 * FeedItemClickListener, along with the bound item, the tapped view and the adapter position when
 * tapped.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import ru.jaltatec.app.databinding.ItemMarkDetailsBanner5Binding
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsBannerItem5
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class MarkDetailsBanner5ViewHolder(
    val viewBinding: ItemMarkDetailsBanner5Binding,
    val feedItemClickListener: FeedItemClickListener
) : FeedItemHolder<MarkDetailsBannerItem5>(viewBinding.root) {

    override fun applyData(data: MarkDetailsBannerItem5?, paid: Boolean) {
        viewBinding.root.setOnClickListener {
            feedItemClickListener.feedItemClick(data, it, absoluteAdapterPosition)
        }
    }

}
