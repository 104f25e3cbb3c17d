/*
 * Runs the chat list screen: binds to SmackChatService, fetches chat context and credentials,
 * connects, and then reacts to connection, stanza and roster callbacks that the presenter
 * registers on itself. Incoming and ModInbox messages, remote chat details and contacts are
 * written to the local repository. A separate debounced stream of stored chats is regrouped,
 * sorted and pushed to the adapter through DiffUtil. The setup runs in a fixed order: binding,
 * then credentials and connect, then roster fetch on authentication, then a ModInbox request whose
 * replies are accepted until the "fin" IQ arrives. Shared state is the bound service, the
 * view-active flag, the per-address unread map and the ModInbox completion flag.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.presenter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View

import androidx.recyclerview.widget.DiffUtil

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.SortedMap
import java.util.concurrent.TimeUnit

import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.ReconnectionListener
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.roster.RosterListener
import org.jxmpp.jid.Jid

import ru.jaltatec.app.core.fragments.BaseViewPresenter as BasePresenter
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.ChatContextResponse
import ru.jaltatec.app.core.networking.responses.ChatCredsResponse
import ru.jaltatec.app.core.networking.responses.ChatsResponse
import ru.jaltatec.app.core.networking.wrappers.JidsWrapper
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.communication.chats.GroupHeader
import ru.jaltatec.app.ui.main.sections.communication.chats.adapter.ChatClickListener
import ru.jaltatec.app.ui.main.sections.communication.chats.adapter.ChatInfoItemsAdapter
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepository
import ru.jaltatec.app.ui.main.sections.communication.chats.view.ChatsView
import ru.jaltatec.chat.ChatInfoItemDiffCallback
import ru.jaltatec.chat.SmackChatService
import ru.jaltatec.chat.data.Authenticated
import ru.jaltatec.chat.data.ChatConnectionState
import ru.jaltatec.chat.data.ChatInfoItem
import ru.jaltatec.chat.data.ChatWithMessages
import ru.jaltatec.chat.data.Closed
import ru.jaltatec.chat.data.Connected
import ru.jaltatec.chat.data.Failed
import ru.jaltatec.chat.data.Reconnection
import ru.jaltatec.chat.data.ReconnectionFailed
import ru.jaltatec.chat.db.entity.Chat
import ru.jaltatec.chat.db.entity.ChatMessage
import ru.jaltatec.chat.db.entity.Contact
import ru.jaltatec.chat.modInbox.ModInboxIqProvider
import ru.jaltatec.chat.modInbox.ModInboxProvider

/**
 * One object acts as service connection, click listener, connection, reconnection, stanza and
 * roster listener, so every callback below runs against the same shared fields.
 */
class ChatsPresenter(
    var view: ChatsView?,
    private val remoteRepository: ChatsRemoteRepository,
    internal val localRepository: ChatsLocalRepository,
    private val applicationContext: Context?
) : BasePresenter(view), ServiceConnection, ChatClickListener, ConnectionListener,
    ReconnectionListener, StanzaListener, RosterListener {

    /**
     * Set only while bound and null after disconnection or destroy; every use goes through a safe
     * call, so service work is silently skipped while unbound.
     */
    private var chatService: SmackChatService? = null
    /**
     * Gates message storage in processStanza and processModInboxMessage: messages arriving between
     * onStop and onStart are not written.
     */
    private var viewIsActive = false
    /**
     * Unread counts keyed by address, filled from ModInbox results and read in chatClick; a later
     * result for the same key overwrites the earlier one.
     */
    private var chatsUnreadMessages = mutableMapOf<String, Int>()
    /**
     * A BehaviorSubject, so each new subscriber immediately receives the latest connection state.
     */
    val connectionStateSubject = BehaviorSubject.create<ChatConnectionState>()
    /**
     * Its items are replaced as a whole in calcAndDispatchDiff and read back by logChatsInfo.
     */
    val adapter = ChatInfoItemsAdapter(mutableListOf(), this)
    /**
     * False while ModInbox replies are still expected; set true by the "fin" IQ, after which
     * further ModInbox messages are dropped. Reset on a new roster list, before each request and
     * on an error close.
     */
    private var lastMessagesInfoLoadingComplete = false

    /**
     * Emits Connected first so the subject holds a value before any callback; binding needs the
     * view context at construction, and stored chats are observed independently of any connection.
     */
    init {
        connectionStateSubject.onNext(Connected())
        bindChatService()
        requestStoredChats()
    }

    /**
     * The view is replaced only by a ChatsView, but the retry manager's context is set even when
     * the view is null.
     */
    override fun onAttachView(view: CoreView?) {
        if (view is ChatsView) {
            this.view = view
        }
        retryManager.context = view?.context
    }

    /**
     * onStart and onStop only toggle the flag that decides whether incoming messages are stored.
     */
    fun onStart() {
        viewIsActive = true
    }

    fun onStop() {
        viewIsActive = false
    }

    // region Service
    private fun bindChatService() {
        // Binding with BIND_AUTO_CREATE starts the service if needed; the result arrives in
        // onServiceConnected. With no view or context nothing is bound and no connection is ever
        // made.
        view?.context?.let {
            it.bindService(Intent(it, SmackChatService::class.java), this, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Only the reference is dropped; listeners registered on the lost service are not removed
     * here.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        chatService = null
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Listeners are registered before credentials are requested so the connection events
        // triggered by connect() reach this presenter.
        if (service is SmackChatService.ConnectionServiceBinder) {
            chatService = service.getService()
            chatService?.addConnectionListener(this)
            chatService?.addReconnectionListener(this)
            requestCredentials()
        }
    }

    override fun connected(connection: XMPPConnection) {
        connectionStateSubject.onNext(Connected())
    }

    /**
     * The roster is fetched on every authentication, resumed sessions included.
     */
    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        connectionStateSubject.onNext(Authenticated(resumed))
        if (chatService != null) {
            fetchChatsJid()
        }
    }

    override fun connectionClosed() {
        connectionStateSubject.onNext(Closed())
    }

    override fun connectionClosedOnError(e: Exception) {
        // Clearing the flag lets the ModInbox batch after a reconnect be processed instead of
        // being dropped as already complete.
        lastMessagesInfoLoadingComplete = false
        connectionStateSubject.onNext(Failed(e))
    }

    override fun reconnectingIn(seconds: Int) {
        connectionStateSubject.onNext(Reconnection(seconds))
    }

    override fun reconnectionFailed(e: Exception) {
        connectionStateSubject.onNext(ReconnectionFailed(e))
    }
    // endregion

    // region Chats
    private fun requestCredentials() {
        // Reads the token on an io thread, runs the context and credentials requests together with
        // zipWith into Pair(context, credentials), and lets retryManager decide per error whether
        // to resubscribe; the result is handled on the main thread.
        compositeDisposable.add(
            Single.fromCallable { Storage.accessToken }
                .flatMap { token ->
                    remoteRepository.getChatsContext(token).zipWith(
                        remoteRepository.getChatCredentials(token),
                        BiFunction { settings: ChatContextResponse, credentials: ChatCredsResponse -> Pair(settings, credentials) })
                }
                .subscribeOn(Schedulers.io())
                .retryWhen { errorsFlowable ->
                    errorsFlowable.flatMap { error ->
                        retryManager.observeRetry(error)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The field value at success time is passed, so if the service disconnected
                    // meanwhile connect makes no calls on it.
                    connect(it, chatService)
                    view?.displayProgress(false)
                }, {
                    // A final failure only logs and hides the progress; no error is shown to the
                    // user.
                    it.printStackTrace()
                    view?.displayProgress(false)
                })
        )
    }

    private fun connect(
        settings: Pair<ChatContextResponse, ChatCredsResponse>,
        chatService: SmackChatService?
    ) {
        // jid, token and serviceName come from the credentials response, while port, hostName and
        // mucHostName come from the context response.
        val jid = settings.second.jid
        val token = settings.second.token
        val port = settings.first.tcpPort
        val serviceName = settings.second.serviceName
        val hostName = settings.first.hostName
        val mucHostName = settings.first.mucHostName
        // Any missing or empty string aborts with an error before touching the service; the port
        // is not checked.
        if (jid.isNullOrEmpty() || token.isNullOrEmpty() || hostName.isNullOrEmpty() || serviceName.isNullOrEmpty() ||
            mucHostName.isNullOrEmpty()
        ) {
            view?.showError(Throwable("no such data to login"))
            return
        }

        // The stanza listener is set before connecting so stanzas received right after login reach
        // processStanza.
        chatService?.setStanzaListener(this)
        chatService?.connect(jid, token, serviceName, hostName, port, mucHostName)
    }

    /**
     * Reads roster entries on an io thread with this presenter passed as roster listener, then
     * handles the resulting jid strings on the main thread; does nothing while unbound.
     */
    fun fetchChatsJid() {
        chatService?.let {
            val single = Single.fromCallable {
                it.getRosterEntries(this)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            compositeDisposable.add(
                single.subscribe({ chats ->
                    handleJidList(chats)
                    view?.displayProgress(false)
                }, { error ->
                    view?.showError(error)
                    view?.displayProgress(false)
                })
            )
        }
    }

    private fun handleJidList(chats: List<String>) {
        // Local chats absent from the roster are deleted, remote details are requested for the
        // listed ones, and then last messages are requested.
        deleteOtherChats(chats)
        enrichChats(chats)
        // reset ModInbox completion marker on new roster list
        lastMessagesInfoLoadingComplete = false
        // reload ModInbox content on new roster list
        chatService?.let {
            requestChatsLastMessages(it)
        }
    }

    private fun deleteOtherChats(jids: List<String>) {
        // Runs on an io thread with no main-thread step; failures are only printed.
        compositeDisposable.add(Single
            .fromCallable {
                localRepository.deleteOtherChats(jids)
            }
            .subscribeOn(Schedulers.io())
            .subscribe({
            }, {
                it.printStackTrace()
            })
        )
    }

    /**
     * debounce waits for 200 ms without a new emission, so a burst of database updates rebuilds
     * the list once, using the last list of the burst.
     */
    private fun requestStoredChats() {
        compositeDisposable.add(
            localRepository
                .getChatsWithMessages()
                .debounce(200, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleStoredChats(it)
                }, {
                    it.printStackTrace()
                })
        )
    }

    private fun handleStoredChats(chats: List<ChatWithMessages>) {
        // filter out your own chat if present
        val user = chatService?.connectionConfiguration?.username
        val dnevnikChats = chats.filter { it.chat.jid != user }
        // count the chats whose last message is unviewed
        val unreadCount = dnevnikChats.filter { it.lastMessage?.message?.isViewed == false }.size
        view?.showUnviewedChatsCount(unreadCount)
        // Senders are taken from all chats, own chat included, and every non-empty result triggers
        // a remote contact request on each emission.
        val contacts = chats
            .filter { it.lastMessage?.auth == null && it.lastMessage?.message?.from?.isNotEmpty() == true }
            .map { it.lastMessage?.message?.from ?: "" }
        if (contacts.isNotEmpty()) {
            enrichContacts(contacts)
        }
        val grouped = groupByType(dnevnikChats)
        val flatten = flatGroup(grouped)
        updateChatsList(flatten)
    }

    /**
     * A null type becomes "", which the sorted map puts first; for types "b", "a" and null the
     * order is "", "a", "b".
     */
    private fun groupByType(chats: List<ChatWithMessages>) = chats.groupBy { it.chat.type ?: "" }.toSortedMap()

    /**
     * Each group becomes its header followed by its sorted chats, e.g. {"a": [c1, c2]} gives
     * [GroupHeader("a"), c1, c2].
     */
    private fun flatGroup(grouped: SortedMap<String, List<ChatWithMessages>>): MutableList<ChatInfoItem> {
        return mutableListOf<ChatInfoItem>().apply {
            grouped.forEach { (groupType, chats) ->
                add(GroupHeader(groupType))
                addAll(
                    sortGroupItems(chats)
                )
            }
        }
    }

    /**
     * Negating the timestamp sorts newest first: times 100 and 300 give keys -100 and -300, so 300
     * comes first; chats without a last message get key 0 and follow all positive times, and ties
     * are ordered by name.
     */
    private fun sortGroupItems(chats: List<ChatWithMessages>) = chats.sortedWith(
        compareBy<ChatWithMessages> { -(it.lastMessage?.message?.createdDateTime ?: 0L) }
            .thenBy { it.chat.name }
    )

    /**
     * Replies to this request arrive asynchronously through processStanza as ModInbox messages and
     * finish with the "fin" IQ, so the flag must be cleared first.
     */
    private fun requestChatsLastMessages(chatService: SmackChatService) {
        // invalidate current state before requesting info
        lastMessagesInfoLoadingComplete = false
        // request info
        chatService.requestLastMessages()
    }

    /**
     * Three kinds are handled: ModInbox messages, ordinary messages and ModInbox IQ results; other
     * stanzas are ignored.
     */
    override fun processStanza(packet: Stanza?) {
        if (packet is Message) {
            val isModInbox =
                packet.hasExtension(ModInboxProvider.ELEMENT, ModInboxProvider.NAMESPACE)
            if (isModInbox) {
                // Once the "fin" IQ has been seen, late ModInbox messages are dropped until the
                // flag is reset.
                if (lastMessagesInfoLoadingComplete) {
                    return
                }
                // from -> to format is "userName@chat.example/7224D289D4" or "groupMucName@conference.chat.example"
                // to -> from format is "userName@chat.example" or "groupMucName@conference.chat.example"
                // ignoring duplicates
                if ((packet.from.contains(packet.to) && packet.to.contains(packet.from))) {
                    return
                }
                processModInboxMessage(packet)
            } else {
                // Ordinary messages with empty text are ignored; the rest are stored only while
                // the view is active, and system messages may also refresh the roster.
                val chatMessage = mapOutgoingOrIncomingMessage(packet)
                // do not display empty messages
                if (!chatMessage.text.isNullOrEmpty()) {
                    if (viewIsActive) {
                        storeMessages(listOf(chatMessage))
                    }
                    if (chatMessage.isSystem == true) {
                        processSystemMessage(chatMessage)
                    }
                }
            }
        } else if (packet is ModInboxIqProvider.Result) {
            processCustomIq(packet)

        }
    }

    private fun processModInboxMessage(packet: Message) {
        // The extension is assumed to be a ModInboxProvider.Result once hasExtension passed in
        // processStanza.
        val result = packet.getExtension(ModInboxProvider.ELEMENT, ModInboxProvider.NAMESPACE) as ModInboxProvider.Result
        val unread = result.unread?.toInt()
        // The "T" separator is replaced by a space before DateFormat parses the stamp; a missing
        // stamp gives a null time.
        val time = result.stamp?.replace("T", " ")?.let { DateFormat.stringToTime(it) }
        val forwarded = result.message
        val body = forwarded?.body
        val from = forwarded?.from
        val to = forwarded?.to ?: ""
        val id = forwarded?.id
        val type = forwarded?.type
        val isSystem = forwarded?.isAffiliation ?: false
        val isUnviewed = (unread ?: 0) > 0
        var sender: String
        // Direct chat: the address is the part before "/", e.g. "user@host/res" gives "user@host",
        // the sender stays empty, and the unread count is stored for both that address and the
        // recipient.
        val address = if (type != "groupchat") {
            sender = ""
            val address = from?.split("/")?.get(0) ?: ""
            chatsUnreadMessages.put(address, (unread ?: 0))
            chatsUnreadMessages.put(to, (unread ?: 0))
            address
        } else {
            val address = from?.split("/")?.get(1) ?: ""
            sender = from?.split("/")?.get(0) ?: ""
            chatsUnreadMessages.put(sender, (unread ?: 0))
            address
        }
        // Messages without an id, or whose address equals the recipient, are not stored; the
        // viewed flag is true when the unread count is zero or missing.
        if (!id.isNullOrEmpty() && address != to) {
            val chatMessage = ChatMessage(
                id,
                "",
                sender,
                address,
                to,
                time,
                !isUnviewed,
                body,
                isSystem,
                System.nanoTime()
            )
            if (viewIsActive) {
                storeMessages(listOf(chatMessage))
            }
        }
    }

    private fun processCustomIq(packet: ModInboxIqProvider.Result) {
        // Only an IQ named "fin" marks the batch complete; other results are ignored.
        if (packet.name == "fin") {
            lastMessagesInfoLoadingComplete = true
            // log chats information
            logChatsInfo()
        }
    }

    private fun logChatsInfo() {
        // For each word, counts chats whose jid contains it and those not viewed, giving e.g.
        // "parents 1/3; students 0/2; ". Here a null viewed flag counts as unviewed, and the data
        // is the adapter's last dispatched list.
        val filters = arrayOf("parents", "students", "teachers", "subject", "user")
        val items = adapter.items?.filterIsInstance<ChatWithMessages>()
        val chatInfoHeader = filters.joinToString(separator = "") {
            val present = items?.filter { dnevnikInfoItem -> dnevnikInfoItem.chat.jid.contains(it) }
            val unviewed = present?.filter { it.lastMessage?.message?.isViewed != true }
            "$it ${unviewed?.size ?: 0}/${present?.size ?: 0}; "
        }
        view?.context?.let {
            Log.logChats(it, this.javaClass, chatInfoHeader)
        }
    }

    override fun entriesAdded(addresses: MutableCollection<Jid>?) {
        // update contacts info from DB and Server
        val jids = addresses?.map { (it.asEntityFullJidIfPossible() ?: it.asBareJid()).toString() }
        if (jids != null) {
            compositeDisposable.add(
                Single.fromCallable {
                    // The callable runs on the main thread, but enrichChats only schedules the
                    // network work, which runs on io; errors are printed.
                    enrichChats(jids)
                }.subscribeOn(AndroidSchedulers.mainThread()).subscribe({
                }, {
                    it.printStackTrace()
                })
            )
        }
    }

    override fun entriesUpdated(addresses: MutableCollection<Jid>?) {
    }

    override fun entriesDeleted(addresses: MutableCollection<Jid>?) {
        // remove chats
        val jids = addresses?.map {
            // Chat objects are built from the jids only, to serve as delete keys for the
            // repository.
            Chat((it.asEntityFullJidIfPossible() ?: it.asBareJid()).toString())
        }
        if (jids != null) {
            compositeDisposable.add(
                Single.fromCallable {
                    localRepository.deleteChats(jids)
                }.subscribeOn(Schedulers.io()).subscribe({
                }, {
                    it.printStackTrace()
                })
            )
        }
    }

    override fun presenceChanged(presence: Presence?) {
    }

    internal fun enrichChats(jids: List<String>) {
        // Remote chat details are stored; failures are only printed, unlike enrichContacts, which
        // shows them.
        enrichJids(jids, {
            handleChatsResponse(it)
        }, {
            it.printStackTrace()
        })
    }

    private fun enrichContacts(contacts: List<String>) {
        enrichJids(contacts, {
            // The same remote chat lookup is reused for senders and stored as Contact rows; a null
            // chat list is skipped.
            it.chats?.let { chats -> handleContactsResponse(chats) }
        }, {
            view?.showError(it)
        })
    }

    private fun handleContactsResponse(chats: List<Chat>) {
        compositeDisposable.add(
            Single.fromCallable {
                localRepository.storeContacts(chats.map { Contact(it) })
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                    view?.showError(it)
                })
        )

    }

    /**
     * Shared by enrichChats and enrichContacts: reads the token, asks for details of all jids in
     * one call, retries through retryManager like requestCredentials, and calls the callbacks on
     * the main thread.
     */
    private fun enrichJids(
        jids: List<String>,
        onNext: (ChatsResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            Single.fromCallable { Storage.accessToken }
                .flatMap { token -> remoteRepository.getChats(token, JidsWrapper(jids)) }
                .subscribeOn(Schedulers.io())
                .retryWhen { errorsFlowable ->
                    errorsFlowable.flatMap { error ->
                        retryManager.observeRetry(error)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError)
        )
    }

    private fun handleChatsResponse(chatsResponse: ChatsResponse) {
        // A response without chats stores nothing.
        chatsResponse.chats?.let {
            storeChats(it)
        }
    }

    private fun storeChats(chats: List<Chat>) {
        compositeDisposable.add(
            Single.fromCallable {
                localRepository.storeChats(chats)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                    view?.showError(it)
                })
        )
    }

    private fun processSystemMessage(chatMessage: ChatMessage) {
        // Only system messages with a group re-read the roster with this presenter as listener;
        // the returned list is discarded and errors are ignored.
        if (chatMessage.isSystem == true && !chatMessage.group.isNullOrEmpty()) {
            compositeDisposable.add(
                Completable
                    .fromCallable {
                        chatService?.getRosterEntries(this)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                        }, {
                        }
                    )
            )
        }
    }

    private fun storeMessages(messages: List<ChatMessage>) {
        compositeDisposable.add(
            Single.fromCallable {
                // Writes on an io thread; there is no main-thread step before the error callback.
                localRepository.storeMessages(messages)
            }.subscribeOn(Schedulers.io())
                .subscribe({
                }, {
                    view?.showError(it)
                })
        )
    }

    private fun mapOutgoingOrIncomingMessage(message: Message): ChatMessage {
        // The mapped viewed flag is overwritten: own messages, where from equals to, and system
        // messages count as viewed.
        val chatMessage = ChatMessage.mapFrom(message)
        // own messages (`from` equals `to`) and system messages are marked as viewed
        chatMessage.isViewed = chatMessage.from == chatMessage.to || (chatMessage.isSystem == true)
        return chatMessage
    }

    // endregion

    private fun updateChatsList(chats: MutableList<ChatInfoItem>) {
        when {
            // An empty list only shows the no-data state; the adapter keeps its previous items.
            chats.isEmpty() -> {
                view?.displayNoData(true)
            }
            else -> {
                calcAndDispatchDiff(chats, adapter.items)
                view?.displayContent(true)
            }
        }
    }

    private fun calcAndDispatchDiff(
        newList: MutableList<ChatInfoItem>,
        oldList: List<ChatInfoItem>?
    ) {
        val diffUtilCallback = ChatInfoItemDiffCallback(oldList, newList)
        // Move detection is on and the diff is computed on the main thread; items are replaced
        // before dispatch so the adapter's notifications match the new list.
        val diff = DiffUtil.calculateDiff(diffUtilCallback, true)
        adapter.items = newList
        diff.dispatchUpdatesTo(adapter)
    }

    override fun chatClick(view: View, chat: ChatWithMessages) {
        val chatItem = chat.chat
        // The unread count comes from the ModInbox map by jid, 0 if unknown, and is written into
        // the chat entity before it is shown.
        chatItem.unreadMessagesCount = chatsUnreadMessages[chat.chat.jid] ?: 0
        this.view?.showChatDetails(chatItem)
        Log.logViewAction(this::class.java, view)
    }

    override fun destroy() {
        // Listeners are removed from the service before unbinding, and the reference is cleared so
        // later safe calls do nothing.
        chatService?.removeConnectionListener(this)
        chatService?.removeReconnectionListener(this)
        chatService?.setStanzaListener(null)
        chatService?.removeRosterListener(this)
        view?.context?.unbindService(this)
        chatService = null
        super.destroy()
    }

    companion object {
        const val TAG = "ChatsPresenter"
    }
}
