/*
 * Binds one homework entry of a lesson's details to its row: the text, a strike-through when it is
 * completed, a copy button, a completion toggle image and a progress indicator. A full bind sets
 * every view and keeps the homework in a field. A partial bind reads Bundle payloads keyed by the
 * companion constants and updates only the progress indicator or the completion state. Taps leave
 * through the nested ClickListener.
 */
package ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders

import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.os.Bundle
import android.view.View
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.HomeWork
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.databinding.ItemLessonDetailsHomeworkBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsHomeworkItem

class LessonDetailsHomeworkViewHolder(
    val viewBinding: ItemLessonDetailsHomeworkBinding,
    val clickListener: ClickListener
) : FeedItemHolder<LessonDetailsHomeworkItem>(viewBinding.root) {

    /**
     * Holds the homework bound last; the completion tap handler reads it at tap time, so a tap
     * sends whichever homework the row shows then.
     */
    private var mHomeWork: HomeWork? = null

    override fun applyData(data: LessonDetailsHomeworkItem?, paid: Boolean) {
        mHomeWork = data?.homework
        viewBinding.run {
            // When the data or its homework is null, nothing below runs and the views keep what an
            // earlier bind put there.
            mHomeWork?.let { homework ->
                homeworkText.setText(homework.text)
                // Only an explicit true counts as completed; false and null both clear the
                // strike-through.
                bindHomeworkTextStyle(viewBinding, homework.isCompleted == true)

                copyHomework.setOnClickListener {
                    // A null homework text is copied as an empty string.
                    clickListener.onCopyToClipBoardClick(homework.text ?: "", it)
                }
                bindCompleteButton()
                // The progress indicator shows only while the item reports a completion request in
                // flight.
                completeProgress.setVisibility(data?.homeworkCompleteTaskInProgress == true)
            }
        }
    }

    /**
     * Partial rebind for change payloads: it refreshes the stored homework and then applies each
     * Bundle payload; keys missing from a payload leave their views untouched, and payloads that
     * are not Bundles are skipped.
     */
    override fun applyData(
        data: LessonDetailsHomeworkItem?,
        paid: Boolean,
        payloads: List<Any>
    ) {
        val(binding, homework) = viewBinding to data?.homework
        mHomeWork = homework
        // With null data the stored homework is cleared and no payload is applied.
        data ?: return
        payloads.forEach { payload ->
            if (payload is Bundle && payload.containsKey(COMPLETION_IN_PROGRESS_EXTRA)) {
                binding.completeProgress.setVisibility(payload.getBoolean(COMPLETION_IN_PROGRESS_EXTRA))
            }
            // One Bundle may carry both keys, so the two checks are independent; for example
            // isComplete=true switches to the selected image, adds the strike-through and sets the
            // text again.
            if (payload is Bundle && payload.containsKey(IS_COMPLETE_EXTRA)) {
                bindCompleteImage(binding, payload.getBoolean(IS_COMPLETE_EXTRA))
                bindHomeworkTextStyle(binding, payload.getBoolean(IS_COMPLETE_EXTRA))
                binding.homeworkText.setText(mHomeWork?.text ?: "")
            }
        }
    }

    private fun bindCompleteButton() {
        viewBinding.run {
            scheduleCompleteButton.setOnClickListener {
                mHomeWork?.let { homework ->
                    clickListener.onCompleteHomeworkClick(homework, it)
                }
            }
            bindCompleteImage(viewBinding, mHomeWork?.isCompleted == true)
        }
    }

    private fun bindCompleteImage(
        binding: ItemLessonDetailsHomeworkBinding,
        completed: Boolean
    ) {
        val resId =
            if (completed) R.drawable.selected_homework_image else R.drawable.unselected_homework_image
        binding.scheduleCompleteButton.setImageResource(resId)
    }

    private fun bindHomeworkTextStyle(binding: ItemLessonDetailsHomeworkBinding, isCompleted: Boolean) {
        // OR sets only the strike-through bit, and AND with its inverse clears only that bit, so
        // the other paint flags are kept when a row is recycled.
        binding.homeworkText.paintFlags = if (isCompleted) {
           binding.homeworkText.paintFlags or STRIKE_THRU_TEXT_FLAG
        } else {
            binding.homeworkText.paintFlags and STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    interface ClickListener : FeedItemClickListener {
        fun onCopyToClipBoardClick(text: String, view: View)
        fun onCompleteHomeworkClick(homework: HomeWork, view: View)
    }

    companion object {
        /**
         * Bundle keys read by the partial applyData; whatever builds the change payload has to use
         * the same strings.
         */
        const val IS_COMPLETE_EXTRA = "isComplete"
        const val COMPLETION_IN_PROGRESS_EXTRA = "completionInProgress"
    }
}
