/*
 * Builds its presenter in onViewCreated, attaches it to the view's lifecycle and asks for the
 * tapped mark. The answer comes back through MarkDetailsScreenView as a list for
 * MarkDetailsAdapter, whose holders call back into this fragment through their ClickListener
 * interfaces. The enter transition is postponed until the list has been set and laid out, or until
 * an error arrives, so the shared mark ring has a row to move onto. The close icon pops the back
 * stack, and the messenger entry opens a chat by its jid.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View
import android.widget.Toast
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.SubjectDetailsNestedGraphArgs
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.utils.ContextPersonProvider
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.markDetails.presenter.MarkDetailsScreenPresenter
import ru.jaltatec.app.ui.main.sections.feed.markDetails.repository.RemoteMarkDetailsRepository
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/**
 * The details of a mark tapped in the feed (arguments MarkDetailsFragmentArgs); the feed's mark ring moves onto the
 * mark's ring here. The subject, the chart and "all marks" open the subject's marks; the offers open the payment screen.
 */
class MarkDetailsFragment : CoreFragment(R.layout.fragment_mark_details), MarkDetailsScreenView,
    MarkDetailsHeaderViewHolder.ClickListener, MarkDetailsSingleMarkViewHolder.ClickListener,
    MarkDetailsDoubleMarkViewHolder.ClickListener, MarkDetailsSubjectSummaryHolder.ClickListener,
    MarkDetailsAllMarksViewHolder.ClickListener {

    /**
     * Also passed to the payment screen through actionGlobalPaymentScreen.
     */
    override val name = "MarkDetailsScreen"

    /**
     * Set in onViewCreated and read by openSubjectMarks for the last answer.
     */
    lateinit var presenter: MarkDetailsScreenPresenter
        private set
    /**
     * Parsed on first use. A missing required argument throws at that point.
     */
    private val args by lazy { MarkDetailsFragmentArgs.fromBundle(requireArguments()) }
    /**
     * Built with the fragment and set on each new RecyclerView, so it outlives the views.
     */
    private val adapter = MarkDetailsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A move transition carries the shared element from the feed onto this screen.
        sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The transition waits until the list exists; showItems or showError releases it.
        postponeEnterTransition()
        view.findViewById<RecyclerView>(R.id.markDetailsRecyclerView).adapter = adapter
        val component = DnevnikApp.dnevnikAppComponent
        // A new presenter is made for each view, so a recreated view starts with no response and a
        // fresh pushWidgetShown.
        presenter = MarkDetailsScreenPresenter(
            RemoteMarkDetailsRepository(), component.settingsRepository(), component.retryManager(),
            component.subscriptionStateProvider(),
        )
        // Attached to the view's lifecycle, which matches the view it drives.
        presenter.onAttachView(this, viewLifecycleOwner.lifecycle)
        // The id of the mark's first mark, or the recent mark's item id when there is no first
        // mark.
        val markId = args.recentMark.firstMark?.id ?: args.recentMark.getItemId()
        // The context person's current value, which the presenter uses only for the banners.
        presenter.loadMarkDetails(args.personId, args.groupId, markId, ContextPersonProvider.getContextPersonSubject().value)
    }

    override fun showItems(items: List<FeedItem>, paid: Boolean) {
        adapter.setItems(items, paid)
        // Posting waits for the RecyclerView to lay out the new rows, so the ring's target view
        // exists when the transition starts.
        view?.post { startPostponedEnterTransition() }
    }

    override fun showError(throwable: Throwable) {
        throwable.printStackTrace()
        // Released on error too; otherwise the screen would keep waiting on the postponed
        // transition.
        startPostponedEnterTransition()
        // Falls back to unknown_error when the throwable has no message.
        Toast.makeText(context, throwable.message ?: getString(R.string.unknown_error), Toast.LENGTH_LONG).show()
    }

    override fun displayProgress(show: Boolean) {
        // Looked up on each call. When there is no view, nothing happens.
        view?.findViewById<View>(R.id.markDetailsProgress)?.setVisibility(show)
    }

    override fun onCloseIconClick() {
        findNavController().popBackStack()
    }

    override fun onSubjectClick(subject: Subject, view: View) {
        Log.logViewAction(this, view)
        // A restricted subject leads to payment; otherwise to the subject's marks.
        if (subject.contentRestricted()) openPayment() else openSubjectMarks()
    }

    override fun onAllMarksClick(view: View) {
        Log.logViewAction(this, view)
        openSubjectMarks()
    }

    override fun onChartClick(contentRestricted: Boolean) {
        // Logs the chart tap with the restriction flag as text.
        Log.logViewActionManual(this, requireContext(), "ChartClick", contentRestricted.toString())
        if (contentRestricted) openPayment() else openSubjectMarks()
    }

    override fun onSellingPushShow() {
        Log.logViewActionManual(this, requireContext(), "SellingPush", "show")
    }

    override fun onWantPushButtonClick() = openPayment()

    override fun onPlugPushClick() = openPayment()

    override fun onMessengerEntryPointClick(messengerEntryPoint: MessengerEntryPoint?) {
        // Nothing happens when the entry or its jid is null.
        messengerEntryPoint?.jid?.let { navigate(MainNavigationGraphDirections.actionGlobalChatDetails(it)) }
    }

    /** The offers under the mark. */
    override fun feedItemClick(feedItem: FeedItem?, view: View?, pos: Int?) {
        // Every call leads to payment, whatever the item. The view is logged only when one is
        // given.
        view?.let { Log.logViewAction(this, it) }
        openPayment()
    }

    /** The grades tab's subject details: all the marks of the mark's subject in the mark's period. */
    private fun openSubjectMarks() {
        // Nothing opens before the first answer has loaded.
        val response = presenter.response ?: return
        // The subject comes from the answer, then from the tapped mark. With neither, nothing
        // opens. A missing period is sent as 0.
        val subjectId = response.subject?.id ?: args.recentMark.subject?.id ?: return
        findNavController().navigate(
            R.id.subjectDetailsNestedGraph,
            SubjectDetailsNestedGraphArgs.Builder(args.personId, args.groupId, subjectId, response.period?.id ?: 0L).build().toBundle(),
        )
    }

    /**
     * Global action to the payment screen, given this screen's name.
     */
    private fun openPayment() = navigate(MainNavigationGraphDirections.actionGlobalPaymentScreen(name))

    private fun navigate(directions: NavDirections) = findNavController().navigate(directions)
}
