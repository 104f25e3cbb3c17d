package ru.jaltatec.app.ui.main.sections.feed.tracker.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import java.util.Calendar
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Location
import ru.jaltatec.app.core.utils.DateFormat

/**
 * A child's location history in the tracker's bottom sheet: by hours (the time of each position, under a header of
 * its day) or by days (the date of each day's last position).
 */
class LocationAdapter(private val hourly: Boolean) :
    ListAdapter<Location, LocationAdapter.Holder>(DIFF), StickyRecyclerHeadersAdapter<LocationAdapter.Holder> {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.timeTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_location, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val location = getItem(position)
        val time = DateFormat.dateFromTimestamp(location.timestamp, if (hourly) "HH:mm" else "dd MMM")
        holder.text.text = location.zone?.name?.let { "$time\n$it" } ?: time
    }

    /** The start of the item's day in seconds (the header of hours of one day); beyond the end, the last item's. */
    override fun getHeaderId(position: Int): Long {
        if (itemCount == 0) return -1
        val timestamp = getItem(position.coerceIn(0, itemCount - 1)).timestamp ?: return -1
        return Calendar.getInstance().run {
            timeInMillis = timestamp * 1000
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            timeInMillis / 1000
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?) =
        Holder(LayoutInflater.from(parent?.context).inflate(R.layout.item_location_header, parent, false))

    override fun onBindHeaderViewHolder(holder: Holder, position: Int) {
        holder.text.text = DateFormat.dateFromTimestamp(getHeaderId(position), DateFormat.HUMAN_FORMAT_7)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Location>() {
            override fun areItemsTheSame(oldItem: Location, newItem: Location) = oldItem.timestamp == newItem.timestamp
            override fun areContentsTheSame(oldItem: Location, newItem: Location) = oldItem == newItem
        }
    }
}
