/*
 * Implements the contacts repository by passing each call straight to the injected DnevnikApi,
 * with no caching, mapping or error handling.
 */
package ru.jaltatec.app.ui.main.sections.communication.contacts.repository

import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.responses.ChatContactsResponse
import ru.jaltatec.app.core.networking.responses.ChatCredsResponse

class ContactsRemoteRepositoryImpl(val api: DnevnikApi) : ContactsRemoteRepository {

    override fun getContacts(token: String, fromJid: String?): Single<ChatContactsResponse> {
        // fromJid is forwarded as given, null included.
        return api.getChatContacts(token, fromJid)
    }

    override fun getChatCredentials(token: String): Single<ChatCredsResponse> {
        return api.getChatCredentials(token)
    }
}
