/*
 * Shows Zone items as item_place rows through ListAdapter, which diffs each submitted list by zone
 * id and by Zone equality. Each row's delete control passes its zone to the onDelete callback
 * given by the caller.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.core.utils.ZoneImageFactory

/** A child's places as a list: icon, name and address; the cross deletes the place. */
class ZoneAdapter(private val onDelete: (Zone) -> Unit) : ListAdapter<Zone, ZoneAdapter.Holder>(DIFF) {
    /**
     * Looks up the row's views once per inflated row, so binding a recycled row does not search
     * the layout again.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.placeImageView)
        val name: TextView = view.findViewById(R.id.placeNameTextView)
        val address: TextView = view.findViewById(R.id.placeAddressTextView)
        val delete: View = view.findViewById(R.id.deletePlaceImageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_place, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val zone = getItem(position)
        // A null zoneType is passed to ZoneImageFactory as an empty string.
        holder.icon.setImageResource(ZoneImageFactory.getZoneImageRes(zone.zoneType ?: ""))
        holder.name.text = zone.name
        holder.address.text = zone.address
        // The listener is set again on every bind, so a recycled row always deletes the zone it
        // now shows, not the one bound to it before.
        holder.delete.setOnClickListener { onDelete(zone) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Zone>() {
            // Rows are matched by id; a matched row is rebound only when Zone equality reports a
            // change.
            override fun areItemsTheSame(oldItem: Zone, newItem: Zone) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Zone, newItem: Zone) = oldItem == newItem
        }
    }
}
