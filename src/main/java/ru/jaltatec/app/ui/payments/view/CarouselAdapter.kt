/*
 * Binds the carousel slides to item_carousel views for the payment screen.
 */
package ru.jaltatec.app.ui.payments.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.math.IntMath
import ru.jaltatec.app.databinding.ItemCarouselBinding
import ru.jaltatec.app.ui.payments.data.CarouselItem
import ru.jaltatec.app.ui.payments.data.TrackerCarouselItem

/** The slides, repeated without end in both directions: a position is taken modulo the number of slides. */
class CarouselAdapter(items: List<CarouselItem> = emptyList()) : RecyclerView.Adapter<CarouselAdapter.SlideHolder>() {
    var currentList: List<CarouselItem> = items
        private set

    class SlideHolder(val binding: ItemCarouselBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Replaces the whole list, redraws every row, and then runs committed at once on the caller's
     * thread.
     */
    fun submitList(items: List<CarouselItem>, committed: () -> Unit) {
        currentList = items
        notifyDataSetChanged()
        committed()
    }

    /**
     * IntMath.mod gives a value from 0 to size - 1, also for negative positions. With 4 slides,
     * position 10 gives 2 and -1 gives 3.
     */
    fun getCarouselItem(position: Int): CarouselItem = currentList[IntMath.mod(position, currentList.size)]

    /**
     * Int.MAX_VALUE rows make the list look endless. An empty list reports 0, so no row is bound
     * and no modulo by zero is taken.
     */
    override fun getItemCount(): Int = if (currentList.isEmpty()) 0 else Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SlideHolder(ItemCarouselBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SlideHolder, position: Int) {
        val item = getCarouselItem(position)
        val name = (item as? TrackerCarouselItem)?.person?.firstName
        holder.binding.slideTitle.setText(item.title)
        holder.binding.slideText.text =
            holder.itemView.context.getString(item.text).let { if (name != null) "$name: $it" else it }
    }
}
