/*
 * Holds the per-conversation result elements of an inbox query. Parsing is handed to
 * ModInboxDeserializer, which fills a Result and its forwarded Message. toXML writes back only the
 * queryid and unread attributes as an empty element, so the message and stamp are not written.
 */
package ru.jaltatec.chat.modInbox

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.XmlStringBuilder
import org.xmlpull.v1.XmlPullParser

/** Reads an inbox query's per-conversation result (its newest message and unread count). */
class ModInboxProvider : ExtensionElementProvider<ModInboxProvider.Result>() {
    override fun parse(parser: XmlPullParser, initialDepth: Int): Result = ModInboxDeserializer.deserialize(parser)

    class Result : ExtensionElement {
        var queryId: String? = null
        // Kept as the raw attribute text, not as a number.
        var unread: String? = null
        var message: Message? = null
        var stamp: String? = null

        override fun getElementName() = ELEMENT
        override fun getNamespace() = NAMESPACE
        override fun toXML(enclosingNamespace: String?): CharSequence =
            XmlStringBuilder(this).optAttribute("queryid", queryId).optAttribute("unread", unread).closeEmptyElement()
    }

    /** The forwarded message of a result; an affiliation notice has the affiliation as body. */
    class Message {
        var id: String? = null
        var type: String? = null
        var from: String? = null
        var to: String? = null
        var body: String? = null
        var isAffiliation: Boolean = false
    }

    companion object {
        const val ELEMENT = "result"
        /**
         * The IQ classes of the inbox query use this namespace too, so all inbox elements share
         * it.
         */
        const val NAMESPACE = "erlang-solutions.com:xmpp:inbox:0"
    }
}
