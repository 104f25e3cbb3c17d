/*
 * Hosts the participants screen and sets up its toolbar with an up arrow. open() packs the chat
 * and the user's JID into the launching intent for ParticipantsFragment, which reads both from its
 * host activity's intent once its view exists.
 */
package ru.jaltatec.app.ui.main.sections.communication.participants.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import ru.jaltatec.app.R
import ru.jaltatec.app.core.activities.CoreActivity
import ru.jaltatec.chat.db.entity.Chat

class ParticipantsActivity : CoreActivity() {
    companion object {
        fun open(context: Context, chat: Chat, myJid: String?) {
            val intent = Intent(context, ParticipantsActivity::class.java)
            // The "Chat" key must match the one ParticipantsFragment checks, or the fragment loads nothing.
            intent.putExtra("Chat", chat)
            // A null myJid is stored as is; the fragment turns it into an empty string when
            // reading it.
            intent.putExtra(ParticipantsFragment.JID_EXTRA, myJid)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_participants)
        initViews()
    }

    private fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Makes the toolbar's up arrow act like the back button; returning true marks the navigation
     * as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
