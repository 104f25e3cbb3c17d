/*
 * Shows a chat's participant list and lets the user open a chat with one of them. The fragment
 * builds ChatParticipantsPresenter with the injected repository, binds the presenter's adapter to
 * the list, then hands it the chat and JID from the host activity's intent and asks for contacts.
 * The presenter calls back through the ChatParticipantsView methods to set the title, spinner,
 * empty state, errors and navigation, and pull-to-refresh repeats the same request.
 */
package ru.jaltatec.app.ui.main.sections.communication.participants.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.view.ChatDetailsActivity
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepository
import ru.jaltatec.app.ui.main.sections.communication.participants.presenter.ChatParticipantsPresenter
import ru.jaltatec.chat.data.ChatInfo
import ru.jaltatec.chat.db.entity.Chat
import ru.jaltatec.chat.db.entity.Contact
import ru.jaltatec.esiaauthorizator.setVisibility

class ParticipantsFragment : CoreFragment(), ChatParticipantsView {

    @Inject
    lateinit var repository: ChatsRemoteRepository

    private lateinit var presenter: ChatParticipantsPresenter

    /**
     * Injection must run before the presenter is built, since reading the lateinit repository
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DnevnikApp.dnevnikAppComponent.inject(this)
        presenter = ChatParticipantsPresenter(this, repository)
    }

    override fun onCreateView(
        inflater: LayoutInflater,  container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_participants, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before the intent is handled, so the presenter's adapter is attached
        // before the first contact request starts.
        initViews()
        activity?.intent?.let { intent ->
            handleIntent(intent)
        }
    }

    /**
     * Without a "Chat" extra nothing is requested. A missing JID becomes an empty string, and an
     * extra that is not a Chat makes the cast throw.
     */
    fun handleIntent(intent: Intent) {
        if (intent.hasExtra("Chat")) {
            presenter.chat = intent.getSerializableExtra("Chat") as Chat
            presenter.myJid = intent.getStringExtra(JID_EXTRA) ?: ""
            presenter.requestContacts()
        }
    }

    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.participantsRecyclerView).adapter = presenter.adapter
        requireView().findViewById<RecyclerView>(R.id.participantsRecyclerView).addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        // Pulling down logs the gesture and repeats the contact request with the chat and JID
        // already stored in the presenter.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefersh).setOnRefreshListener {
            Log.logViewAction(this@ParticipantsFragment::class.java, requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefersh))
            presenter.requestContacts()
        }
    }

    override fun displayChatInfo(currentChatInfo: ChatInfo) {
        activity?.title = currentChatInfo.name
    }

    /**
     * Finishes the host activity after launching the chat screen, so going back from that chat
     * skips the participant list.
     */
    override fun startChat(contact: Contact) {
        ChatDetailsActivity.open(this, contact)
        finish()
    }

    override fun finish() {
        activity?.finish()
    }

    override fun showError(throwable: Throwable) {
        Toast.makeText(requireContext(), throwable.message, Toast.LENGTH_SHORT).show()
    }

    override fun displayProgress(status: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefersh)?.isRefreshing = status
    }

    /**
     * true shows the no-data text and hides the list; false does the reverse.
     */
    override fun displayNoParticipants(visibility: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.participantsRecyclerView).setVisibility(!visibility)
        requireView().findViewById<TextView>(R.id.noDataContainer).setVisibility(visibility)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    companion object {
        const val JID_EXTRA = "jid_extra"
    }
}
