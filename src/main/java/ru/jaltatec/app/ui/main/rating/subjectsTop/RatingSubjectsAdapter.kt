/*
 * Feeds the subject places to a RecyclerView, handing each item and one shared paid flag to
 * RatingSubjectViewHolder, and gives every holder the click listener passed to the constructor.
 */
package ru.jaltatec.app.ui.main.rating.subjectsTop

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.core.networking.models.RatingSubjectItem
import ru.jaltatec.app.databinding.ItemRatingSubjectBinding

/** The person's places by subject; a subject's button opens its details. */
class RatingSubjectsAdapter(private val clickListener: ClickListener) : RecyclerView.Adapter<RatingSubjectViewHolder>() {
    private var subjects: List<RatingSubjectItem> = emptyList()
    private var paid = false

    interface ClickListener {
        fun onSubjectClicked(item: RatingSubjectItem, view: View)
    }

    /**
     * Swaps the list and the paid flag at once and rebinds all rows, since the flag affects every
     * visible row and not just single items.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSubjects(subjects: List<RatingSubjectItem>, paid: Boolean) {
        this.subjects = subjects
        this.paid = paid
        notifyDataSetChanged()
    }

    /**
     * Each new holder gets the same clickListener, so the screen that built the adapter receives
     * the subject clicks of every row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RatingSubjectViewHolder(
        ItemRatingSubjectBinding.inflate(LayoutInflater.from(parent.context), parent, false), clickListener
    )

    override fun getItemCount() = subjects.size

    override fun onBindViewHolder(holder: RatingSubjectViewHolder, position: Int) {
        holder.bindTo(subjects[position], paid)
    }
}
