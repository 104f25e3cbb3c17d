/*
 * Serves as an RxJava Function that filters a JID-to-affiliation map and returns a new map.
 */
package ru.jaltatec.chat.main.v2

import io.reactivex.functions.Function
import org.jivesoftware.smackx.muclight.MUCLightAffiliation
import org.jxmpp.jid.Jid

// Keeps only members and owners whose JID starts with "user".
internal object ReloadChatMembersFunction :
    Function<HashMap<Jid, MUCLightAffiliation>, Map<Jid, MUCLightAffiliation>> {
    override fun apply(affiliations: HashMap<Jid, MUCLightAffiliation>): Map<Jid, MUCLightAffiliation> {
        // An entry passes only if its affiliation's name string and its JID's string prefix both
        // match.
        fun isValid(pair: Map.Entry<Jid, MUCLightAffiliation>) =
            listOf("member", "owner").contains(pair.value.name) && pair.key.toString().startsWith("user")
        // An empty input gives an empty map.
        return affiliations.filter(::isValid)
    }
}
