/*
 * Builds the sentence for a chat join or leave event. The message text chooses between joined and
 * left wording, and the author's sex chooses the male or female grammar.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter

import android.view.View
import android.widget.TextView

import ru.jaltatec.app.R
import ru.jaltatec.chat.data.ChatItem
import ru.jaltatec.chat.data.ChatMessageWithAuthor
import ru.jaltatec.chat.db.entity.Contact

/*
 * Адаптер для системного сообщения, например пользоваткль добавлен или покинул чат
 * view -  разметка
 * */
class ChatSystemMessageViewHolder(val view: View) :
    ChatItem.ViewHolder<ChatMessageWithAuthor>(view) {

    override fun bindTo(chatItem: ChatMessageWithAuthor) {
        // A missing author or name is shown as three asterisks in the sentence.
        val author = chatItem.auth?.name ?: "***"

        val systemMessage = with(view) {
            // Only the exact text member counts as joining; any other text, including null, gives
            // the leaving wording.
            if (chatItem.message.text == "member") {
                // Any sex value other than the Male enum name, including a missing author, selects
                // the female form.
                if (chatItem.auth?.sex == Contact.Sex.Male.name) {
                    "${context.getString(R.string.added_to_chat_male, author)}"
                } else {
                    "${context.getString(R.string.added_to_chat_female, author)}"
                }
            } else {
                if (chatItem.auth?.sex == Contact.Sex.Male.name) {
                    "${context.getString(R.string.s_leave_chat_male, author)}"
                } else {
                    "${context.getString(R.string.s_leave_chat_female, author)}"
                }
            }
        }

        // Отображаем текст системного сообщения
        view.findViewById<TextView>(R.id.text).text = systemMessage.replace("null", "")
    }
}
