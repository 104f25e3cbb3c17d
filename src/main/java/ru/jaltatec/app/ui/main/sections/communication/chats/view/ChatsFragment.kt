/*
 * Shows the chat list from a ChatsPresenter that is built once per view. The fragment itself only
 * switches between the empty text, the list and the progress bar, and opens a chat when one is
 * tapped. The repositories are injected in onCreate, and onViewCreated then builds the presenter
 * with them and gives its adapter to the RecyclerView. The presenter follows the view's life: it
 * is started and stopped with onStart and onStop, then destroyed and dropped in onDestroyView.
 * Every callback goes through the nullable reference, so calls made while no presenter exists do
 * nothing.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import android.widget.ProgressBar
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.view.ChatDetailsActivity
import ru.jaltatec.app.ui.main.sections.communication.chats.presenter.ChatsPresenter
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepository
import ru.jaltatec.app.ui.main.sections.communication.view.NestedCommunicationFragment
import ru.jaltatec.chat.db.entity.Chat

/** The user's dialogs and groups with their last messages; tapping one opens it. */
class ChatsFragment : NestedCommunicationFragment(), ChatsView {
    @Inject
    lateinit var remoteRepository: ChatsRemoteRepository

    @Inject
    lateinit var localRepository: ChatsLocalRepository

    private var presenter: ChatsPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before onViewCreated reads the lateinit repositories, which throw if
        // read unset.
        DnevnikApp.dnevnikAppComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chats, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new presenter is made for each view, and it gets the application context rather than
        // the activity's.
        val presenter = ChatsPresenter(this, remoteRepository, localRepository, requireContext().applicationContext)
        this.presenter = presenter
        presenter.onAttachView(this)
        view.findViewById<RecyclerView>(R.id.chatsRecyclerView).adapter = presenter.adapter
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // Destroying the presenter here ends its work together with the views it writes to.
        // Setting the field to null makes onStart and onStop skip it until a recreated view builds
        // a new one.
        presenter?.destroy()
        presenter = null
        super.onDestroyView()
    }

    /** The tab's badge comes from the app-wide chat connection (MainPresenter), not from this list. */
    override fun showUnviewedChatsCount(count: Int) {}

    /**
     * The empty text and the list are shown one at a time: true hides the list and false shows it.
     * Both calls do nothing when the fragment has no view.
     */
    override fun displayNoData(visible: Boolean) {
        view?.findViewById<TextView>(R.id.noDataText)?.setVisibility(visible)
        view?.findViewById<RecyclerView>(R.id.chatsRecyclerView)?.setVisibility(!visible)
    }

    /**
     * This is the inverse of displayNoData, so displayContent(true) shows the list and hides the
     * empty text.
     */
    override fun displayContent(visible: Boolean) = displayNoData(!visible)

    override fun showChatDetails(chat: Chat) = ChatDetailsActivity.open(this, chat)

    override fun showError(error: Throwable) {
        error.printStackTrace()
        Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
    }

    override fun displayProgress(show: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progress)?.setVisibility(show)
    }
}
