/*
 * Shows the chat contact list. It injects two repositories, builds a ContactsPresenter from them
 * and attaches the presenter's adapter to the RecyclerView. The presenter drives the screen back
 * through the ContactsView callbacks: the refresh spinner, the empty-state block, the list, and
 * opening chat details for a contact. User input flows the other way: pull-to-refresh calls
 * requestContacts, and search text calls onFilterChanged. onCreate must run before onViewCreated,
 * because the view setup reads presenter.adapter. onDestroy ends by calling presenter.destroy().
 */
package ru.jaltatec.app.ui.main.sections.communication.contacts.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.TransitionManager
import com.arlib.floatingsearchview.FloatingSearchView
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.view.ChatDetailsActivity
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository
import ru.jaltatec.app.ui.main.sections.communication.contacts.presenter.ContactsPresenter
import ru.jaltatec.app.ui.main.sections.communication.contacts.repository.ContactsRemoteRepository
import ru.jaltatec.app.ui.main.sections.communication.view.NestedCommunicationFragment
import ru.jaltatec.chat.db.entity.Contact

class ContactsFragment : NestedCommunicationFragment(), ContactsView {

    /**
     * Not injected: it is built in onCreate from the injected repositories, and initViews later
     * reads its adapter.
     */
    lateinit var presenter: ContactsPresenter

    @Inject
    lateinit var remoteRepository: ContactsRemoteRepository

    @Inject
    lateinit var localRepository: ChatsLocalRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must finish before the presenter is built, because the lateinit repositories
        // are unset until then and reading them would throw UninitializedPropertyAccessException.
        DnevnikApp.getDnevnikAppComponent().inject(this)
        presenter = ContactsPresenter(this, remoteRepository, localRepository)
    }

    /**
     * Left empty, so a finish request does nothing in this fragment.
     */
    override fun finish() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        initRecyclerView()

        // A pull gesture logs the action and asks the presenter to reload; the spinner stays on
        // until displayProgress(false) is called.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefersh)
            .setOnRefreshListener {
                Log.logViewAction(javaClass, requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefersh))
                presenter.requestContacts()
            }

        requireView().findViewById<FloatingSearchView>(R.id.searchView)
            .setOnQueryChangeListener { _, newQuery -> presenter.onFilterChanged(newQuery ?: "") }
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.contsctsRecyclerView).setAdapter(presenter.adapter)
        // Adds a vertical divider between rows.
        requireView().findViewById<RecyclerView>(R.id.contsctsRecyclerView).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    override fun showError(throwable: Throwable) {
        throwable.printStackTrace()
        Toast.makeText(context, throwable.message, Toast.LENGTH_LONG)
            .show()
    }

    override fun displayProgress(status: Boolean) {
        // Uses view?, so this is a no-op when no view exists; the other display methods use
        // requireView and would throw instead.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefersh)?.setRefreshing(status)
    }

    override fun displayNoData(visibility: Boolean) {
        // The empty block and the list get opposite visibility, so exactly one shows: true shows
        // the empty block, false shows the list.
        requireView().findViewById<FrameLayout>(R.id.noDataContainer).visibility = if (visibility) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.contsctsRecyclerView).visibility = if (visibility) View.GONE else View.VISIBLE
    }

    override fun displayNoData(visibility: Boolean, @DrawableRes imgRes: Int, text: String) {
        // A delayed transition on the container animates the text, icon and visibility changes
        // made below. The icon is set as the message's top compound drawable, with 0 meaning no
        // drawable on the other sides.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.container))
        requireView().findViewById<TextView>(R.id.message).text = text
        requireView().findViewById<TextView>(R.id.message).setCompoundDrawablesWithIntrinsicBounds(0, imgRes, 0, 0)
        requireView().findViewById<FrameLayout>(R.id.noDataContainer).visibility = if (visibility) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.contsctsRecyclerView).visibility = if (visibility) View.GONE else View.VISIBLE
    }

    override fun displayContent(visibility: Boolean) {
        // Same pairing as displayNoData but reversed: true shows the list and hides the empty
        // block.
        requireView().findViewById<RecyclerView>(R.id.contsctsRecyclerView).visibility = if (visibility) View.VISIBLE else View.GONE
        requireView().findViewById<FrameLayout>(R.id.noDataContainer).visibility = if (visibility) View.GONE else View.VISIBLE
    }

    override fun showChatDetails(contact: Contact) {
        ChatDetailsActivity.open(this, contact)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the fragment's own destroy step; a new presenter is only created by a later
        // onCreate.
        presenter.destroy()
    }
}
