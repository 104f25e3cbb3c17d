package ru.jaltatec.chat.data

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a chat's message list; the view type is the ordinal of its Type. */
interface ChatItem {
    enum class Type { MessageWithUser, SystemMessage, Divider, NewMessagesDivider }

    interface ClickListener {
        fun itemClick(item: ChatMessageWithAuthor, view: View)
        fun itemLongClick(item: ChatMessageWithAuthor, view: View): Boolean
        fun unStashMessageClick(item: ChatMessageWithAuthor)
    }

    abstract class ViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindTo(chatItem: T)
        open val clickListener: ClickListener? = null
    }
}

/** A date between the messages of two days. */
data class ChatMessageDivider(val text: String) : ChatItem

/** Where the unread messages start. */
data class ChatNewMessageDivider(val text: String) : ChatItem
