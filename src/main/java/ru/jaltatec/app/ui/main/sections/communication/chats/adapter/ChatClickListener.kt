package ru.jaltatec.app.ui.main.sections.communication.chats.adapter

import android.view.View
import ru.jaltatec.chat.data.ChatWithMessages

interface ChatClickListener {
    fun chatClick(view: View, chat: ChatWithMessages)
}
