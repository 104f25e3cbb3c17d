package ru.jaltatec.chat.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.delay.packet.DelayInformation
import org.jivesoftware.smackx.muclight.element.MUCLightElements

/**
 * A chat message as stored: [group] is the room of a group message (empty for a dialog), [from] its author's jid,
 * [to] its receiver, [createdDateTime] in ms, [extId] the archive id it was loaded by, [localTime] when it arrived.
 */
@Entity(tableName = "message")
data class ChatMessage(
    @PrimaryKey val id: String,
    val extId: String?,
    val group: String?,
    val from: String?,
    val to: String?,
    val createdDateTime: Long?,
    var isViewed: Boolean?,
    val text: String?,
    val isSystem: Boolean?,
    val localTime: Long
) {
    companion object {
        /**
         * A message as it arrives: a room's message comes from "room/author"; a room's affiliation notice names the
         * user who joined ("member") or left ("none").
         */
        fun mapFrom(message: Message): ChatMessage {
            val from = message.from?.toString() ?: ""
            val affiliations = message.getExtension(MUCLightElements.AffiliationsChangeExtension.ELEMENT,
                MUCLightElements.AffiliationsChangeExtension.NAMESPACE) as? MUCLightElements.AffiliationsChangeExtension
            val delay = message.getExtension(DelayInformation.ELEMENT, DelayInformation.NAMESPACE) as? DelayInformation
            val time = delay?.stamp?.time ?: System.currentTimeMillis()
            val group = if (message.type == Message.Type.groupchat) from.substringBefore("/") else ""
            val affiliation = affiliations?.affiliations?.entries?.firstOrNull()
            return ChatMessage(
                message.stanzaId ?: System.nanoTime().toString(),
                null,
                group,
                affiliation?.key?.toString() ?: if (group.isEmpty()) from.substringBefore("/") else from.substringAfter("/"),
                message.to?.asBareJid()?.toString(),
                time,
                false,
                affiliation?.value?.name ?: message.body,
                affiliation != null,
                System.nanoTime()
            )
        }
    }
}
