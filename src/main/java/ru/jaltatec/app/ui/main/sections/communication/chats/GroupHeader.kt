/*
 * A ChatInfoItem list entry holding optional header text.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats

import ru.jaltatec.chat.data.ChatInfoItem

data class GroupHeader(val text: String?) : ChatInfoItem
