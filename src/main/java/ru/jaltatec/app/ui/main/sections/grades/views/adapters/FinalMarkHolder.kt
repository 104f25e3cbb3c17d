/*
 * Binds one final mark row: its type label, a background chosen for the first mark entry, the mark
 * text sized by its length, and a marker that is shown only for new marks.
 */
package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.SubjectFinalMark
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class FinalMarkHolder(itemView: View): FeedItemHolder<SubjectFinalMark>(itemView) {

    override fun applyData(item: SubjectFinalMark?, isAccountBillingActive: Boolean) {
        itemView.findViewById<TextView>(R.id.finalMarkType).text = item?.markTypeText

        // The background depends only on the first entry of `marks`, whatever the other entries
        // hold.
        itemView.findViewById<ImageView>(R.id.finalMarkBackground).setImageDrawable(
            MarkBackgroundFactory.getFinalMarkBackground(
                itemView.findViewById<TextView>(R.id.finalMark).context,
                item?.marks?.get(0)
            )
        )

        itemView.findViewById<TextView>(R.id.finalMark).text = item?.markValue
        // Resizing runs only for a non-null item, so a null item leaves the previous text size in
        // place.
        item?.let { itemView.fitFinalMarkText(it) }

        // INVISIBLE hides the marker but keeps its space, so the row layout stays the same.
        itemView.findViewById<ImageView>(R.id.isViewedMarker).visibility =
            if (item?.isNew() == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
    }

    /**
     * Each extra character shrinks the text by 2sp from 24sp: "5" gives 22sp and "10" gives 20sp.
     */
    private fun View.fitFinalMarkText(item: SubjectFinalMark) {
        this.findViewById<TextView>(R.id.finalMark).setTextSize(TypedValue.COMPLEX_UNIT_SP, (24 - item.markValue.length * 2).toFloat())
    }
}
