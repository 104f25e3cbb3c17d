/*
 * Reads one inbox result element from an XML pull parser into a ModInboxProvider.Result.
 * deserialize walks parser events from the opening result tag to the first closing result tag.
 * Along the way it fills the result attributes, at most one Message and a delay stamp, and it
 * leaves the parser on that closing tag. When several elements of the same kind appear, later
 * values overwrite earlier ones.
 */
package ru.jaltatec.chat.modInbox

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object ModInboxDeserializer {

    private const val RESULT_TAG = "result"
    private const val QUERY_ID_ATTR = "queryid"
    private const val UNREAD_ATTR = "unread"

    private const val MESSAGE_TAG = "message"
    private const val ID_ATTR = "id"
    private const val TYPE_ATTR = "type"
    private const val FROM_ATTR = "from"
    private const val TO_ATTR = "to"
    private const val BODY_TAG = "body"

    private const val AFFILIATION_ATTR = "affiliation"
    private const val USER_TAG = "user"

    private const val STAMP_ATTR = "stamp"
    private const val DELAY_TAG = "delay"

    @Throws(XmlPullParserException::class, IOException::class)
    fun deserialize(parser: XmlPullParser): ModInboxProvider.Result {
        // The parser must already be on the start tag of result in the provider's namespace, or
        // require throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, ModInboxProvider.NAMESPACE, RESULT_TAG)

        val result = ModInboxProvider.Result()
        // Tags other than the handled ones are passed over event by event until an end tag named
        // result is reached.
        while (parser.eventType != XmlPullParser.END_TAG || parser.name != RESULT_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    RESULT_TAG -> {
                        for (i in 0 until parser.attributeCount) {
                            when (parser.getAttributeName(i) ?: continue) {
                                QUERY_ID_ATTR -> {
                                    result.queryId = parser.getAttributeValue(i)
                                }
                                UNREAD_ATTR -> {
                                    result.unread = parser.getAttributeValue(i)
                                }
                            }
                        }
                    }
                    MESSAGE_TAG -> {
                        for (i in 0 until parser.attributeCount) {
                            // The Message is created only inside the attribute loop, so a message
                            // tag with no attributes creates nothing.
                            if(result.message == null) result.message = ModInboxProvider.Message()
                            when (parser.getAttributeName(i) ?: continue) {
                                ID_ATTR -> {
                                    result.message?.id = parser.getAttributeValue(i)
                                }
                                TYPE_ATTR -> {
                                    result.message?.type = parser.getAttributeValue(i)
                                }
                                FROM_ATTR -> {
                                    result.message?.from = parser.getAttributeValue(i)
                                }
                                TO_ATTR -> {
                                    result.message?.to = parser.getAttributeValue(i)
                                }
                            }
                        }
                    }
                    BODY_TAG -> {
                        // Once a user tag has marked the message as an affiliation, a later body
                        // no longer replaces the affiliation value. nextText leaves the parser on
                        // the body end tag, and parser.next then steps past it. If there is no
                        // Message yet, the safe calls drop the body.
                        if (result.message?.isAffiliation != true) {
                            result.message?.body = parser.nextText()
                        }
                    }
                    USER_TAG -> {
                        if (result.message == null) {
                            result.message = ModInboxProvider.Message()
                        }
                        result.message?.isAffiliation = true
                        for (i in 0 until parser.attributeCount) {
                            when (parser.getAttributeName(i) ?: continue) {
                                AFFILIATION_ATTR -> {
                                    result.message?.body = parser.getAttributeValue(i)
                                }
                            }
                        }
                        // The login text is added to the sender, so a from of room and a login of
                        // user1 give room/user1.
                        val login = parser.nextText()
                        result.message?.from =
                            "${result.message?.from}/$login"
                    }
                    // Only the stamp attribute of delay is kept, as a raw string.
                    DELAY_TAG -> {
                        for (i in 0 until parser.attributeCount) {
                            when (parser.getAttributeName(i) ?: continue) {
                                STAMP_ATTR -> {
                                    result.stamp = parser.getAttributeValue(i)
                                }
                            }
                        }
                    }
                }

            }
            parser.next()
        }
        return result
    }
}
