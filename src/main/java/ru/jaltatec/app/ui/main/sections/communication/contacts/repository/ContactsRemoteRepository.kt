/*
 * Declares the network calls for the contacts screen: fetching chat contacts and chat credentials,
 * each returned as an RxJava Single for an auth token.
 */
package ru.jaltatec.app.ui.main.sections.communication.contacts.repository

import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.ChatContactsResponse
import ru.jaltatec.app.core.networking.responses.ChatCredsResponse

interface ContactsRemoteRepository {

    fun getContacts(token: String, fromJid: String?): Single<ChatContactsResponse>

    fun getChatCredentials(token: String): Single<ChatCredsResponse>
}
