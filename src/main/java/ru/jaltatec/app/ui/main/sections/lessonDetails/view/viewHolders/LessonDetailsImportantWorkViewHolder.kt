/*
 * Binds a row showing an important work of a lesson: the subject's knowledge area image, the work
 * type, the subject name and two mark slots with titles. applyData picks one of three mark
 * layouts. The formative layout fills the left slot only. The weighted layout puts the weighted
 * average left and the plain average right. The plain layout puts the average left and the
 * important-works average right. For restricted content the mark values are blanked, and a dimmed,
 * tinted lock icon is drawn at the start of both mark texts.
 */
package ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders

import androidx.core.content.ContextCompat
import ru.jaltatec.app.R
import ru.jaltatec.app.core.context
import ru.jaltatec.app.core.networking.responses.AverageMark
import ru.jaltatec.app.core.networking.responses.FormativeMarks
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.utils.KnowledgeAreaImageFactory
import ru.jaltatec.app.databinding.ItemLessonDetailsImportantWorkBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsImportantWorkItem

class LessonDetailsImportantWorkViewHolder(
    val viewBinding: ItemLessonDetailsImportantWorkBinding
) : FeedItemHolder<LessonDetailsImportantWorkItem>(viewBinding.root) {

    override fun applyData(data: LessonDetailsImportantWorkItem?, paid: Boolean) {
        viewBinding.run {
            // The lock appears only for restricted content; otherwise the icon stays null, and
            // setting null below clears any lock left on a recycled row.
            val iconDrawable = if (data?.contentRestricted == true) {
                ContextCompat.getDrawable(viewBinding.context, R.drawable.ic_lock_18dp)
            } else {
                null
            }
            // Drawable alpha runs from 0 to 255, so the lock is drawn mostly transparent before it
            // is tinted.
            iconDrawable?.alpha = 60
            iconDrawable?.setTint(ContextCompat.getColor(viewBinding.context, R.color.dk_white_const))

            knowledgeAreaImageView.setImageResource(
                KnowledgeAreaImageFactory.getKnowledgeAreaRes(
                    data?.subject
                )
            )
            workTypeTextView.text = data?.importantWork?.workTypeName
            subjectNameTextView.text = data?.subject?.name ?: ""

            // Formative marks win whenever they are present. Null data falls through to the
            // average branch, which treats it as restricted, so a null item shows blank values
            // under the average titles and no lock.
            if (data != null && data.hasFormativeMark()) {
                bindFormativeAverageMark(
                    formativeMarks = data.formativeMarks,
                    isRestricted = data.contentRestricted
                )
            } else {
                bindAverageMark(
                    averageMarks = data?.averageMarks,
                    isRestricted = data?.contentRestricted ?: true
                )
            }

            //shows padlock
            leftMarkTextView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null)
            rightMarkTextView.setCompoundDrawablesWithIntrinsicBounds(
                iconDrawable,
                null,
                null,
                null
            )
        }
    }

    private fun bindAverageMark(averageMarks: AverageMark?, isRestricted: Boolean) {
        // A holder recycled from a formative mark hid the right value and title.
        viewBinding.rightMarkTextView.setVisibility(true)
        viewBinding.rightMarkTitleTextView.setVisibility(true)
        // The weighted layout needs a non-null marks object that has a weighted mark; null marks
        // go to the plain layout, where an unrestricted row then gets null, that is empty, values.
        if (averageMarks != null && averageMarks.hasWeightedMark()) {
            bindWeightedAverageMark(isRestricted, averageMarks)
        } else {
            viewBinding.run {
                leftMarkTextView.text = if (isRestricted) "" else averageMarks?.getAvgMarkOrElse()
                leftMarkTitleTextView.text =
                    context.getString(R.string.common_avg_mark_label)

                rightMarkTextView.text =
                    if (isRestricted) "" else averageMarks?.getImpWorkAvgOrElse()
                rightMarkTitleTextView.text =
                    context.getString(R.string.by_imp_works_label_short)
            }
        }
    }

    /**
     * Weighted average on the left and plain average on the right; a restriction blanks both
     * values but keeps the titles.
     */
    private fun bindWeightedAverageMark(isRestricted: Boolean, averageMarks: AverageMark) {
        viewBinding.run {
            leftMarkTextView.text =
                if (isRestricted) "" else averageMarks.getWeightedAvgOrElse()
            leftMarkTitleTextView.text =
                context.getString(R.string.avg_weighted_mark_label)

            rightMarkTextView.text = if (isRestricted) "" else averageMarks.getAvgMarkOrElse()
            rightMarkTitleTextView.text = context.getString(R.string.common_avg_mark_label)
        }
    }

    /**
     * Fills only the left slot and hides the right value and title; bindAverageMark makes them
     * visible again when a recycled row switches back.
     */
    private fun bindFormativeAverageMark(
        formativeMarks: FormativeMarks?,
        isRestricted: Boolean,
    ) {
        viewBinding.run {
            // A restricted row shows an empty value, and a null formativeMarks also leaves it
            // empty.
            leftMarkTextView.text = if (isRestricted) "" else formativeMarks?.averageFormatMark
            leftMarkTitleTextView.text = context.getString(R.string.avg_formative_mark_label)

            rightMarkTextView.setVisibility(false)
            rightMarkTitleTextView.setVisibility(false)
        }
    }
}
