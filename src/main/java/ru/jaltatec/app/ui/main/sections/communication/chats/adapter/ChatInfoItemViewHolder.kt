package ru.jaltatec.app.ui.main.sections.communication.chats.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ChatInfoItemViewHolder<T>(val itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindTo(chatInfoItem: T, diff: List<Any?>? = null)
}
