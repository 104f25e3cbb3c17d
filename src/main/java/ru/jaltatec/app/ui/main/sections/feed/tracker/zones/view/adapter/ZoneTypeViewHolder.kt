/*
 * Keeps the zone it last showed so a caller can read it back from the holder, and draws that
 * zone's type image with zoneType as the accessibility text.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.core.utils.ZoneImageFactory

/** A place type in the add-place carousel: its image. */
class ZoneTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var zone: Zone? = null

    /**
     * Null until the first bind.
     */
    fun getZone(): Zone? = zone

    fun bind(zone: Zone) {
        this.zone = zone
        (itemView as ImageView).setImageResource(ZoneImageFactory.getZoneImageRes(zone.zoneType ?: ""))
        itemView.contentDescription = zone.zoneType
    }
}
