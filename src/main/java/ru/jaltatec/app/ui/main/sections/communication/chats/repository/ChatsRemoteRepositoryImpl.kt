/*
 * Implements the remote chat repository by passing each token and argument straight to the main
 * API object. The Single or Completable it returns is handed back unchanged, so requests, errors
 * and scheduling are defined by the API calls.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.responses.ChatContextResponse
import ru.jaltatec.app.core.networking.responses.ChatCredsResponse
import ru.jaltatec.app.core.networking.responses.ChatsResponse
import ru.jaltatec.app.core.networking.wrappers.JidsWrapper

class ChatsRemoteRepositoryImpl(val api: DnevnikApi) : ChatsRemoteRepository {
    override fun getChats(token: String, jidsWrapper: JidsWrapper): Single<ChatsResponse> =
        api.getChats(token, jidsWrapper)

    override fun getChatCredentials(token: String): Single<ChatCredsResponse> =
        api.getChatCredentials(token)

    /**
     * The repository's getChatsContext maps to the API's getChatContext.
     */
    override fun getChatsContext(token: String): Single<ChatContextResponse> =
        api.getChatContext(token)

    /**
     * Join and leave return a Completable, so callers learn only whether the call succeeded or
     * failed and get no response body.
     */
    override fun joinGroupChat(token: String, jid: String): Completable =
        api.joinGroupChat(token, jid)

    override fun leaveGroupChat(token: String, jid: String): Completable =
        api.leaveGroupChat(token, jid)
}
