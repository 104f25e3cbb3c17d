/*
 * Shows the text of the new messages divider, falling back to a string resource when the item's
 * text is empty.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter

import android.view.View
import android.widget.TextView

import ru.jaltatec.app.R
import ru.jaltatec.chat.data.ChatItem
import ru.jaltatec.chat.data.ChatNewMessageDivider

/*
* Адаптер для отображения разделителя "новые сообщения"
* view - разметка разделителя
* */
class ChatNewMessageDividerViewHolder(val view: View) :
    ChatItem.ViewHolder<ChatNewMessageDivider>(view) {

    override fun bindTo(chatItem: ChatNewMessageDivider) {
        view.findViewById<TextView>(R.id.text).text =
            if (chatItem.text.isEmpty()) {
                "${view.context.getString(R.string.new_messages)}"
            } else {
                // Removes every occurrence of null, so null 3 becomes 3 with a leading space.
                chatItem.text.replace("null", "")
            }
    }
}
