/*
 * Checks chat parsing and member rules without a server: ModInboxDeserializer on inbox result XML,
 * and ReloadChatMembersFunction on a map of room affiliations. inboxResult wraps a stanza in a
 * result and forwarded envelope with a fixed unread count of 2 and a delay stamp, so each test
 * supplies only the inner message.
 */
package ru.jaltatec.app.ui.main.sections.communication

import android.util.Xml
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.jivesoftware.smackx.muclight.MUCLightAffiliation
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.robolectric.RobolectricTestRunner
import org.xmlpull.v1.XmlPullParser
import ru.jaltatec.chat.main.v2.ReloadChatMembersFunction
import ru.jaltatec.chat.modInbox.ModInboxDeserializer

@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    private fun inboxResult(inner: String) = Xml.newPullParser().run {
        // Namespace processing is on, so elements are matched by their namespace as well as their
        // name.
        setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        setInput(StringReader("<result xmlns='erlang-solutions.com:xmpp:inbox:0' queryid='q' unread='2'>" +
            "<forwarded xmlns='urn:xmpp:forward:0'><delay xmlns='urn:xmpp:delay' stamp='2024-05-13T10:01:00Z'/>$inner" +
            "</forwarded></result>"))
        // nextTag moves the parser onto the result start tag, where deserialize begins reading.
        nextTag()
        ModInboxDeserializer.deserialize(this)
    }

    @Test
    fun inboxResultGivesTheLastMessageItsUnreadCountAndStamp() {
        val result = inboxResult("<message xmlns='jabber:client' id='m5' type='groupchat' " +
            "from='room@muc.chat.local/user1004@chat.local' to='user1002@chat.local'><body>Сбор</body></message>")

        assertEquals("2", result.unread)
        assertEquals("2024-05-13T10:01:00Z", result.stamp)
        val message = result.message!!
        assertEquals(listOf("m5", "groupchat", "room@muc.chat.local/user1004@chat.local", "user1002@chat.local", "Сбор"),
            listOf(message.id, message.type, message.from, message.to, message.body))
    }

    @Test
    fun inboxAffiliationNoticeNamesTheUserAfterTheRoomWithTheAffiliationAsText() {
        val message = inboxResult("<message xmlns='jabber:client' id='n1' type='groupchat' from='room@muc.chat.local' " +
            "to='user1002@chat.local'><x xmlns='urn:xmpp:muclight:0#affiliations'>" +
            "<user affiliation='none'>user1001@chat.local</user></x></message>").message!!

        assertTrue(message.isAffiliation)
        // The notice's from is the room with the affected user added as resource, and the
        // affiliation value becomes the body.
        assertEquals("room@muc.chat.local/user1001@chat.local", message.from)
        assertEquals("none", message.body)
    }

    @Test
    fun roomMembersAreUsersWhoAreMembersOrOwners() {
        val jid = { s: String -> JidCreate.from(s) as Jid }
        // The bot entry is a member yet is expected to be excluded, so the result depends on the
        // JID as well as the affiliation; the none entry is dropped by its affiliation.
        val affiliations = hashMapOf(jid("user1@chat.local") to MUCLightAffiliation.owner, jid("user2@chat.local") to MUCLightAffiliation.member,
            jid("user3@chat.local") to MUCLightAffiliation.none, jid("bot@chat.local") to MUCLightAffiliation.member)

        assertEquals(setOf("user1@chat.local", "user2@chat.local"), ReloadChatMembersFunction.apply(affiliations).keys.map { it.toString() }.toSet())
    }
}
