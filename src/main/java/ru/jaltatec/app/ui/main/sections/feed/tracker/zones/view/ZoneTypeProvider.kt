package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view

import androidx.recyclerview.widget.RecyclerView

/** Gives the add-place wizard's carousel of place types. */
interface ZoneTypeProvider {
    fun getZoneTypeAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>
}
