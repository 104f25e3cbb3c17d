package ru.jaltatec.app.ui.main.rating.view.widgetAdapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.databinding.ItemRankingPlaceBinding
import ru.jaltatec.app.ui.main.rating.view.adapter.RankingPlaceItem
import ru.jaltatec.app.ui.main.rating.view.adapter.RankingPlaceViewHolder

/**
 * The places of the feed's rating widget: bars and avatars, without averages. Places are the same objects when
 * only their order changes, so a new order is drawn as moves.
 */
class RankingPlaceWidgetAdapter(private val paid: Boolean) :
    ListAdapter<RankingPlace, RankingPlaceViewHolder>(SamePlace) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RankingPlaceViewHolder(ItemRankingPlaceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RankingPlaceViewHolder, position: Int) =
        holder.bindTo(RankingPlaceItem(getItem(position)), paid, false)

    private object SamePlace : DiffUtil.ItemCallback<RankingPlace>() {
        override fun areItemsTheSame(oldItem: RankingPlace, newItem: RankingPlace) = oldItem === newItem

        override fun areContentsTheSame(oldItem: RankingPlace, newItem: RankingPlace) = oldItem === newItem
    }
}
