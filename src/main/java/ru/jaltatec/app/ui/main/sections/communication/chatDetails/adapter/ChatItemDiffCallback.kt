/*
 * Tells DiffUtil how an old and a new chat item list differ so only changed rows are updated.
 * DiffUtil reads both sizes, pairs positions through areItemsTheSame, and then checks each matched
 * pair with areContentsTheSame.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter

import android.util.Log

import androidx.recyclerview.widget.DiffUtil

import ru.jaltatec.chat.data.ChatItem

// diff util для ленты сообщений чата, сообщает об изменении состояния в списке сообщений, например добавление новых
class ChatItemDiffCallback(
    private val oldItems: List<ChatItem>,
    private val newItems: List<ChatItem>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        Log.i("ChatItemDiffCallback", "areItemsTheSame => ${oldItem::class == newItem::class}")
        // Identity is by class alone, so any two messages of the same class count as one item. A
        // new message may then be reported as a change to an old one rather than as an insertion.
        return oldItem::class == newItem::class
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        Log.i("ChatItemDiffCallback", "areContentsTheSame => ${newItem == oldItem}")
        // Relies on the item's equals, which for a class that does not override it is reference
        // identity.
        return newItem == oldItem
    }
}
