/*
 * Feeds the class rating rows to a RecyclerView, binding each RankingPlaceItem with the shared
 * paid flag and with the average and trend shown.
 */
package ru.jaltatec.app.ui.main.rating.view.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.databinding.ItemRankingPlaceBinding

/** The class rating rows, with the average and trend of the context user's row. */
class RankingPlacesAdapter : RecyclerView.Adapter<RankingPlaceViewHolder>() {
    private var places: List<RankingPlaceItem> = emptyList()
    private var paid = false

    /**
     * Takes the list exactly as passed, with no copy and no diff, and rebinds every row. The
     * fragment sends both the short and the full list through here.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setPlaces(places: List<RankingPlaceItem>, paid: Boolean) {
        this.places = places
        this.paid = paid
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RankingPlaceViewHolder(ItemRankingPlaceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = places.size

    /**
     * The third argument is always true here. The feed widget's adapter passes false instead,
     * which leaves out the averages and trends.
     */
    override fun onBindViewHolder(holder: RankingPlaceViewHolder, position: Int) =
        holder.bindTo(places[position], paid, true)
}
