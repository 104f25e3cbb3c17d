/*
 * Feeds the rating list to a RecyclerView, showing the first RankingPlace as a header row and
 * every later one as a compact item row. getItemViewType picks the layout by position,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder hands the place
 * at that position to the holder's bindTo. Both holder kinds get the same click listener, so all
 * row actions go back to one receiver.
 */
package ru.jaltatec.app.ui.main.sections.rating.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.RankingPlace

class RatingDetailsAdapter(
    var rankingPlaces: List<RankingPlace>,
    private val rankingPlaceClickListener: RatingViewHolder.ClickListener
) : RecyclerView.Adapter<RatingViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // The Type ordinals act as view-type ids, so reordering the Type enum changes which layout
        // each id selects. For example, with three places, position 0 is the header and positions
        // 1 and 2 are items.
        return if (position == 0) RatingViewHolder.Type.Header.ordinal
        else RatingViewHolder.Type.Item.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(
            when (viewType) {
                RatingViewHolder.Type.Header.ordinal -> R.layout.item_rating_header
                RatingViewHolder.Type.Item.ordinal -> R.layout.item_rating
                else -> throw Throwable("RatingDetailsAdapter.onCreateViewHolder unknown viewType $viewType")
            },
            parent,
            false
        )

        // The view type is matched a second time, so each holder class gets the layout inflated
        // for it above.
        return when (viewType) {
            RatingViewHolder.Type.Header.ordinal -> RatingHeaderViewHolder(view, rankingPlaceClickListener)
            RatingViewHolder.Type.Item.ordinal -> RatingItemViewHolder(view, rankingPlaceClickListener)
            else -> throw Throwable("RatingDetailsAdapter.onCreateViewHolder unknown viewType $viewType")
        }
    }

    /**
     * An empty list gives zero rows, so no header is shown either.
     */
    override fun getItemCount() = rankingPlaces.size

    override fun onBindViewHolder(holder: RatingViewHolder, position: Int) {
        holder.bindTo(rankingPlaces[position])
    }
}
