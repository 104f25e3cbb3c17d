/*
 * Binds the promotional row in lesson details, whose only control is a button; taps on it go to
 * the nested ClickListener's onKnowMoreClick.
 */
package ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders

import android.view.View
import ru.jaltatec.app.databinding.ItemLessonDetailsProBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsProItem

class LessonDetailsProViewHolder(
    val viewBinding: ItemLessonDetailsProBinding,
    val clickListener: ClickListener
) : FeedItemHolder<LessonDetailsProItem>(viewBinding.root) {

    /**
     * The item data and the paid flag are ignored; each bind only sets the tap handler again and
     * passes the tapped view along.
     */
    override fun applyData(data: LessonDetailsProItem?, paid: Boolean) {
        viewBinding.knowMoreButton.setOnClickListener {
            clickListener.onKnowMoreClick(it)
        }
    }

    interface ClickListener : FeedItemClickListener {
        fun onKnowMoreClick(view: View)
    }
}
