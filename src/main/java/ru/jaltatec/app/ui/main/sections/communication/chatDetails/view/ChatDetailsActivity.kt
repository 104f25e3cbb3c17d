/*
 * Shows one chat: a reversed message list, a text field with send and attach buttons, and a
 * toolbar with avatar, title and subtitle. onCreate builds the views, injects the repositories and
 * upload manager, then hands them to ChatDetailsPresenter. The presenter's adapter feeds the list,
 * and the presenter is opened with the Chat or Contact extra, or else a "jid" string. The
 * presenter calls back into showChat, clearInput, showParticipants and showError. Menu taps and
 * picked files are forwarded to the presenter, and it is destroyed with the activity. Title,
 * subtitle and the last avatar source are kept in fields so initViews can reapply them.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.Serializable
import ru.jaltatec.app.R
import javax.inject.Inject
import ru.jaltatec.app.core.activities.CoreActivity
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.views.UploadAttachmentsManager
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.presenter.ChatDetailsPresenter
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepository
import ru.jaltatec.app.ui.main.sections.communication.participants.view.ParticipantsActivity
import ru.jaltatec.chat.data.ChatInfo
import ru.jaltatec.chat.db.entity.Chat
import ru.jaltatec.chat.db.entity.Contact

class ChatDetailsActivity : CoreActivity(), CoreView {
    @Inject
    lateinit var localRepository: ChatsLocalRepository

    @Inject
    lateinit var remoteRepository: ChatsRemoteRepository

    @Inject
    lateinit var uploadManager: UploadAttachmentsManager

    lateinit var presenter: ChatDetailsPresenter

    var title = ""
    var subTitle = ""
    private var currentChatInfo: ChatInfo? = null

    companion object {
        const val PICK_FILE = 1

        /**
         * The extra key is the concrete type, "Chat" or "Contact", and onCreate reads it back
         * under the same key. Any other ChatInfo throws. A null chatInfo adds no extra.
         */
        fun open(fragment: Fragment, chatInfo: ChatInfo? = null) {
            val intent = Intent(fragment.context, ChatDetailsActivity::class.java)
            chatInfo?.let {
                val key = when (it) {
                    is Chat -> "Chat"
                    is Contact -> "Contact"
                    else -> throw Throwable("unknown ChatInfo")
                }
                // The cast throws ClassCastException if the object is not Serializable.
                intent.putExtra(key, it as Serializable)
            }
            // If this activity is already in the task, the activities above it are cleared rather
            // than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            fragment.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_details)
        initViews()
        // Injection must come before the presenter is built, since reading an unset lateinit field
        // throws.
        DnevnikApp.dnevnikAppComponent.inject(this)
        presenter = ChatDetailsPresenter(this, localRepository, remoteRepository, uploadManager)
        findViewById<RecyclerView>(R.id.messagesRecyclerView).apply {
            // With reverseLayout set to true, adapter position 0 sits at the bottom of the list.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
            adapter = presenter.adapter
        }
        findViewById<android.view.View>(R.id.sendButton).setOnClickListener {
            presenter.send(findViewById<EditText>(R.id.messageEditText).text.toString())
        }
        findViewById<android.view.View>(R.id.attachButton).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_FILE)
        }
        // opened from a chat, a contact, or by jid (the navigation graph's argument)
        val chat = intent.getSerializableExtra("Chat") as? Chat
            ?: (intent.getSerializableExtra("Contact") as? Contact)?.let { Chat(it) }
        // A Chat extra wins over a Contact, which is wrapped into a Chat; the "jid" string is the
        // fallback. With none of the three, the presenter is never opened.
        if (chat != null) presenter.open(chat) else intent.getStringExtra("jid")?.let { presenter.open(it) }
    }

    fun showChat(chat: Chat) {
        setAvatarUrl(chat)
        setTitle(chat.name.orEmpty())
        // Only group chats get a subtitle (their shortName); for others it is set to an empty
        // string.
        setSubTitle(chat.shortName.takeIf { chat.isGroupChat() }.orEmpty())
        // This asks onCreateOptionsMenu again, so the group menu can appear once the presenter
        // holds a group chat.
        invalidateOptionsMenu()
    }

    fun clearInput() = findViewById<EditText>(R.id.messageEditText).setText("")

    fun showParticipants(chat: Chat, myJid: String?) = ParticipantsActivity.open(this, chat, myJid)

    override fun getContext(): Context = this

    override fun showError(error: Throwable) {
        error.printStackTrace()
        Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
    }

    override fun displayProgress(show: Boolean) {}

    override fun finish() = super<CoreActivity>.finish()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is inflated only for a group chat. Returning true still keeps the menu, which
        // may be empty.
        if (presenter.chat?.isGroupChat() == true) menuInflater.inflate(R.menu.chat_details, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.actionParticipants -> true.also { presenter.showParticipants() }
        R.id.actionLeaveGroup -> true.also { presenter.leaveGroup() }
        else -> super.onOptionsItemSelected(item)
    }

    @Deprecated("the file picker answers here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful PICK_FILE result with a non-null Uri reaches presenter.attach.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK) data?.data?.let { presenter.attach(it) }
    }

    override fun onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.destroy()
        super.onDestroy()
    }

    private fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // This reapplies whatever avatar source, title and subtitle the fields hold at this point.
        currentChatInfo?.let {
            setAvatarUrl(it)
        }
        setTitle(title)
        setSubTitle(subTitle)
    }

    fun setAvatarUrl(chatInfo: ChatInfo) {
        // The source is remembered here so initViews can load the avatar again.
        currentChatInfo = chatInfo
        RequestOptions().circleCrop().let { options ->
            val errorLetter =
                chatInfo.initials
            findViewById<ImageView>(R.id.avatarImageView)?.let {
                // This loads avatar, or name when avatar is null. If that load fails, it falls
                // back to a letter avatar built from initials, both circle-cropped. It does
                // nothing if the layout has no avatar view.
                Glide.with(this)
                    .load(chatInfo.avatar ?: chatInfo.name)
                    .apply(options)
                    .error(
                        Glide.with(this)
                            .load(LetterAvatar.createAvatar(this, errorLetter))
                            .apply(options)
                    )
                    .into(it)
            }
        }
    }

    override fun setTitle(title: CharSequence?) {
        // Callers must pass a non-null String; the cast throws for anything else.
        this.title = title as String
        findViewById<TextView>(R.id.titleTextView)?.text = title
    }

    fun setSubTitle(subTitle: CharSequence?) {
        // A null subtitle leaves both the field and the view unchanged.
        subTitle?.let {
            this.subTitle = it as String
            findViewById<TextView>(R.id.subTitleTextView)?.text = it
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed()
        return true
    }
}
