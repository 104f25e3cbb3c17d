/*
 * Callback the chat adapter uses to request more messages, given a message id.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter

interface LoadMoreListener {
    fun loadMoreMessages(fromMessageId: String)
}
