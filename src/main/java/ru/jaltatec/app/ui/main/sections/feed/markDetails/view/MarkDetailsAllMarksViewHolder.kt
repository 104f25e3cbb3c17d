/*
 * Binds the item that opens the full list of marks. The button shows the item's text, and each tap
 * passes the tapped view to this holder's ClickListener, which extends the feed-wide
 * FeedItemClickListener.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import android.view.View

import ru.jaltatec.app.databinding.ItemMarkDetailsAllMarksBinding
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsAllMarksItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class MarkDetailsAllMarksViewHolder(
    val viewBinding: ItemMarkDetailsAllMarksBinding,
    val clickListener: ClickListener,
) : FeedItemHolder<MarkDetailsAllMarksItem>(viewBinding.root) {

    override fun applyData(data: MarkDetailsAllMarksItem?, paid: Boolean) {
        viewBinding.allMarksButton.setOnClickListener {
            clickListener.onAllMarksClick(it)
        }
        // A null item passes null as the text, so the button is cleared instead of keeping the
        // label from an item bound earlier.
        viewBinding.allMarksButton.text = data?.text
    }

    interface ClickListener : FeedItemClickListener {
        fun onAllMarksClick(view: View)
    }
}
