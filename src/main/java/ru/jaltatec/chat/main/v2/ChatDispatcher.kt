/*
 * Holds one XMPP connection for the signed-in user and passes its events to listeners that screens
 * register. connect fetches context and credentials from the backend, then logs in on a single
 * worker thread, which also sends presence and queued inbox requests one at a time. Incoming
 * stanzas go through dispatch: inbox entries fill unreadCounts per conversation, the inbox reply's
 * closing IQ publishes the counts through chatCache, and a new message from someone else asks for
 * the inbox again. Connection events reach the listeners through forwarder, which also requests
 * the inbox after each sign-in.
 */
package ru.jaltatec.chat.main.v2

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.ReconnectionListener
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.RosterListener
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.mam.MamManager
import org.jivesoftware.smackx.muclight.MultiUserChatLightManager
import org.jxmpp.jid.impl.JidCreate
import ru.jaltatec.app.core.networking.responses.ChatContextResponse
import ru.jaltatec.app.core.networking.responses.ChatCredsResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.chat.db.entity.ChatMessage
import ru.jaltatec.chat.modInbox.ModInboxIqProvider
import ru.jaltatec.chat.modInbox.ModInboxProvider
import ru.jaltatec.chat.modInbox.ModInboxQuery

/**
 * The user's chat connection, app-wide: MainPresenter connects it and follows the unread count, the chat screens
 * reach it through SmackChatService. It reconnects by itself after a lost connection.
 */
class ChatDispatcher {
    /**
     * Lives as long as the dispatcher, so its subscribers keep receiving counts across
     * reconnections.
     */
    val chatCache = ChatCache()

    /**
     * Volatile: written on the worker thread, read from the stanza thread (through myJid) and from
     * the screens.
     */
    @Volatile
    var connection: XMPPTCPConnection? = null
        private set
    var mucHostName: String? = null
        private set

    /**
     * Copy-on-write sets let listeners be added or removed while an event is being delivered;
     * adding the same listener twice keeps one.
     */
    private val stanzaListeners = CopyOnWriteArraySet<StanzaListener>()
    private val connectionListeners = CopyOnWriteArraySet<ConnectionListener>()
    private val reconnectionListeners = CopyOnWriteArraySet<ReconnectionListener>()
    /**
     * Logins, presence sends and the inbox requests handed to it run one after another, so a
     * presence queued after a login is sent only once that login has finished or failed.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Guarded by synchronizing on the map itself, as requestLastMessages clears it on the caller's
     * thread while countUnread fills it on the stanza thread.
     */
    private val unreadCounts = mutableMapOf<String, Int>()

    /** Connects with the credentials and context the backend gives the signed-in user. */
    fun connect() {
        val api = DnevnikApp.dnevnikAppComponent.dnevnikApi()
        val token = Storage.accessToken
        // zipWith waits for both responses; if either fails, the error is only printed and no
        // login is tried. Missing jid or token become empty strings.
        api.getChatContext(token)
            .zipWith(api.getChatCredentials(token), BiFunction { context: ChatContextResponse, creds: ChatCredsResponse -> context to creds })
            .subscribeOn(Schedulers.io())
            .subscribe({ (context, creds) ->
                connect(creds.jid.orEmpty(), creds.token.orEmpty(), creds.serviceName, context.hostName, context.tcpPort,
                    context.mucHostName.orEmpty())
            }, { it.printStackTrace() })
    }

    /** Logs in as [jid] unless that user is connected already, in which case the listeners hear so again. */
    fun connect(jid: String, token: String, serviceName: String, hostName: String, port: Int, mucHostName: String) {
        // Everything below runs on the worker thread.
        worker.execute {
            val current = connection
            // The same user already signed in gets no new connection; listeners hear authenticated
            // with resumed false, so a late screen still learns that the chat is up.
            if (current != null && current.configuration.username.toString() == jid && current.isAuthenticated) {
                connectionListeners.forEach { it.authenticated(current, false) }
                return@execute
            }
            // A connection for another user, or one not signed in, is dropped at once.
            current?.instantShutdown()
            this.mucHostName = mucHostName
            // The inbox parsers are registered before the connection is built, so its first
            // stanzas are parsed with them.
            ProviderManager.addExtensionProvider(ModInboxProvider.ELEMENT, ModInboxProvider.NAMESPACE, ModInboxProvider())
            ProviderManager.addIQProvider("fin", ModInboxProvider.NAMESPACE, ModInboxIqProvider())
            val configuration = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(serviceName)
                .setHostAddress(InetAddress.getByName(hostName))
                .setPort(port)
                .setUsernameAndPassword(jid, token)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build()
            val created = XMPPTCPConnection(configuration)
            // Calls that wait for a reply, such as roster loads and archive or room queries, fail
            // after 15 000 ms.
            created.replyTimeout = REPLY_TIMEOUT_MS
            // Published before login, so getRosterEntries and the screens see it while signing in.
            connection = created
            created.addConnectionListener(forwarder)
            // A sync listener: dispatch runs on the connection's reading thread in order of
            // arrival; the filter lets through only messages and the inbox's closing IQ.
            created.addSyncStanzaListener(StanzaListener { dispatch(it) },
                StanzaFilter { it is Message || it is ModInboxIqProvider.Result })
            // After a lost connection Smack retries every 2 seconds; the forwarder relays the
            // countdown and failures.
            ReconnectionManager.getInstanceFor(created).apply {
                setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY)
                setFixedDelay(RECONNECTION_DELAY_SECONDS)
                enableAutomaticReconnection()
                addReconnectionListener(forwarder)
            }
            // a failed sign-in is tried again, as the reconnection does once signed in
            for (attempt in 1..LOGIN_ATTEMPTS) {
                try {
                    // Each attempt reuses the same connection object, shut down after a failure.
                    // With 3 attempts and a 2 s delay, three failures sleep about 4 s in all, then
                    // listeners get connectionClosedOnError with the last exception.
                    created.connect().login()
                    return@execute
                } catch (e: Exception) {
                    e.printStackTrace()
                    created.instantShutdown()
                    if (attempt == LOGIN_ATTEMPTS) forwarder.connectionClosedOnError(e)
                    else Thread.sleep(RECONNECTION_DELAY_SECONDS * 1000L)
                }
            }
        }
    }

    fun sendOnlinePresence() = sendPresence(Presence.Type.available)

    fun sendOfflinePresence() = sendPresence(Presence.Type.unavailable)

    private fun sendPresence(type: Presence.Type) {
        worker.execute {
            // Without a signed-in connection the presence is dropped.
            connection?.takeIf { it.isAuthenticated }?.sendStanza(Presence(type))
        }
    }

    fun addConnectionListener(listener: ConnectionListener) = connectionListeners.add(listener)
    fun removeConnectionListener(listener: ConnectionListener) = connectionListeners.remove(listener)
    fun addReconnectionListener(listener: ReconnectionListener) = reconnectionListeners.add(listener)
    fun removeReconnectionListener(listener: ReconnectionListener) = reconnectionListeners.remove(listener)
    fun addStanzaListener(listener: StanzaListener) = stanzaListeners.add(listener)
    fun removeStanzaListener(listener: StanzaListener) = stanzaListeners.remove(listener)

    /** The bare jid of the signed-in chat user. */
    val myJid: String? get() = connection?.configuration?.username?.toString()

    /** The roster's chat jids (dialogs and rooms); blocks until the roster is loaded. */
    fun getRosterEntries(listener: RosterListener): List<String> {
        // The listener is added before any loading, so it also hears the load itself.
        val roster = Roster.getInstanceFor(connection ?: throw IllegalStateException("chat is not connected"))
        roster.addRosterListener(listener)
        if (!roster.isLoaded) roster.reloadAndWait()
        return roster.entries.map { it.jid.toString() }
    }

    fun removeRosterListener(listener: RosterListener) {
        connection?.let { Roster.getInstanceFor(it).removeRosterListener(listener) }
    }

    /** Asks the server's inbox for each conversation's newest message and unread count. */
    fun requestLastMessages() {
        // Cleared first, so a conversation missing from the new reply loses its old count; nothing
        // is published until the closing IQ arrives.
        synchronized(unreadCounts) { unreadCounts.clear() }
        // Does nothing unless signed in; the random id tags this query.
        connection?.takeIf { it.isAuthenticated }?.sendStanza(ModInboxQuery(UUID.randomUUID().toString()))
    }

    /** Sends a text to a user (a dialog) or a room; returns what was sent. */
    fun sendMessage(to: String, text: String, group: Boolean): Message {
        val message = Message(JidCreate.from(to), text)
        // The type picks room or dialog delivery; the message is returned as sent, with the stanza
        // id it carries.
        message.type = if (group) Message.Type.groupchat else Message.Type.chat
        (connection ?: throw IllegalStateException("chat is not connected")).sendStanza(message)
        return message
    }

    /** A page of the archive of the conversation with [with], older than [beforeId] (the newest page when null). */
    fun loadArchive(with: String, beforeId: String?, max: Int): List<ChatMessage> {
        // Limits the query to one conversation partner or room, at most max messages per page.
        val args = MamManager.MamQueryArgs.builder().limitResultsToJid(JidCreate.from(with)).setResultPageSizeTo(max)
        // A null beforeId asks for the newest page; otherwise the page just older than that
        // archive id.
        if (beforeId == null) args.queryLastPage() else args.beforeUid(beforeId)
        val query = MamManager.getInstanceFor(connection ?: throw IllegalStateException("chat is not connected"))
            .queryArchive(args.build())
        // Each archived message is mapped as a live one, then given its archive id, the forwarded
        // delay's time (null when there is none) and marked viewed.
        return query.mamResultExtensions.map { result ->
            val message = result.forwarded.forwardedStanza as Message
            ChatMessage.mapFrom(message).copy(extId = result.id,
                createdDateTime = result.forwarded.delayInformation?.stamp?.time, isViewed = true)
        }
    }

    /** The members of a MUC Light room (members and owners who are users). */
    fun getRoomMembers(room: String): Set<String> {
        // Asks the server for the room's affiliations, so this blocks up to the reply timeout.
        val affiliations = MultiUserChatLightManager.getInstanceFor(connection ?: throw IllegalStateException("chat is not connected"))
            .getMultiUserChatLight(JidCreate.entityBareFrom(room)).affiliations
        return ReloadChatMembersFunction.apply(affiliations).keys.map { it.toString() }.toSet()
    }

    private fun dispatch(stanza: Stanza) {
        if (stanza is Message) {
            // An inbox entry arrives as a message carrying the inbox extension.
            val inbox = stanza.getExtension(ModInboxProvider.ELEMENT, ModInboxProvider.NAMESPACE) as? ModInboxProvider.Result
            // Inbox entries only update counts; any other message with a body from someone else
            // triggers a new inbox query, while the user's own echoes and bodyless messages do
            // not.
            if (inbox != null) countUnread(inbox)
            else if (stanza.body != null && stanza.from?.asBareJid()?.toString() != myJid) {
                // a new message: the server's unread counts have changed
                worker.execute { requestLastMessages() }
            }
        } else if (stanza is ModInboxIqProvider.Result) {
            // The closing IQ ends an inbox reply; a copy is published, so a later clear does not
            // alter what subscribers hold.
            chatCache.publish(synchronized(unreadCounts) { unreadCounts.toMap() })
        }
        // Every stanza then reaches the screens' listeners, after the counts are updated.
        stanzaListeners.forEach { it.processStanza(stanza) }
    }

    private fun countUnread(result: ModInboxProvider.Result) {
        val message = result.message ?: return
        val from = message.from.orEmpty().substringBefore("/")
        // The key is the other side: a room message or one from another user keys by the sender's
        // bare jid; a message the user sent, e.g. from me@s/phone to b@s, keys by b@s.
        val conversation = if (message.type == Message.Type.groupchat.name || from != myJid) from
        else message.to.orEmpty().substringBefore("/")
        // An unread value that is missing or not a number counts as 0.
        synchronized(unreadCounts) { unreadCounts[conversation] = result.unread?.toIntOrNull() ?: 0 }
    }

    /**
     * Added to every new connection, so the screens' listeners survive a change of connection
     * without registering again.
     */
    private val forwarder = object : ConnectionListener, ReconnectionListener {
        override fun connected(connection: XMPPConnection) = connectionListeners.forEach { it.connected(connection) }

        override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
            // The inbox request is queued on the worker, so listeners are told without waiting for
            // it.
            worker.execute { requestLastMessages() }
            connectionListeners.forEach { it.authenticated(connection, resumed) }
        }

        override fun connectionClosed() = connectionListeners.forEach { it.connectionClosed() }
        override fun connectionClosedOnError(e: Exception) = connectionListeners.forEach { it.connectionClosedOnError(e) }
        override fun reconnectingIn(seconds: Int) = reconnectionListeners.forEach { it.reconnectingIn(seconds) }
        override fun reconnectionFailed(e: Exception) = reconnectionListeners.forEach { it.reconnectionFailed(e) }
    }

    class ChatCache {
        /**
         * Starts with an empty map and replays the latest value, so a new subscriber gets a total
         * of 0 until the first inbox reply.
         */
        private val unread = BehaviorSubject.createDefault(UnreadChats(emptyMap()))
        val chatsUnreadCount: Observable<UnreadChats> get() = unread

        internal fun publish(counts: Map<String, Int>) = unread.onNext(UnreadChats(counts))
    }

    /** Unread messages per chat. */
    class UnreadChats(val counts: Map<String, Int>) {
        /** All chats' unread messages; never null, as RxJava carries no nulls (MainPresenter maps the stream with it). */
        fun mapUnreadChatsCount(): Int? = counts.values.sum()
    }

    companion object {
        const val RECONNECTION_DELAY_SECONDS = 2
        const val REPLY_TIMEOUT_MS = 15_000L
        const val LOGIN_ATTEMPTS = 3
    }
}
