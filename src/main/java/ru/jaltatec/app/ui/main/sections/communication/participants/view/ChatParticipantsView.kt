/*
 * Callbacks a participants screen offers its presenter: show chat details, toggle the empty state,
 * and open a chat with a contact.
 */
package ru.jaltatec.app.ui.main.sections.communication.participants.view

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.chat.data.ChatInfo
import ru.jaltatec.chat.db.entity.Contact

interface ChatParticipantsView : CoreView {
    fun displayChatInfo(currentChatInfo: ChatInfo)
    fun displayNoParticipants(visibility: Boolean)
    fun startChat(contact: Contact)
}
