/*
 * Binds a read-only file row on the lesson details screen: it shows the attachment name, keeps the
 * link as the root view's tag and sends taps to the feed click listener.
 */
package ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders

import ru.jaltatec.app.databinding.ItemLessonDetailsFileBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsFileItem

class LessonDetailsFileViewHolder(val viewBinding: ItemLessonDetailsFileBinding,
                                           val clickListener: FeedItemClickListener):
        FeedItemHolder<LessonDetailsFileItem>(viewBinding.root) {

    override fun applyData(data: LessonDetailsFileItem?, paid: Boolean) {
        with(viewBinding) {
            // The listener is set even when data is null and then receives null.
            root.setOnClickListener { view -> clickListener.feedItemClick(data, view) }
            // A missing item or attachment sets both the name and the tag to null.
            nameTextView.text = data?.attachment?.fileName
            root.tag = data?.attachment?.fileLink
        }
    }

}
