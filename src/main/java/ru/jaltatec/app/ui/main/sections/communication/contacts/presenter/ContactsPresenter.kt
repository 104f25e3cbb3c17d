/*
 * Drives a contacts screen. It fetches chat credentials and pages of contacts from a remote
 * repository, writes each page to a local store, and renders the stored list through a
 * diff-updated adapter. Construction starts both requests. When the credentials request ends, a
 * debounced subscription to the local store begins, and each stored change is filtered and sorted
 * before reaching the adapter. The filter text and the list without the user's own entry are kept,
 * so a filter change re-renders without reading storage again.
 */
package ru.jaltatec.app.ui.main.sections.communication.contacts.presenter

import android.view.View

import androidx.recyclerview.widget.DiffUtil

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import ru.jaltatec.app.core.fragments.BaseViewPresenter as BasePresenter
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.ChatContactsResponse
import ru.jaltatec.app.core.networking.responses.ChatCredsResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository
import ru.jaltatec.app.ui.main.sections.communication.contacts.adapter.ContactsAdapter
import ru.jaltatec.app.ui.main.sections.communication.contacts.repository.ContactsRemoteRepository
import ru.jaltatec.app.ui.main.sections.communication.contacts.view.ContactsView
import ru.jaltatec.chat.ContactDiffCallback
import ru.jaltatec.chat.db.entity.Contact

class ContactsPresenter(
    var view: ContactsView?,
    private val remoteRepository: ContactsRemoteRepository,
    private val localRepository: ChatsLocalRepository
) : BasePresenter(view), ContactsAdapter.ContactClickListener {

    val TAG = "ContactsPresenter"
    /**
     * Stays null until credentials arrive. While null, the own-contact check in
     * handleStoredContacts compares against null, so only contacts without a jid are dropped.
     */
    private var credentials: ChatCredsResponse? = null
    val adapter = ContactsAdapter(listOf(), this)

    private var filter = ""
    /**
     * Last stored list minus the user's own entry, kept unfiltered so onFilterChanged can refilter
     * it.
     */
    private var withoutMe = listOf<Contact>()

    init {
        requestCredentials()
        requestContacts()
    }

    private fun requestCredentials() {
        // doFinally starts the stored-contacts subscription only after this request ends, so on
        // success the user's jid is known before the first local emission is rendered.
        compositeDisposable.add(
            Single.fromCallable { Storage.accessToken }
                .flatMap { remoteRepository.getChatCredentials(it) }
                .subscribeOn(Schedulers.io())
                .retryWhen { it.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { requestStoredContacts() }
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally { view?.displayProgress(false) }
                .subscribe(
                    { handleCredentials(it) },
                    { it.printStackTrace() }
                )
        )
    }

    private fun handleCredentials(response: ChatCredsResponse) {
        credentials = response
    }

    override fun onAttachView(view: CoreView?) {
        if (view is ContactsView) this.view = view
        // A view of another type is not assigned to this.view, but its context is still given to
        // retryManager.
        retryManager.context = view?.context
    }

    private fun requestStoredContacts() {
        // Storing pages causes bursts of emissions; debounce renders only after 500 ms without a
        // new list.
        compositeDisposable.add(
            localRepository.getContacts()
                .subscribeOn(Schedulers.io())
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { handleStoredContacts(it) },
                    { it.printStackTrace() }
                )
        )
    }

    /**
     * A null fromJid asks for the first page. Progress is hidden here only on error; otherwise it
     * is hidden when an empty page ends the paging.
     */
    fun requestContacts(fromJid: String? = null) {
        compositeDisposable.add(
            Single.fromCallable { Storage.accessToken }
                .flatMap { remoteRepository.getContacts(it, fromJid) }
                .subscribeOn(Schedulers.io())
                .retryWhen { it.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doOnError { view?.displayProgress(false) }
                .subscribe(
                    { handleContactsResponse(it) },
                    { view?.showError(it) }
                )
        )
    }

    private fun handleContactsResponse(response: ChatContactsResponse) {
        // An empty page ends paging. A null contacts list takes the else branch, requests no
        // further page and stores an empty list.
        if (response.contacts?.isEmpty() == true) view?.displayProgress(false)
        else {
            // Load the next page, starting after the last received contact
            response.contacts?.last()?.apply { requestContacts(jid) }
            // Each stored page makes the local repository emit again, which re-renders the list
            // through handleStoredContacts.
            storeContacts(response.contacts ?: listOf())
        }
    }

    private fun storeContacts(contacts: List<Contact>) {
        compositeDisposable.add(
            Single.fromCallable { localRepository.storeContacts(contacts) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { },
                    { view?.showError(it) }
                )
        )
    }

    private fun handleStoredContacts(list: List<Contact>) {
        withoutMe = list.filter { it.jid != credentials?.jid }
        val contacts = withoutMe.filter {
            // Case-insensitive substring match. With a non-empty filter, contacts with a null name
            // are dropped.
            filter.isEmpty() || it.name?.contains(filter, true) == true
        }
        updateContactsList(contacts)
    }

    private fun updateContactsList(contacts: List<Contact>?) {
        // An empty list shows the no-data state and leaves the adapter's previous items in place.
        if (contacts?.isEmpty() == true) {
            view?.displayNoData(true)
        } else {
            // Groups by type, with a null type counted as "", then sorts by lowercased name, with
            // null names first. For example, types "b", null and "a" come out as null, "a", "b".
            val sortedList = contacts?.sortedWith(compareBy<Contact> { it.type ?: "" }.thenBy { it.name?.lowercase(Locale.getDefault()) })
            // The diff must be computed against the old items before they are replaced, so
            // dispatchUpdatesTo can report the exact insertions and removals.
            val diff = DiffUtil.calculateDiff(ContactDiffCallback(adapter.items, sortedList))
            adapter.items = sortedList
            diff.dispatchUpdatesTo(adapter)
            view?.displayContent(true)
        }
    }

    override fun contactClick(v: View, contact: Contact) {
        view?.showChatDetails(contact)
        Log.logViewAction(javaClass, v)
    }

    fun onFilterChanged(text: String) {
        filter = text
        // Uses the same match as handleStoredContacts on the cached list.
        val contacts = withoutMe.filter {
            filter.isEmpty() || it.name?.contains(filter, true) == true
        }
        updateContactsList(contacts)
    }

}
