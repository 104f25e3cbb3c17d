/*
 * Shows each Category of a submitted list as one text row: its name with a whole-number share,
 * coloured by a text colour the mood factory picks. Lists arrive through submitList, and DIFF
 * compares rows by equality alone.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Category
import ru.jaltatec.app.core.utils.IMarkMoodResourceFactory

/** The categories of a mark: name and share of the class, coloured by mood. */
class CategoryAdapter(private val factory: IMarkMoodResourceFactory) :
    ListAdapter<Category, CategoryAdapter.CategoryHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_mark_category, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val category = getItem(position)
        // The rate is cut to an Int before formatting, so a rate of 72.9 reads as 72, and a null
        // name shows as an empty string.
        holder.text.text = holder.text.context.getString(
            R.string.category_share, category.name.orEmpty(), category.positiveRate.toInt()
        )
        // A category with no mood still asks the factory for a colour, passing an empty string.
        holder.text.setTextColor(factory.getSubjectMoodColor(category.mood ?: ""))
    }

    class CategoryHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Category>() {
            // Equality also decides identity, so a changed category counts as one row removed and
            // another inserted, not as one row updated.
            override fun areItemsTheSame(oldItem: Category, newItem: Category) = oldItem == newItem
            override fun areContentsTheSame(oldItem: Category, newItem: Category) = oldItem == newItem
        }
    }
}
