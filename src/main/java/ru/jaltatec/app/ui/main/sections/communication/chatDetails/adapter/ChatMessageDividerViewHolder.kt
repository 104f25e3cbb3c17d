/*
 * Binds a ChatMessageDivider, which the chat presenter uses for day dates, by writing its text
 * into the row's text view; that view is looked up again on every bind.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter

import android.view.View
import android.widget.TextView
import ru.jaltatec.app.R
import ru.jaltatec.chat.data.ChatItem
import ru.jaltatec.chat.data.ChatMessageDivider

class ChatMessageDividerViewHolder(val view: View) : ChatItem.ViewHolder<ChatMessageDivider>(view) {
    override fun bindTo(chatItem: ChatMessageDivider) {
        view.findViewById<TextView>(R.id.text).text = chatItem.text
    }
}
