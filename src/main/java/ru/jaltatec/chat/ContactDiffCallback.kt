/*
 * Compares two contact lists for DiffUtil, matching contacts by jid and their contents by
 * equality; a null list on either side counts as empty.
 */
package ru.jaltatec.chat

import androidx.recyclerview.widget.DiffUtil
import ru.jaltatec.chat.db.entity.Contact

class ContactDiffCallback(private val old: List<Contact>?, private val new: List<Contact>?) : DiffUtil.Callback() {
    override fun getOldListSize() = old?.size ?: 0
    override fun getNewListSize() = new?.size ?: 0
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = old!![oldPosition].jid == new!![newPosition].jid
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old!![oldPosition] == new!![newPosition]
}
