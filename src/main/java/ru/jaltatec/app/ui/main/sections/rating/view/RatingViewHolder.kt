/*
 * Sets the base for both rating rows: a holder that keeps its root view and rebinds it to one
 * RankingPlace. Type ordinals serve as the adapter's view-type ids, and ClickListener carries the
 * four row actions from every holder to one receiver.
 */
package ru.jaltatec.app.ui.main.sections.rating.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.core.networking.responses.RankingPlace

abstract class RatingViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bindTo(rankingPlace: RankingPlace)

    enum class Type {
        Header,
        Item
    }

    interface ClickListener {
        fun rankingPlaceClick(rankingPlace: RankingPlace)
        fun shareClick(rankingPlace: RankingPlace)
        fun shareWithVkClick(rankingPlace: RankingPlace)
        fun shareWithOkClick(rankingPlace: RankingPlace)
    }
}
