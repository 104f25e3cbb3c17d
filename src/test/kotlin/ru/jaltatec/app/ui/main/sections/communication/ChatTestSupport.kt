/*
 * Starts the in-process backend and a chat server, signs the app in, and makes Robolectric answer
 * the app's bindService for SmackChatService with a service built here. client opens another
 * user's XMPP connection over plain loopback, making up to three login attempts. stop closes the
 * app's chat connection first, then the chat server, then the backend.
 */
package ru.jaltatec.app.ui.main.sections.communication

import android.content.ComponentName
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import backend.ChatServer
import java.net.InetAddress
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.login.RemoteLoginRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.chat.SmackChatService

/** Both stand-ins for a chat test, the app signed in as [login]; Robolectric binds the app's SmackChatService. */
class ChatStandIns(login: String, password: String) {
    val backend: Backend = startBackend()
    /**
     * The port is read back later through port(), so client does not rely on a fixed number.
     */
    val chatServer: ChatServer = ChatServer(backend).start(0)

    init {
        // blockingGet waits for the login request, so the token and login are in Storage before
        // the service is created and bound below.
        Storage.setLoginData(RemoteLoginRepository().getUserToken(login, password).blockingGet(), login)
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(SmackChatService::class.java)
        // The binder from onBind is registered with the shadow application, so a bindService for
        // this ComponentName receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, SmackChatService::class.java), service.onBind(null))
    }

    /** Another user's own chat connection, as his device would open it. */
    fun client(login: String, password: String, userId: Long): XMPPTCPConnection {
        val token = RemoteLoginRepository().getUserToken(login, password).blockingGet().accessToken
        // The access token serves as the XMPP password for user<userId>@chat.local, and with
        // security disabled no TLS is negotiated.
        val configuration = XMPPTCPConnectionConfiguration.builder()
            .setXmppDomain("chat.local").setHostAddress(InetAddress.getLoopbackAddress()).setPort(chatServer.port())
            .setUsernameAndPassword("user$userId@chat.local", token)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build()
        // the stand-in's stream restart after SASL now and then loses the race with the client: sign in again
        return (1..3).firstNotNullOf { attempt ->
            val connection = XMPPTCPConnection(configuration)
            try {
                connection.connect().login()
                connection
            } catch (e: Exception) {
                // Each failed connection is shut down at once; attempts 1 and 2 yield null so
                // firstNotNullOf tries again, and the third rethrows its exception.
                connection.instantShutdown()
                if (attempt == 3) throw e else null
            }
        }
    }

    fun stop() {
        DnevnikApp.instance.chatDispatcher.connection?.instantShutdown()
        chatServer.stop()
        backend.stop()
    }
}

/** The texts a view tree shows. */
fun View.texts(): List<String> = when (this) {
    is TextView -> if (visibility == View.VISIBLE && text.isNotEmpty()) listOf(text.toString()) else emptyList()
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
