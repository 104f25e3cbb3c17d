/*
 * Lets the chat screens reach the app-wide ChatDispatcher by binding a service: the binder's
 * getService returns this service, and each method passes straight through to the dispatcher. The
 * service's only state of its own is the last stanza listener it set, so a new one can first take
 * the old one off the dispatcher.
 */
package ru.jaltatec.chat

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.ReconnectionListener
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.roster.RosterListener
import ru.jaltatec.app.ui.main.general.DnevnikApp

/** The chat connection as the chat screens bind it: the app's one ChatDispatcher. */
class SmackChatService : Service() {
    inner class ConnectionServiceBinder : Binder() {
        fun getService(): SmackChatService = this@SmackChatService
    }

    /**
     * A getter rather than a stored field, so every call reads whatever dispatcher the application
     * holds at that moment.
     */
    private val dispatcher get() = DnevnikApp.instance.chatDispatcher

    /**
     * Each bind gets a new binder, and every binder returns the same service.
     */
    override fun onBind(intent: Intent?): IBinder = ConnectionServiceBinder()

    /**
     * Null until the dispatcher has created a connection.
     */
    val connectionConfiguration: ConnectionConfiguration? get() = dispatcher.connection?.configuration

    fun addConnectionListener(listener: ConnectionListener) = dispatcher.addConnectionListener(listener)
    fun removeConnectionListener(listener: ConnectionListener) = dispatcher.removeConnectionListener(listener)
    fun addReconnectionListener(listener: ReconnectionListener) = dispatcher.addReconnectionListener(listener)
    fun removeReconnectionListener(listener: ReconnectionListener) = dispatcher.removeReconnectionListener(listener)

    private var stanzaListener: StanzaListener? = null

    /** The one listener the chats list sets, in place of the one it set before. */
    fun setStanzaListener(listener: StanzaListener?) {
        // Removing first keeps at most one listener from this service registered; passing null
        // only clears it.
        stanzaListener?.let { dispatcher.removeStanzaListener(it) }
        stanzaListener = listener?.also { dispatcher.addStanzaListener(it) }
    }

    /**
     * Returns at once: the dispatcher logs in on its worker thread, and the outcome reaches the
     * connection listeners.
     */
    fun connect(jid: String, token: String, serviceName: String, hostName: String, port: Int, mucHostName: String) =
        dispatcher.connect(jid, token, serviceName, hostName, port, mucHostName)

    /**
     * Throws when there is no connection and blocks until the roster is loaded; the listener stays
     * on the roster until removeRosterListener.
     */
    fun getRosterEntries(listener: RosterListener): List<String> = dispatcher.getRosterEntries(listener)
    fun removeRosterListener(listener: RosterListener) = dispatcher.removeRosterListener(listener)
    fun requestLastMessages() = dispatcher.requestLastMessages()
}
