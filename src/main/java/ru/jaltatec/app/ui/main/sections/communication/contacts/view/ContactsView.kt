/*
 * Callbacks a contacts presenter uses to drive the screen: an empty state with an optional icon
 * and text, list visibility, and opening a contact's chat.
 */
package ru.jaltatec.app.ui.main.sections.communication.contacts.view

import androidx.annotation.DrawableRes
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.chat.db.entity.Contact

interface ContactsView : CoreView {

    fun displayNoData(visibility: Boolean, @DrawableRes imgRes: Int, text: String)

    fun displayNoData(visibility: Boolean)

    fun displayContent(visibility: Boolean)

    fun showChatDetails(contact: Contact)
}
