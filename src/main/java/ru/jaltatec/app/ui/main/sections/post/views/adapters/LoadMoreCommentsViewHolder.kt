/*
 * Binds a load-more-comments row whose only behaviour is forwarding clicks on its root view to the
 * ClickListener; neither the item data nor the paid flag is read.
 */
package ru.jaltatec.app.ui.main.sections.post.views.adapters

import android.view.View
import ru.jaltatec.app.databinding.ItemPostMoreCommentsBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class LoadMoreCommentsViewHolder(val viewBinding: ItemPostMoreCommentsBinding, val clickListener: ClickListener) :
    FeedItemHolder<LoadMoreCommentsItem>(viewBinding.root) {

    override fun applyData(data: LoadMoreCommentsItem?, paid: Boolean) {
        viewBinding.root.setOnClickListener { clickListener.onLoadMoreCommentsClick(it) }
    }

    interface ClickListener {

        fun onLoadMoreCommentsClick(view: View)
    }
}
