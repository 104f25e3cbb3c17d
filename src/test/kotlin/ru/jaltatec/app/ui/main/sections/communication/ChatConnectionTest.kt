/*
 * Exercises the app-wide chat dispatcher that MainPresenter starts when the stored user context
 * has the messenger experiment on. Each test builds ChatStandIns signed in as the pupil and resets
 * the chat unread count to 0. The tests check three things: the unread total published through
 * NewContentIndicators, the pupil's presence as a second client sees it while the presenter gets
 * pause and resume events, and a reconnect with a new sign-in after the server drops the pupil's
 * sessions.
 */
package ru.jaltatec.app.ui.main.sections.communication

import androidx.lifecycle.Lifecycle
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Presence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.jaltatec.app.core.di.modules.MainScreenModule
import ru.jaltatec.app.core.networking.responses.Experiments
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.utils.NewContentIndicators
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.MainPresenter

/** The app-wide chat connection the shell opens when the messenger experiment is on. */
@RunWith(RobolectricTestRunner::class)
class ChatConnectionTest {
    private lateinit var standIns: ChatStandIns
    /**
     * A getter, so it reads the dispatcher from the app instance each time.
     */
    private val dispatcher get() = DnevnikApp.instance.chatDispatcher

    @Before
    fun setUp() {
        standIns = ChatStandIns("pupil", "pupil123")
        // NewContentIndicators is shared between tests, so a count left over from another test
        // would end the badge wait at once.
        NewContentIndicators.updateChatsCount(0)
    }

    @After
    fun tearDown() = standIns.stop()

    /** The shell's presenter after a launch that stored the user's context with the messenger experiment on. */
    private fun mainPresenter(): MainPresenter {
        val component = DnevnikApp.dnevnikAppComponent
        val settings = component.settingsRepository()
        // Only the experiments list is set, holding the Messenger entry.
        settings.storeUserContext(UserContextResponse(experiments = Experiments(arrayListOf("Messenger"))))
        return MainScreenModule().provideMainPresenter(settings, RuntimeEnvironment.getApplication(), component.retryManager(),
            component.subscriptionStateProvider())
    }

    @Test
    fun tabBadgeCountsTheUsersUnreadMessages() {
        mainPresenter()
        // Polls until the value read is no longer 0.
        idleUntil { NewContentIndicators.newChatsCountSubject.blockingFirst() != 0 }

        // one from the teacher's dialog, two in the class group
        assertEquals(3, NewContentIndicators.newChatsCountSubject.blockingFirst())
    }

    @Test
    fun presenceFollowsTheScreenResumedAndPaused() {
        val teacher = standIns.client("teacher", "teacher123", 1004)
        val pupilPresence = AtomicReference<Presence.Type>()
        // The filter keeps presences from the pupil's JID, user1002 with any domain and resource;
        // the listener keeps only the latest type.
        teacher.addAsyncStanzaListener(StanzaListener { pupilPresence.set((it as Presence).type) },
            { it is Presence && it.from.toString().startsWith("user1002@") })
        val presenter = mainPresenter()
        // Building the presenter is enough for the pupil to announce available presence.
        idleUntil { pupilPresence.get() == Presence.Type.available }

        presenter.onNewEvent(Lifecycle.Event.ON_PAUSE)
        idleUntil { pupilPresence.get() == Presence.Type.unavailable }
        assertEquals(Presence.Type.unavailable, pupilPresence.get())

        presenter.onNewEvent(Lifecycle.Event.ON_RESUME)
        idleUntil { pupilPresence.get() == Presence.Type.available }
        assertEquals(Presence.Type.available, pupilPresence.get())
        teacher.instantShutdown()
    }

    @Test
    fun lostConnectionIsReopenedAndSignedInAgain() {
        val logins = AtomicInteger()
        // Only authenticated counts, once for each connect or reconnect that signs in.
        dispatcher.addConnectionListener(object : ConnectionListener {
            override fun connected(connection: XMPPConnection) {}
            override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
                logins.incrementAndGet()
            }
            override fun connectionClosed() {}
            override fun connectionClosedOnError(e: Exception) {}
        })
        dispatcher.connect()
        idleUntil { logins.get() == 1 }

        // Dropping the pupil's sessions on the server forces a reconnect; a second authentication
        // shows the dispatcher signed in again.
        standIns.chatServer.dropSessions(1002)
        idleUntil { logins.get() == 2 }

        assertEquals(2, logins.get())
        assertEquals(true, dispatcher.connection?.isAuthenticated)
    }
}
