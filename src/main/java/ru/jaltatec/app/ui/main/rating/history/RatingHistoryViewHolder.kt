/*
 * Fills one rating history row from a RatingHistoryItem and a paid flag, setting the date, place
 * badge, place text, text color and lock on every bindTo call. Because each view is assigned each
 * time, a reused holder keeps nothing from its previous item.
 */
package ru.jaltatec.app.ui.main.rating.history

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.R
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.networking.models.RatingHistoryItem
import ru.jaltatec.app.databinding.ItemRatingHistoryBinding

class RatingHistoryViewHolder(
    val viewBinding: ItemRatingHistoryBinding
) : RecyclerView.ViewHolder(viewBinding.root) {

    fun bindTo(historyItem: RatingHistoryItem, paid: Boolean) {
        viewBinding.apply {
            dateTextView.text = historyItem.date
            placeBackground.setImageDrawable(
                ContextCompat.getDrawable(
                    root.context,
                    when {
                        // Only highlighted rows get a filled badge, yellow when paid and gray when
                        // not; any unhighlighted row gets the hollow badge whatever paid is.
                        historyItem.highlighted && paid -> {
                            R.drawable.ic_place_bg_mini_yellow
                        }
                        historyItem.highlighted && !paid -> {
                            R.drawable.ic_place_bg_mini_gray
                        }
                        else -> R.drawable.ic_place_bg_mini_gray_hollow
                    }
                )
            )
            // Text color depends on highlighted alone, not on paid.
            val textColor = if (historyItem.highlighted) R.color.dk_olive
            else R.color.dk_light_text
            // The place is hidden behind a lock for free users unless the item is open in free mode
            place.text =
                if (paid || historyItem.openInFree) historyItem.place.toString() else ""
            place.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    textColor
                )
            )
            // Passes true in exactly the case where place text above was set empty.
            placeLock.setVisibility(!paid && !historyItem.openInFree)
        }
    }

}
