/*
 * Feeds place-type Zones to ZoneTypeViewHolder rows inflated from item_zone_type; ListAdapter
 * diffs each submitted list against the last.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Zone

/** The place types to choose from when adding a place. */
class ZoneTypeAdapter : ListAdapter<Zone, ZoneTypeViewHolder>(DIFF) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ZoneTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_zone_type, parent, false))

    override fun onBindViewHolder(holder: ZoneTypeViewHolder, position: Int) = holder.bind(getItem(position))

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Zone>() {
            // Items are matched by zoneType, not id, so two entries of one type count as the same
            // item.
            override fun areItemsTheSame(oldItem: Zone, newItem: Zone) = oldItem.zoneType == newItem.zoneType
            override fun areContentsTheSame(oldItem: Zone, newItem: Zone) = oldItem == newItem
        }
    }
}
