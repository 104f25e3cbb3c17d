/*
 * Declares the server-side chat calls, each of which takes an auth token. Fetching chats for a
 * wrapped list of jids, chat credentials and chat context returns Singles. Joining or leaving a
 * group chat by jid returns a Completable with no result value.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.ChatContextResponse
import ru.jaltatec.app.core.networking.responses.ChatCredsResponse
import ru.jaltatec.app.core.networking.responses.ChatsResponse
import ru.jaltatec.app.core.networking.wrappers.JidsWrapper

interface ChatsRemoteRepository {
    fun getChats(token: String, jidsWrapper: JidsWrapper): Single<ChatsResponse>
    fun getChatCredentials(token: String): Single<ChatCredsResponse>
    fun getChatsContext(token: String): Single<ChatContextResponse>
    fun joinGroupChat(token: String, jid: String): Completable
    fun leaveGroupChat(token: String, jid: String): Completable
}
