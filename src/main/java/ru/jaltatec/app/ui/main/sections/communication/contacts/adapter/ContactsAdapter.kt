/*
 * Feeds a nullable list of contacts to a RecyclerView by inflating item_chat_group rows. Each row
 * holder gets the one shared click listener and, on bind, the Contact at its position.
 */
package ru.jaltatec.app.ui.main.sections.communication.contacts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.R
import ru.jaltatec.chat.db.entity.Contact

class ContactsAdapter(
    var items: List<Contact>?,
    private val clickListener: ContactClickListener
) : RecyclerView.Adapter<ContactItemViewHolder>() {

    interface ContactClickListener {
        fun contactClick(view: View, contact: Contact)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactItemViewHolder =
        ContactItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat_group, parent, false),
            clickListener
        )

    override fun onBindViewHolder(holder: ContactItemViewHolder, position: Int) {
        // Changing items does not redraw rows by itself. The caller still has to notify the
        // adapter afterwards.
        items?.get(position)?.apply { holder.bindTo(this) }
    }

    /**
     * A null list counts as zero rows, so onBindViewHolder is never asked for a position.
     */
    override fun getItemCount(): Int = items?.size ?: 0
}
