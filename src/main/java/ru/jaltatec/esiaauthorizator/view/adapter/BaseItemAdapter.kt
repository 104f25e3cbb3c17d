/*
 * Binds linked users to rows and reports clicks through BaseItemClickListener. The diff callback
 * compares lists by equals, and User is a data class, so equality means equal fields.
 */
package ru.jaltatec.esiaauthorizator.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.esiaauthorizator.data.BaseItem
import ru.jaltatec.esiaauthorizator.data.User
import ru.jaltatec.esiaauthorizator.databinding.ItemLinkedUserBinding

interface BaseItemClickListener {
    fun baseItemClick(item: BaseItem, view: View?)
}

/** The rows of the linked users; a click reports the row's item. */
class BaseItemAdapter(var items: List<BaseItem>, private val listener: BaseItemClickListener) :
    RecyclerView.Adapter<BaseItemAdapter.UserHolder>() {

    class UserHolder(val binding: ItemLinkedUserBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        UserHolder(ItemLinkedUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * A non-User item gets null text, which leaves the row empty. The click listener is set on
     * every bind so a recycled row reports its current item.
     */
    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        val item = items[position]
        holder.binding.userName.text = (item as? User)?.getFullName(" ")
        holder.binding.root.setOnClickListener { listener.baseItemClick(item, it) }
    }
}

/**
 * Both checks use equals. So a user whose last name changes is not the same item, and the diff
 * counts it as a removal plus an insertion rather than a change.
 */
class BaseItemDiffCallback(private val old: List<BaseItem>, private val new: List<BaseItem>) : DiffUtil.Callback() {
    override fun getOldListSize() = old.size
    override fun getNewListSize() = new.size
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == new[newPosition]
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == new[newPosition]
}
