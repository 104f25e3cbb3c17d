/*
 * Binds one subject row of the rating list: the subject name, a place badge, the average mark with
 * a trend arrow, and a crown for first place. bindTo calls both private setters on the same view
 * binding. When paid is false, they blank the place and the mark and show lock icons instead.
 * Tapping the open icon passes the item and the row's root view to the adapter's click listener.
 */
package ru.jaltatec.app.ui.main.rating.subjectsTop

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.R
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.networking.models.RatingSubjectItem
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.utils.TrendImageFactory
import ru.jaltatec.app.databinding.ItemRatingSubjectBinding

class RatingSubjectViewHolder(
    val viewBinding: ItemRatingSubjectBinding,
    val clickListener: RatingSubjectsAdapter.ClickListener
) : RecyclerView.ViewHolder(viewBinding.root) {

    fun bindTo(subjectItem: RatingSubjectItem, paid: Boolean) = with(viewBinding) {
        subjectName.text = subjectItem.subject?.name
        setPlace(subjectItem, paid)
        setAvgMarkAndTrend(subjectItem, paid)
        // The crown depends only on place 1, not on paid.
        crown.setVisibility(subjectItem.place == 1)
        openSubjectImageView.setOnClickListener { clickListener.onSubjectClicked(subjectItem, root) }
    }

    private fun setPlace(subjectItem: RatingSubjectItem, paid: Boolean) = with(viewBinding) {
        // The badge always gets the same colour. SRC_IN keeps the drawable's shape and replaces
        // its colour.
        position.background.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(root.context, R.color.dk_perwinkle_blue),
            PorterDuff.Mode.SRC_IN
        )
        place.text = if (paid) subjectItem.place.toString() else ""
        placeLock.setVisibility(!paid)
    }

    private fun setAvgMarkAndTrend(subjectItem: RatingSubjectItem, paid: Boolean) =
        with(viewBinding) {
            // Up maps to true, Down to false and any other trend to null. The resulting drawable
            // goes on the end side, and it is set even when paid is false.
            avgMark.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                TrendImageFactory.getTrend(
                    root.context,
                    when (subjectItem.trend) {
                        RankingPlace.Trend.Up -> true
                        RankingPlace.Trend.Down -> false
                        else -> null
                    }
                ), null
            )
            avgMark.text = if (paid) subjectItem.averageMark else ""
            avgLock.setVisibility(!paid)
        }
}
