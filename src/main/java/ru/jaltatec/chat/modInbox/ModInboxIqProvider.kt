package ru.jaltatec.chat.modInbox

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/** Reads the answer that ends an inbox query (element "fin"). */
class ModInboxIqProvider : IQProvider<ModInboxIqProvider.Result>() {
    override fun parse(parser: XmlPullParser, initialDepth: Int): Result {
        val result = Result(parser.name)
        while (!(parser.eventType == XmlPullParser.END_TAG && parser.depth == initialDepth)) parser.next()
        return result
    }

    class Result(val name: String) : IQ(name, ModInboxProvider.NAMESPACE) {
        override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder) = xml.apply { setEmptyElement() }
    }
}

/** The inbox query: the server answers with one ModInboxProvider.Result message per conversation, then "fin". */
class ModInboxQuery(private val queryId: String) : IQ("inbox", ModInboxProvider.NAMESPACE) {
    init {
        type = Type.get
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder) = xml.apply {
        attribute("queryid", queryId)
        setEmptyElement()
    }
}
