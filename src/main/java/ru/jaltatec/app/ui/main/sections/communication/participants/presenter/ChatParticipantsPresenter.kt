/*
 * Shows the members of a chat as a sorted contact list. On construction it binds SmackChatService
 * through the view's context and holds the service only while connected. requestContacts sends the
 * chat's member JIDs with the stored access token to remoteRepository, then on the main thread
 * builds contacts, marks the class teacher, sorts them and diffs them into adapter. Set chat
 * before calling requestContacts.
 */
package ru.jaltatec.app.ui.main.sections.communication.participants.presenter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View

import androidx.recyclerview.widget.DiffUtil

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import ru.jaltatec.app.core.fragments.BaseViewPresenter as BasePresenter
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.ChatsResponse
import ru.jaltatec.app.core.networking.wrappers.JidsWrapper
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepository
import ru.jaltatec.app.ui.main.sections.communication.contacts.adapter.ContactsAdapter
import ru.jaltatec.app.ui.main.sections.communication.participants.view.ChatParticipantsView
import ru.jaltatec.chat.ContactDiffCallback
import ru.jaltatec.chat.SmackChatService
import ru.jaltatec.chat.db.entity.Chat
import ru.jaltatec.chat.db.entity.Contact

class ChatParticipantsPresenter(
        view: ChatParticipantsView?,
        val remoteRepository: ChatsRemoteRepository
) :
        BasePresenter(view),
        ContactsAdapter.ContactClickListener, ServiceConnection {

    var view: ChatParticipantsView? = view

    private var chatService: SmackChatService? = null

    var chat: Chat? = null
    /**
     * Compared with a tapped contact's jid; while it stays empty, tapping any contact with a
     * non-empty jid starts a chat.
     */
    var myJid = ""

    val adapter = ContactsAdapter(
            emptyList(),
            this
    )

    init {
        bindChatService()
    }

    private fun bindChatService() {
        // Without a view there is no context, so no binding happens, and since this runs only from
        // init, chatService stays null.
        val context = view?.context ?: return
        val intent = Intent(
                context,
                SmackChatService::class.java
        )

        context.bindService(
                intent,
                this,
                Context.BIND_AUTO_CREATE
        )
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        chatService = null
    }

    override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
        // Any other binder type is ignored, leaving chatService null.
        if (binder !is SmackChatService.ConnectionServiceBinder) return
        chatService = binder.getService()
    }

    override fun onAttachView(view: CoreView?) {
        if (view is ChatParticipantsView) {
            this.view = view
        }
    }

    fun requestContacts() {
        // With no chat set, an empty JID list is still sent to the server.
        val jids = chat?.members ?: emptyList()
        requestContacts(jids)
    }

    private fun requestContacts(jids: Collection<String>) {
        enrichJids(
                jids,
                { handleParticipantsResponse(it) },
                { handleErrResponse(it) }
        )
    }

    private fun enrichJids(
            jids: Collection<String>,
            onSuccess: Consumer<ChatsResponse>,
            onError: Consumer<in Throwable>
    ) {
        // The token is read inside the callable, so it is fetched on the io scheduler when the
        // request is subscribed; a failed request is resubscribed whenever retryManager's stream
        // emits for that error.
        val disposable = Single.fromCallable { Storage.accessToken }
                .flatMap { token ->
                    remoteRepository.getChats(
                            token, JidsWrapper(jids.toList())
                    )
                }
                .subscribeOn(Schedulers.io())
                .retryWhen { observable ->
                    observable.flatMap { throwable -> retryManager.observeRetry(throwable) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally { view?.displayProgress(false) }
                .subscribe(
                        onSuccess,
                        onError
                )
        // Tracked in compositeDisposable together with the presenter's other subscriptions.
        compositeDisposable.add(disposable)
    }

    private fun handleParticipantsResponse(response: ChatsResponse) {
        var contacts = response.chats?.map {
            Contact(it)
        }

        // Flags must be set before sorting because the sort key reads isClassTeacher; false sorts
        // before true, so teacher Zoe among Ann and Bob gives Zoe, Ann, Bob.
        markClassTeacher(contacts)

        // Class teacher first, then by name
        contacts = contacts?.sortedWith(compareBy({ !it.isClassTeacher }, { it.name }))

        // The diff compares the current adapter.items with the new list, so items may be replaced
        // only after it is calculated.
        val diffUtilCallback = ContactDiffCallback(adapter.items, contacts)
        val diffResult = DiffUtil.calculateDiff(diffUtilCallback)

        adapter.items = contacts
        diffResult.dispatchUpdatesTo(adapter)

        if (contacts.isNullOrEmpty()) {
            view?.displayNoParticipants(true)
        } else {
            view?.displayNoParticipants(false)
        }

        chat?.let { view?.displayChatInfo(it) }
    }

    private fun markClassTeacher(contacts: List<Contact>?) {
        contacts?.forEach {
            // With no chat, the comparison is against null, so no contact with a non-null jid is
            // flagged.
            it.isClassTeacher = it.jid == chat?.classTeacher
        }
    }

    private fun handleErrResponse(error: Throwable) {
        error.printStackTrace()
    }

    override fun contactClick(view: View, contact: Contact) {
        // Tapping your own entry starts no chat, but the tap is still logged.
        if (myJid != contact.jid) {
            this.view?.startChat(contact)
        }
        Log.logViewAction(javaClass, view)
    }

    override fun destroy() {
        // Unbinding uses the view's context, so it must run before view is cleared below.
        if (chatService != null) view?.context?.unbindService(this)
        super.destroy()
        view = null
    }
}
