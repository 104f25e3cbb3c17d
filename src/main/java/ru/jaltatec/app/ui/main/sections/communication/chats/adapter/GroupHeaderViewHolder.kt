package ru.jaltatec.app.ui.main.sections.communication.chats.adapter

import android.view.View
import android.widget.TextView
import ru.jaltatec.app.R
import ru.jaltatec.app.ui.main.sections.communication.chats.GroupHeader
import ru.jaltatec.chat.data.ChatInfo

class GroupHeaderViewHolder(val view: View) : ChatInfoItemViewHolder<GroupHeader>(view) {
    override fun bindTo(chatInfoItem: GroupHeader, diff: List<Any?>?) {
        bindTo(chatInfoItem)
    }

    fun bindTo(chatInfoItem: GroupHeader) {
       view.findViewById<TextView>(R.id.title).text = when(chatInfoItem.text) {
            ChatInfo.Type.Personal.name -> view.context.getString(R.string.dialogs)
            ChatInfo.Type.Group.name -> view.context.getString(R.string.groups)
            else -> chatInfoItem.text
        }
    }
}
