/*
 * Binds one important-work card with its date, work name, subject icon, two mark fields with
 * labels, and a write-teacher button. applyData stores the item and fills the shared fields. It
 * puts a lock icon on both mark views based on the average-mark restriction, then picks the
 * formative or the average mark binder, then wires the card click and the entry-point button.
 * Because bindFormativeMark runs after the lock is set, its own lock replaces the one on the left
 * mark view.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import androidx.core.content.ContextCompat
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.core.networking.responses.AverageMark
import ru.jaltatec.app.core.networking.responses.FormativeMarks
import ru.jaltatec.app.core.networking.responses.ImportantWork
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.KnowledgeAreaImageFactory
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.ItemFeedImportantWorkBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class FeedImportantWorkViewHolder(
    val viewBinding: ItemFeedImportantWorkBinding,
    showWorkDate: Boolean,
    private val importantWorkClickListener: FeedImportantWorksWrapperHolder.ImportantWorkClickListener
) :
    FeedItemHolder<ImportantWork>(viewBinding.root) {

    private var showWorkDate: Boolean
    var data: ImportantWork? = null

    init {
        this.showWorkDate = showWorkDate
    }

    override fun applyData(data: ImportantWork?, paid: Boolean) {
        this.data = data

        with(viewBinding) {
            // A missing date is formatted from timestamp 0 rather than leaving the text empty.
            workDateTextView.text =
                DateFormat.dateFromTimestamp(
                    data?.date ?: 0L,
                    "EEEE, dd MMM"
                )
            // Visibility follows the constructor flag only, so a card with no date still shows the
            // date view when the flag is true.
            workDateTextView.setVisibility(showWorkDate)

            workNameTextView.text = data?.workTypeName
            subjectNameTextView.text = data?.subject?.name
            knowledgeAreaImage.setImageResource(
                KnowledgeAreaImageFactory.getKnowledgeAreaRes(data?.subject)
            )

            // The lock depends only on averageMarks restriction, even when the formative branch is
            // chosen later. Alpha 80 of 255 dims the icon, and the tint makes it the constant
            // white colour.
            val lock = if (data?.averageMarks?.metadata?.isRestricted == true) {
                ContextCompat.getDrawable(leftMarkTextView.context, R.drawable.ic_lock_24dp)
            } else {
                null
            }?.apply {
                alpha = 80
                setTint(ContextCompat.getColor(root.context, R.color.dk_white_const))
            }

            // Both views get the same drawable, or null; a null clears a lock left on a recycled
            // holder from earlier data.
            leftMarkTextView.setCompoundDrawablesWithIntrinsicBounds(
                lock, null, null, null
            )
            rightMarkTextView.setCompoundDrawablesWithIntrinsicBounds(
                lock, null, null, null
            )

            // Formative marks take precedence over average marks. When data is null neither binder
            // runs, so mark texts and labels keep whatever the holder showed before.
            when {
                data?.hasFormativeMarks() == true -> bindFormativeMark(data.formativeMarks)
                data != null -> bindAverageMark(data, data.averageMarks)
                else -> {}
            }

            root.setOnClickListener {
                // Passes the item bound in this call, which can be null.
                importantWorkClickListener.feedItemClick(data)
                Log.logViewAction(this.javaClass, it)
            }

            // Clips the card's children to the view's outline.
            importantWork.clipToOutline = true

            bindEntryPoint(data?.messengerEntryPoint, data?.lessonId)
        }
    }

    /**
     * The listener is set every time but does nothing without an entry point. The button is hidden
     * in that case, and lessonId is forwarded even when null.
     */
    private fun bindEntryPoint(messengerEntryPoint: MessengerEntryPoint?, lessonId: Long?) {
        with(viewBinding) {
            writeTeacherButton.setOnClickListener { view ->
                messengerEntryPoint?.let {
                    importantWorkClickListener.onImportantWorkWriteTeacherClick(
                        view,
                        it,
                        lessonId
                    )
                }
            }
            writeTeacherButton.text = messengerEntryPoint?.text
            writeTeacherButton.setVisibility(messengerEntryPoint != null)
        }
    }

    /**
     * Cases are checked in order: a restricted mark shows blank texts so only the lock shows; a
     * missing mark shows "-" on both sides; a weighted mark goes left with the plain average
     * right; otherwise the plain average goes left and the important-work average right. For
     * example, a restricted weighted mark shows blank texts under the weighted and average labels.
     */
    private fun bindAverageMark(
        importantWork: ImportantWork,
        averageMarks: AverageMark?
    ) {
        with(viewBinding) {
            when {
                averageMarks?.metadata?.isRestricted == true -> {
                    leftMarkTextView.text = ""
                    rightMarkTextView.text = ""
                }
                importantWork.averageMarks == null -> {
                    leftMarkTextView.text = "-"
                    rightMarkTextView.text = "-"
                }
                averageMarks?.hasWeightedMark() == true -> {
                    leftMarkTextView.text = averageMarks.getWeightedAvgOrElse()
                    rightMarkTextView.text = averageMarks.getAvgMarkOrElse()
                }
                else -> {
                    leftMarkTextView.text = averageMarks?.getAvgMarkOrElse()
                    rightMarkTextView.text = averageMarks?.getImpWorkAvgOrElse()
                }
            }
            // The right pair must be shown again because bindFormativeMark hides it on a holder
            // that may be recycled.
            rightMarkTextView.setVisibility(true)
            rightLabelTextView.setVisibility(true)

            // Labels use the same weighted check as the texts, so each label stays paired with its
            // value.
            leftLabelTextView.text = root.context.getString(
                if (importantWork.averageMarks?.hasWeightedMark() == true) {
                    R.string.avg_weighted_mark_label
                } else {
                    R.string.common_avg_mark_label
                }
            )
            rightLabelTextView.text = root.context.getString(
                if (importantWork.averageMarks?.hasWeightedMark() == true) {
                    R.string.common_avg_mark_label
                } else {
                    R.string.by_imp_works_label_short
                }
            )
        }
    }

    /**
     * Shows the formative average alone on the left, blank when restricted, and hides the right
     * pair.
     */
    private fun bindFormativeMark(formativeMarks: FormativeMarks?) {
        val isRestricted = formativeMarks?.contentRestricted() == true
        with(viewBinding) {
            leftMarkTextView.text =
                if (isRestricted) "" else formativeMarks?.averageFormatMark_2
            leftLabelTextView.text =
                root.context.getString(R.string.avg_formative_mark_label)
            rightLabelTextView.setVisibility(false)
            rightMarkTextView.setVisibility(false)

            // This lock is dimmed but not tinted, unlike the one from applyData, and it overwrites
            // that one on the left view.
            val lock = if (isRestricted) {
                ContextCompat.getDrawable(leftMarkTextView.context, R.drawable.ic_lock_24dp)
            } else {
                null
            }?.apply { alpha = 80 }

            leftMarkTextView.setCompoundDrawablesWithIntrinsicBounds(
                lock, null, null, null
            )
        }
    }
}
