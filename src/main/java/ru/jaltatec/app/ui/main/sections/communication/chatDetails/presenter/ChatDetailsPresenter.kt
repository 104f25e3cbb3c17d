/*
 * Drives the chat screen. Opening a chat registers this presenter on the app's shared chat
 * connection, shows the stored messages with day and new-messages dividers, and then fills the
 * local store from the server archive. Archive pages, live stanzas, sent texts and the links of
 * uploaded files are all written to the local store and never to the adapter; the list changes
 * only when the stored-message subscription emits. Work runs on the io scheduler and returns to
 * the main thread, all subscriptions share compositeDisposable, and destroy must be called to
 * unregister the listeners.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.presenter

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import ru.jaltatec.app.core.fragments.BaseViewPresenter
import ru.jaltatec.app.core.networking.wrappers.JidsWrapper
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.views.UploadAttachmentsManager
import ru.jaltatec.app.core.views.UploadQueueManager
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter.ChatAdapter
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter.ChatItemDiffCallback
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter.LoadMoreListener
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.view.ChatDetailsActivity
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.view.ChatMessageMenuDialogFragment
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepository
import ru.jaltatec.chat.data.ChatItem
import ru.jaltatec.chat.data.ChatMessageDivider
import ru.jaltatec.chat.data.ChatMessageWithAuthor
import ru.jaltatec.chat.data.ChatNewMessageDivider
import ru.jaltatec.chat.db.entity.Chat
import ru.jaltatec.chat.db.entity.ChatMessage
import ru.jaltatec.chat.db.entity.StashedMessage
import ru.jaltatec.chat.modInbox.ModInboxProvider

/**
 * A chat's messages: the stored ones, pages of the server's archive as the list scrolls, live ones, and what the
 * user sends (texts and uploaded files' links). Opening the chat marks its messages viewed.
 */
class ChatDetailsPresenter(
    private val view: ChatDetailsActivity,
    private val localRepository: ChatsLocalRepository,
    private val remoteRepository: ChatsRemoteRepository,
    private val uploadManager: UploadAttachmentsManager
) : BaseViewPresenter(view), ChatItem.ClickListener, LoadMoreListener, ChatMessageMenuDialogFragment.ClickListener,
    StanzaListener, ConnectionListener {

    /**
     * The app-wide chat connection, shared with other screens. This presenter adds itself to it as
     * a stanza and connection listener and removes both in destroy.
     */
    private val dispatcher = DnevnikApp.instance.chatDispatcher
    /**
     * Starts empty. show replaces its items wholesale and dispatches a DiffUtil diff against the
     * previous items.
     */
    val adapter = ChatAdapter(emptyList(), this, this)
    /**
     * Null until open(Chat) runs. Every method that reads it returns early while it is null, so a
     * send or an upload finishing before the chat is open does nothing.
     */
    var chat: Chat? = null
        private set
    /**
     * The before-id of the last archive page requested, where null means the newest page. Two
     * scroll callbacks with the same oldest id load one page; a new oldest id loads the next page.
     */
    private var requestedBefore: String? = null
    /**
     * Makes the first emission of stored messages the only one that starts the archive read; later
     * emissions just redraw.
     */
    private var archiveRead = false
    /** The oldest message not yet viewed when the chat was opened; the new-messages divider stays above it. */
    private var firstUnviewedId: String? = null

    /** Opens the chat of a jid, learning its name and kind from the backend. */
    fun open(jid: String) {
        // Looks the chat up by jid. When the backend returns no chats (a null or empty list), a
        // bare Chat(jid) is opened instead. Errors first go through retryManager's retry stream,
        // and only what it lets through reaches showError.
        compositeDisposable.add(
            remoteRepository.getChats(Storage.accessToken, JidsWrapper(listOf(jid)))
                .subscribeOn(Schedulers.io())
                .retryWhen { it.flatMap { error -> retryManager.observeRetry(error) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> open(response.chats?.firstOrNull() ?: Chat(jid)) }, { view.showError(it) })
        )
    }

    fun open(chat: Chat) {
        this.chat = chat
        view.showChat(chat)
        // Registered before the stored messages load, so stanzas arriving in the meantime are
        // already matched against the chat set just above.
        dispatcher.addStanzaListener(this)
        // Group and personal chats use different queries, each capped at MESSAGES_LIMIT (500)
        // messages.
        val messages = if (chat.isGroupChat()) localRepository.getGroupChatMessagesWithAuthor(chat.jid, MESSAGES_LIMIT)
        else localRepository.getChatMessagesWithAuthor(chat.jid, MESSAGES_LIMIT)
        // Every emission rebuilds the list, but only the first one starts the archive read.
        compositeDisposable.add(
            messages.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ show(it); if (!archiveRead) readArchive() }, { view.showError(it) })
        )
    }

    /**
     * The archive stores its messages as viewed, so it is read after the stored ones are first shown (the unread ones
     * known); once the app's chat connection is up (the shell opens it; opened here if not).
     */
    private fun readArchive() {
        // Set at once, so later emissions skip readArchive and the connection listener is added
        // only once.
        archiveRead = true
        dispatcher.addConnectionListener(this)
        // If the connection is already authenticated, the newest page loads now. Otherwise
        // connect() is called, and the first page waits for the authenticated callback.
        if (dispatcher.connection?.isAuthenticated == true) loadArchivePage(null) else dispatcher.connect()
    }

    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        // The load is posted to the main thread, where chat and requestedBefore are otherwise
        // used. The listener stays registered, so each new authentication, resumed ones included,
        // loads the newest page again and resets requestedBefore to null.
        AndroidSchedulers.mainThread().scheduleDirect { loadArchivePage(null) }
    }

    /**
     * Only authentication matters to this presenter, so the other connection events are ignored.
     */
    override fun connected(connection: XMPPConnection) {}
    override fun connectionClosed() {}
    override fun connectionClosedOnError(e: Exception) {}

    private fun show(messages: List<ChatMessageWithAuthor>) {
        // Kept once set, so later lists, in which markViewed has turned the messages viewed, do
        // not move the divider. The list is newest first, so lastOrNull picks the oldest unviewed
        // message: for m5, m4, m3 with m4 and m3 unviewed, it picks m3. An emission with no
        // unviewed messages leaves it null.
        firstUnviewedId = firstUnviewedId ?: messages.lastOrNull { it.message.isViewed == false }?.message?.id
        val items = withDividers(messages)
        // Before the first show, adapter.items may be null and counts as an empty list. The diff
        // is computed on the main thread.
        val diff = DiffUtil.calculateDiff(ChatItemDiffCallback(adapter.items ?: emptyList(), items))
        adapter.items = items
        diff.dispatchUpdatesTo(adapter)
        // The store is marked viewed whenever a shown list still has unviewed messages.
        // firstUnviewedId is never cleared, so the divider stays where it is.
        if (messages.any { it.message.isViewed == false }) markViewed()
    }

    /**
     * Newest first, as the list shows them bottom up: above each day's first message its date, above the first
     * unviewed one the new-messages divider.
     */
    private fun withDividers(messages: List<ChatMessageWithAuthor>): List<ChatItem> = messages.flatMapIndexed { i, item ->
        val time = item.message.createdDateTime ?: 0
        // The next item in the list is the older message. The oldest message has none, so it
        // always gets a date divider.
        val older = messages.getOrNull(i + 1)?.message?.createdDateTime
        // The items come in the order message, new-messages divider, date divider. In the
        // bottom-up list that puts the date on top, the divider below it and the message lowest.
        // Of two messages from the same day, only the older one gets a date. The timestamp is
        // divided by 1000 for dateFromTimestamp but goes undivided to isSameDay.
        listOfNotNull(item, ChatNewMessageDivider("").takeIf { item.message.id == firstUnviewedId },
            ChatMessageDivider(DateFormat.dateFromTimestamp(time / 1000, DateFormat.HUMAN_FORMAT_13))
                .takeIf { older == null || !DateFormat.isSameDay(time, older) })
    }

    private fun markViewed() {
        // Read into a local, so the background action works on the chat as it is now and not on
        // the field.
        val chat = chat ?: return
        compositeDisposable.add(
            Completable.fromAction {
                // Group and personal messages are marked through different store calls. Errors are
                // only printed.
                if (chat.isGroupChat()) localRepository.markGroupMessagesAsViewed(chat.jid)
                else localRepository.markPersonalMessagesAsViewed(chat.jid)
            }.subscribeOn(Schedulers.io()).subscribe({}, { it.printStackTrace() })
        )
    }

    /** Older messages from the archive, once per oldest message reached. */
    override fun loadMoreMessages(fromMessageId: String) {
        // Only the last requested id is remembered, so returning to an earlier id would load that
        // page again.
        if (fromMessageId != requestedBefore) loadArchivePage(fromMessageId)
    }

    private fun loadArchivePage(before: String?) {
        val jid = chat?.jid ?: return
        // Recorded before the request starts, so a second call with the same id while the page is
        // loading is skipped.
        requestedBefore = before
        // Asks the connection for an ARCHIVE_PAGE-sized (30) page relative to before and only
        // stores it. Nothing is handed to the adapter here.
        compositeDisposable.add(
            Single.fromCallable { localRepository.storeMessages(dispatcher.loadArchive(jid, before, ARCHIVE_PAGE)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { view.showError(it) })
        )
    }

    fun send(text: String) {
        val chat = chat ?: return
        // Blank input, such as spaces only, sends nothing and leaves the field as it is.
        if (text.isBlank()) return
        // Sending and storing run in one background callable, so the local copy is stored only if
        // sending did not throw. The copy takes the sent stanza's id and the current time. The
        // input is cleared only on success, so failed text stays in the field.
        compositeDisposable.add(
            Single.fromCallable {
                val sent = dispatcher.sendMessage(chat.jid, text, chat.isGroupChat())
                localRepository.storeMessages(listOf(ChatMessage(sent.stanzaId, null, if (chat.isGroupChat()) chat.jid else "",
                    dispatcher.myJid, chat.jid, System.currentTimeMillis(), true, text, false, System.nanoTime())))
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.clearInput() }, { view.showError(it) })
        )
    }

    /** Uploads a file; once the backend has it, its link is sent to the chat. */
    fun attach(uri: Uri) {
        // Only the Completed and Error states act. A Completed state whose payload has no link
        // sends nothing, and the link goes through send, so it needs an open chat.
        uploadManager.uploadMessengerAttachment(uri, object : UploadQueueManager.StateListener {
            override fun stateChanged(state: UploadQueueManager.TaskState) {
                when (state.state) {
                    UploadQueueManager.TaskState.State.Completed ->
                        state.payload?.getString(UploadAttachmentsManager.LINK_EXTRA)?.let { send(it) }
                    UploadQueueManager.TaskState.State.Error -> view.showError(Exception(view.getString(ru.jaltatec.app.R.string.upload_failed)))
                    else -> Unit
                }
            }
        })
    }

    /** The group's members from the room itself, shown on the participants screen. */
    fun showParticipants() {
        val chat = chat ?: return
        compositeDisposable.add(
            Single.fromCallable { dispatcher.getRoomMembers(chat.jid) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ members ->
                    chat.members = members.toMutableSet()
                    view.showParticipants(chat, dispatcher.myJid)
                }, { view.showError(it) })
        )
    }

    fun leaveGroup() {
        val chat = chat ?: return
        // The screen closes only after the backend confirms; on error it stays open and shows the
        // error.
        compositeDisposable.add(
            remoteRepository.leaveGroupChat(Storage.accessToken, chat.jid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.finish() }, { view.showError(it) })
        )
    }

    /** Live messages of this chat are kept as they arrive (the chats list keeps them only while it is shown). */
    override fun processStanza(stanza: Stanza) {
        val chat = chat ?: return
        // Stanzas that are not messages are skipped, and so are messages carrying the ModInbox
        // extension.
        if (stanza !is Message || stanza.hasExtension(ModInboxProvider.ELEMENT, ModInboxProvider.NAMESPACE)) return
        val message = ChatMessage.mapFrom(stanza)
        // A group message belongs here when its group is this chat's jid. A personal message
        // belongs here when it has no group and comes from the chat's jid, so a message from that
        // jid that carries a group is ignored.
        val ours = if (chat.isGroupChat()) message.group == chat.jid else message.group.isNullOrEmpty() && message.from == chat.jid
        if (!ours || message.text.isNullOrEmpty()) return
        // Stored as viewed, since the chat is open. Such a message can never become
        // firstUnviewedId.
        message.isViewed = true
        compositeDisposable.add(
            Completable.fromAction { localRepository.storeMessages(listOf(message)) }
                .subscribeOn(Schedulers.io()).subscribe({}, { it.printStackTrace() })
        )
    }

    override fun itemClick(item: ChatMessageWithAuthor, view: View) {}

    override fun itemLongClick(item: ChatMessageWithAuthor, view: View): Boolean {
        // The third argument tells the menu whether the message is the user's own. Returning true
        // consumes the long click.
        ChatMessageMenuDialogFragment.getInstance(item, this, item.message.from == dispatcher.myJid)
            .show(this.view.supportFragmentManager, ChatMessageMenuDialogFragment.TAG)
        return true
    }

    /**
     * Taking a message out of the stash goes through the same toggle as adding it.
     */
    override fun unStashMessageClick(item: ChatMessageWithAuthor) = onStashClick(item)

    override fun onStashClick(chatMessage: ChatMessageWithAuthor) {
        val stashed = StashedMessage(chatMessage.message.id)
        // Toggles on the current isStashed value: a stashed message is deleted from the stash, any
        // other is stored in it. The returned value is dropped.
        val change = if (chatMessage.isStashed) localRepository.deleteStashedMessage(stashed).ignoreElement()
        else localRepository.storeStashedMessage(stashed).ignoreElement()
        compositeDisposable.add(change.subscribeOn(Schedulers.io()).subscribe({}, { it.printStackTrace() }))
    }

    /** The message leaves the chat on this device. */
    override fun onDeleteClick(chatMessage: ChatMessageWithAuthor) {
        // Only the local store is touched. Errors are printed.
        compositeDisposable.add(Completable.fromAction { localRepository.deleteMessage(chatMessage.message.id) }
            .subscribeOn(Schedulers.io()).subscribe({}, { it.printStackTrace() }))
    }

    override fun destroy() {
        // Both listeners are removed before super.destroy, so the shared connection stops calling
        // this presenter.
        dispatcher.removeStanzaListener(this)
        dispatcher.removeConnectionListener(this)
        super.destroy()
    }

    companion object {
        /**
         * MESSAGES_LIMIT caps the stored messages read when a chat opens; ARCHIVE_PAGE is the size
         * of one archive request.
         */
        const val MESSAGES_LIMIT = 500
        const val ARCHIVE_PAGE = 30
    }
}
