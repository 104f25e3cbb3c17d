/*
 * Binds the "add attachment" row of the lesson details list, whose only behaviour is forwarding
 * attach-button taps to the shared feed click listener together with the bound item.
 */
package ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders

import ru.jaltatec.app.databinding.ItemLessonDetailsAttachmentAddBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsAddAttachmentItem

class LessonDetailsAddAttachmentViewHolder(val viewBinding: ItemLessonDetailsAttachmentAddBinding,
                                                    val clickListener: FeedItemClickListener):
        FeedItemHolder<LessonDetailsAddAttachmentItem>(viewBinding.root) {

    override fun applyData(data: LessonDetailsAddAttachmentItem?, paid: Boolean) {
        with(viewBinding) {
            // Each bind replaces the previous listener; a null item is passed on to the listener
            // unchanged.
            attachFileButton.setOnClickListener { view -> clickListener.feedItemClick(data, view) }
        }
    }

}
