package ru.jaltatec.app.ui.main.sections.communication.chats.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.R
import ru.jaltatec.app.ui.main.sections.communication.chats.GroupHeader
import ru.jaltatec.chat.data.ChatInfoItem
import ru.jaltatec.chat.data.ChatWithMessages

class ChatInfoItemsAdapter(var items: List<ChatInfoItem>?, private val clickListener: ChatClickListener) :
    RecyclerView.Adapter<ChatInfoItemViewHolder<ChatInfoItem>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatInfoItemViewHolder<ChatInfoItem> {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ChatInfoItem.Type.ChatWithMessages.ordinal -> {
                val view = layoutInflater.inflate(R.layout.item_chat_group, parent, false)
                val viewHolder = ChatWithMessagesViewHolder(view, clickListener)
                viewHolder as ChatInfoItemViewHolder<ChatInfoItem>
            }
            ChatInfoItem.Type.GroupHeader.ordinal -> {
                val view = layoutInflater.inflate(R.layout.item_chat_group_title, parent, false)
                val viewHolder = GroupHeaderViewHolder(view)
                viewHolder as ChatInfoItemViewHolder<ChatInfoItem>
            }
            else -> throw Throwable("unknown item ChatInfoItem")
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items?.get(position)
        if (item is ChatWithMessages) {
            return ChatInfoItem.Type.ChatWithMessages.ordinal
        }
        if (item is GroupHeader) {
            return ChatInfoItem.Type.GroupHeader.ordinal
        }
        throw Throwable("unknown item ChatInfoItem")
    }

    override fun onBindViewHolder(holder: ChatInfoItemViewHolder<ChatInfoItem>, position: Int, payloads: MutableList<Any>) {
        items?.let {
            it[position]?.let { item -> holder.bindTo(item, payloads) }
        }
    }

    override fun onBindViewHolder(holder: ChatInfoItemViewHolder<ChatInfoItem>, position: Int) {
        items?.let {
            val item = it[position]
            if (item != null) {
                holder.bindTo(item)
            }
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
