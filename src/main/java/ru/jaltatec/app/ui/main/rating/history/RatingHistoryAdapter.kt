/*
 * Feeds the rating history rows to a RecyclerView, handing each item and one shared paid flag to
 * RatingHistoryViewHolder.
 */
package ru.jaltatec.app.ui.main.rating.history

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.core.networking.models.RatingHistoryItem
import ru.jaltatec.app.databinding.ItemRatingHistoryBinding

/** The person's past places, newest first. */
class RatingHistoryAdapter : RecyclerView.Adapter<RatingHistoryViewHolder>() {
    private var items: List<RatingHistoryItem> = emptyList()
    private var paid = false

    /**
     * Replaces the list and the paid flag together and rebinds every row, because the flag changes
     * how rows already on screen are drawn; no per-item diff is made.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<RatingHistoryItem>, paid: Boolean) {
        this.items = items
        this.paid = paid
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RatingHistoryViewHolder(ItemRatingHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RatingHistoryViewHolder, position: Int) = holder.bindTo(items[position], paid)
}
