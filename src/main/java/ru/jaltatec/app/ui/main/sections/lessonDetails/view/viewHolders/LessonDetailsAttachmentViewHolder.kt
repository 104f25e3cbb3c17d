/*
 * Binds one uploaded attachment row on the lesson details screen, showing its file name and
 * routing taps to open or delete it through a listener contract that extends the generic feed
 * click listener.
 */
package ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders

import android.view.View

import ru.jaltatec.app.core.networking.models.Attachment
import ru.jaltatec.app.databinding.ItemLessonDetailsAttachmentBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsAttachmentItem

class LessonDetailsAttachmentViewHolder(val viewBinding: ItemLessonDetailsAttachmentBinding,
                                        val clickListener: ClickListener) :
        FeedItemHolder<LessonDetailsAttachmentItem>(viewBinding.root) {

    override fun applyData(data: LessonDetailsAttachmentItem?, paid: Boolean) {
        // When either the item or its attachment is null, nothing here runs, so the row keeps
        // whatever name, tag and listeners it had before.
        data?.attachment?.let { attachment ->
            with(viewBinding) {
                // The file link is stored on the root view, so the view handed to
                // onAttachmentClick carries the link along with it.
                root.tag = attachment.fileLink
                root.setOnClickListener { view -> clickListener.onAttachmentClick(attachment, view) }
                // Deletion receives only the attachment, with no view, unlike the open-click
                // callback.
                closeImageView.setOnClickListener { clickListener.onDeleteAttachmentClick(attachment) }
                nameTextView.text = attachment.fileName
            }
        }
    }

    /**
     * Implementers must also handle generic feed clicks, since this extends FeedItemClickListener.
     */
    interface ClickListener : FeedItemClickListener {

        fun onAttachmentClick(attachment: Attachment, view: View)

        fun onDeleteAttachmentClick(attachment: Attachment)

    }
}
