/*
 * Runs the messenger screens against the chat server and backend that ChatStandIns brings up,
 * signed in as the pupil. The screens are CommunicationFragment in a bare activity,
 * ChatDetailsActivity and ParticipantsActivity. Other users act through extra clients from
 * standIns.client, and each test shuts down its own client at the end. Rows and messages arrive
 * asynchronously, so tests wait with idleUntil on the texts of RecyclerViews. answerTheTeacher
 * opens the tab, taps the teacher's chat row, builds the started activity and sends a reply; two
 * tests use it.
 */
package ru.jaltatec.app.ui.main.sections.communication

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.arlib.floatingsearchview.FloatingSearchView
import com.google.android.material.tabs.TabLayout
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Message
import org.jxmpp.jid.impl.JidCreate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.view.ChatDetailsActivity
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.view.ChatMessageMenuDialogFragment
import ru.jaltatec.app.ui.main.sections.communication.participants.view.ParticipantsActivity
import ru.jaltatec.app.ui.main.sections.communication.view.CommunicationFragment

// native graphics: the letter avatars measure their text
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {
    private lateinit var standIns: ChatStandIns
    /**
     * Set by openTab; chats() and the tab lookups need openTab to have run first.
     */
    private lateinit var tab: AppCompatActivity

    @Before
    fun setUp() {
        standIns = ChatStandIns("pupil", "pupil123")
    }

    @After
    fun tearDown() = standIns.stop()

    /** The communication tab as the bottom navigation shows it. */
    private fun openTab(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        tab = controller.setup().get()
        tab.supportFragmentManager.beginTransaction().add(android.R.id.content, CommunicationFragment()).commitNow()
        return tab
    }

    /** The chats page once the pager has laid it out. */
    private fun chats() = tab.findViewById<RecyclerView?>(R.id.chatsRecyclerView)?.texts().orEmpty()

    /**
     * The first laid-out row whose texts contain the given text; first() throws
     * NoSuchElementException if no such row is shown.
     */
    private fun RecyclerView.row(text: String) = (0 until childCount).map { getChildAt(it) }.first { text in it.texts() }

    /**
     * Type chat makes the stanza a one-to-one message.
     */
    private fun message(to: String, text: String) = Message(JidCreate.from(to), text).apply { type = Message.Type.chat }

    /** The teacher's chat opened from the chats tab, and "Хорошо, принесу" sent in it. */
    private fun answerTheTeacher(): ChatDetailsActivity {
        openTab()
        idleUntil { "Данияр, принеси завтра дневник" in chats() }
        tab.findViewById<RecyclerView>(R.id.chatsRecyclerView).row("Ким Ольга").performClick()
        // The row click only records the intent, so the activity is built from it by hand.
        val chat = Robolectric.buildActivity(ChatDetailsActivity::class.java, shadowOf(tab).nextStartedActivity).setup().get()
        idleUntil { "Данияр, принеси завтра дневник" in chat.findViewById<View>(R.id.messagesRecyclerView).texts() }

        chat.findViewById<EditText>(R.id.messageEditText).setText("Хорошо, принесу")
        chat.findViewById<View>(R.id.sendButton).performClick()
        return chat
    }

    @Test
    fun chatsTabListsGroupsThenDialogsWithTheirLastMessages() {
        openTab()
        // Waits until the last message of each of the three chats is shown.
        idleUntil { chats().containsAll(listOf("Сбор в 9:00 у школы", "Хорошо, пятёрка!", "Данияр, принеси завтра дневник")) }

        val texts = chats()
        // Filtering to the headers and titles checks their order: the groups section and its chat
        // come before the dialogs section and its two chats.
        assertEquals(listOf("Группы", "Ученики 7А", "Диалоги", "Сериковна Айгуль", "Ким Ольга"),
            texts.filter { it in listOf("Группы", "Ученики 7А", "Диалоги", "Сериковна Айгуль", "Ким Ольга") })
        // A chat's last message comes after its title in the row texts.
        assertTrue(texts.indexOf("Сбор в 9:00 у школы") > texts.indexOf("Ученики 7А"))
    }

    @Test
    fun contactsTabListsContactsAndFiltersByTypedText() {
        openTab()
        // Tab index 1 is the contacts page.
        tab.findViewById<TabLayout>(R.id.communicationTabs).getTabAt(1)!!.select()
        // The lookup can return null because the page is not laid out until the pager reaches it.
        val contacts = { tab.findViewById<RecyclerView?>(R.id.contsctsRecyclerView)?.texts().orEmpty() }
        idleUntil { contacts().containsAll(listOf("Ким Ольга", "Сериковна Айгуль")) }

        (tab.findViewById<FloatingSearchView>(R.id.searchView).getChildAt(0) as EditText).setText("ким")
        idleUntil { "Сериковна Айгуль" !in contacts() }

        assertEquals(listOf("Ким Ольга"), contacts())
    }

    @Test
    fun sentMessageReachesTheOtherUserAndBecomesTheChatsLastMessage() {
        val teacher = standIns.client("teacher", "teacher123", 1004)
        val received = CopyOnWriteArrayList<String>()
        // Registered before the reply is sent so it is not missed; the copy-on-write list lets the
        // listener thread add while the test reads.
        teacher.addAsyncStanzaListener(StanzaListener { received.add((it as Message).body) }, StanzaTypeFilter(Message::class.java))
        val chat = answerTheTeacher()
        idleUntil { "Хорошо, принесу" in received && "Хорошо, принесу" in chats() }

        // filterNotNull drops received messages that have no body.
        assertEquals(listOf("Хорошо, принесу"), received.filterNotNull())
        assertTrue("Хорошо, принесу" in chats())
        // Sending clears the input field.
        assertEquals("", chat.findViewById<EditText>(R.id.messageEditText).text.toString())

        // a picked file is uploaded and its link sent to the chat
        val file = java.io.File.createTempFile("homework", ".txt").apply { writeText("стр. 12") }
        chat.findViewById<View>(R.id.attachButton).performClick()
        // The attach button starts a picker for a result; answering it with the file's URI starts
        // the upload and the link message.
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
            android.content.Intent().setData(android.net.Uri.fromFile(file)))
        idleUntil { received.any { it?.contains("/messenger/files/") == true } }
        assertTrue(received.any { it?.contains("/messenger/files/") == true })
        teacher.instantShutdown()
    }

    @Test
    fun deletedOwnMessageStaysGoneWhenTheChatIsOpenedAgain() {
        val parent = standIns.client("parent", "parent123", 1001)
        val arrived = CopyOnWriteArrayList<String>()
        // Collects the bodies the pupil's dispatcher receives, so the test knows the parent's
        // later message arrived before the chat is reopened.
        DnevnikApp.instance.chatDispatcher.addStanzaListener(StanzaListener { (it as? Message)?.body?.let(arrived::add) })
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatDetailsActivity::class.java).putExtra("jid", "user1001@chat.local")
        val first = Robolectric.buildActivity(ChatDetailsActivity::class.java, intent).setup()
        val messages = { first.get().findViewById<RecyclerView>(R.id.messagesRecyclerView) }
        idleUntil { "Хорошо, пятёрка!" in messages().texts() }

        // A long click opens the message menu fragment.
        messages().row("Хорошо, пятёрка!").performLongClick()
        val menu = { first.get().supportFragmentManager.findFragmentByTag(ChatMessageMenuDialogFragment.TAG)?.view }
        idleUntil { menu() != null }
        menu()!!.findViewById<View>(R.id.removeButton).performClick()
        idleUntil { "Хорошо, пятёрка!" !in messages().texts() }
        // Keeping only texts that end in ? or ! leaves the message bodies.
        assertEquals(listOf("Как прошла контрольная?"), messages().texts().filter { it.endsWith("?") || it.endsWith("!") })

        // turned with the menu open, the screen is rebuilt and the menu, without its message, closes
        messages().row("Как прошла контрольная?").performLongClick()
        idleUntil { menu() != null }
        // recreate rebuilds the activity the way a configuration change would.
        first.recreate()
        idleUntil { menu() == null && "Как прошла контрольная?" in messages().texts() }
        assertEquals(null, first.get().supportFragmentManager.findFragmentByTag(ChatMessageMenuDialogFragment.TAG))

        // reopened, the chat reads the archive again, which brings the deleted message and one sent meanwhile
        first.pause().stop().destroy()
        // Sent while the chat is closed, so only the reopened chat's load can show it.
        parent.sendStanza(message("user1002@chat.local", "Вы дома?"))
        idleUntil { "Вы дома?" in arrived }
        val again = Robolectric.buildActivity(ChatDetailsActivity::class.java, intent).setup().get()
        val texts = { again.findViewById<View>(R.id.messagesRecyclerView).texts() }
        idleUntil { "Вы дома?" in texts() }
        // Newest first: the new message, then the remaining question; the deleted message is not
        // expected.
        assertEquals(listOf("Вы дома?", "Как прошла контрольная?"), texts().filter { it.endsWith("?") || it.endsWith("!") })
        parent.instantShutdown()
    }

    @Test
    fun messagesOfTwoDaysShowEachDayAndTheUnreadOnesAfterTheNewMessagesDivider() {
        val chat = answerTheTeacher()
        // Milliseconds are divided by 1000 before formatting.
        val day = { ms: Long -> DateFormat.dateFromTimestamp(ms / 1000, DateFormat.HUMAN_FORMAT_13) }
        // Top-to-bottom order: the earlier day's header, the new-messages divider, the unread
        // teacher message, today's header, then the reply.
        val expected = listOf(day(Instant.parse("2024-05-13T08:10:00Z").toEpochMilli()), "Новые сообщения",
            "Данияр, принеси завтра дневник", day(System.currentTimeMillis()), "Хорошо, принесу")
        // the list lays out newest first from the bottom
        val shown = { chat.findViewById<View>(R.id.messagesRecyclerView).texts().filter { it in expected }.reversed() }
        idleUntil { shown() == expected }

        assertEquals(expected, shown())
    }

    @Test
    fun chatRowUpdatedByAMessageOfAnotherAuthorShowsTheAuthor() {
        val parent = standIns.client("parent", "parent123", 1001)
        openTab()
        idleUntil { "Хорошо, пятёрка!" in chats() }

        // A message from the parent to the pupil updates that chat's row.
        parent.sendStanza(message("user1002@chat.local", "Вы дома?"))
        val row = { tab.findViewById<RecyclerView>(R.id.chatsRecyclerView).row("Сериковна Айгуль").texts() }
        idleUntil { "Сериковна А." in row() && "Вы дома?" in row() }

        // Dropping texts that contain a colon leaves the title, the shortened author name and the
        // body, in that order.
        assertEquals(listOf("Сериковна Айгуль", "Сериковна А.", "Вы дома?"), row().filter { ':' !in it })
        parent.instantShutdown()
    }

    @Test
    fun groupOpenedByJidShowsItsParticipantsClassTeacherFirst() {
        // Any activity works as the context for the explicit intent.
        val intent = Intent(Robolectric.setupActivity(AppCompatActivity::class.java), ChatDetailsActivity::class.java)
            .putExtra("jid", "students_7a@muc.chat.local")
        val controller = Robolectric.buildActivity(ChatDetailsActivity::class.java, intent).setup()
        val group = controller.get()
        idleUntil { "Сбор в 9:00 у школы" in group.findViewById<View>(R.id.messagesRecyclerView).texts() }

        // clickMenuItem fires the options item directly, without a visible toolbar.
        shadowOf(group).clickMenuItem(R.id.actionParticipants)
        idleUntil { shadowOf(group).peekNextStartedActivity() != null }
        val participants = Robolectric.buildActivity(ParticipantsActivity::class.java, shadowOf(group).nextStartedActivity).setup().get()
        val names = { participants.findViewById<RecyclerView>(R.id.participantsRecyclerView).texts() }
        idleUntil { names().containsAll(listOf("Ким Ольга", "Ахметов Данияр")) }

        // The role label comes right after the class teacher's name, and both come before the
        // pupil.
        assertEquals(listOf("Ким Ольга", "Классный руководитель", "Ахметов Данияр"), names())
        assertEquals("Ученики 7А", participants.title)
    }
}
