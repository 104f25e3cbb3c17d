/*
 * Loads one subject's marks for the person, class and period in the navigation arguments, and lays
 * them into the list the repository keeps. Loads run on the io scheduler and finish on the main
 * thread, with the swipe spinner on while they run. After each load the marks flagged new are sent
 * as viewed, and their flags are cleared only on success. A tap on a mark opens its lesson; the
 * chart button opens the report sheet with the plots of the stored response.
 */
package ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.SubjectDetailsNestedGraphArgs
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.responses.SubjectAverageMarksWrapper
import ru.jaltatec.app.core.networking.responses.SubjectDetailsResponse
import ru.jaltatec.app.core.networking.responses.SubjectMark
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.daybook.views.LessonDetailsActivity
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.repository.SubjectDetailsRepository
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.adapter.SubjectDetailsAdapter
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.DateItem

/**
 * The start of the subject details graph: the subject's averages with the person's and the class's charts,
 * then its final marks and its marks by day. Marks not seen yet are reported as seen once shown.
 */
class SubjectDetailsFragment : CoreFragment(), FeedItemClickListener, SubjectDetailsAdapter.ClickListener {
    @Inject
    lateinit var repository: SubjectDetailsRepository

    /**
     * Lazy, so the arguments are read on first use; requireArguments throws if the fragment has
     * none.
     */
    private val args by lazy { SubjectDetailsNestedGraphArgs.fromBundle(requireArguments()) }
    private val disposables = CompositeDisposable()
    private lateinit var adapter: SubjectDetailsAdapter
    private lateinit var swipeRefresh: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DnevnikApp.dnevnikAppComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_subject_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The payment state is read once here, so a change shows only when the view is made again.
        val paid = DnevnikApp.dnevnikAppComponent.subscriptionStateProvider().getPaymentState()
        // The adapter reads repository.subjectItems directly, so show must refill that same list
        // and then notify.
        adapter = SubjectDetailsAdapter(repository.subjectItems, paid, this, this)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        swipeRefresh = view.findViewById(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener { refresh() }
        refresh()
    }

    /**
     * A failure shows its message in a long toast, and the list keeps its old content.
     */
    override fun refresh() {
        disposables.add(repository.getSubjectMarks(args.personId, args.groupId, args.subjectId, args.periodId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { swipeRefresh.isRefreshing = true }
            .doFinally { swipeRefresh.isRefreshing = false }
            .subscribe({ show(it) }, { Toast.makeText(context, it.localizedMessage, Toast.LENGTH_LONG).show() }))
    }

    private fun show(response: SubjectDetailsResponse) {
        val items = repository.subjectItems
        items.clear()
        items.add(SubjectAverageMarksWrapper(response))
        items.addAll(response.finalMarks.orEmpty())
        // groupBy keeps the days in the order their first marks appear, and a mark with no date
        // goes under day 0. For example, marks m1 and m2 on day A and m3 on day B give
        // DateItem(A), m1, m2, DateItem(B), m3.
        response.marks.orEmpty().groupBy { DateFormat.dayOfYear(it.getDate() ?: 0L) }.values.forEach { day ->
            val date = day[0].getDate() ?: 0L
            items.add(DateItem(date, date))
            items.addAll(day)
        }
        adapter.notifyDataSetChanged()
        markNewMarksAsViewed(response)
    }

    private fun markNewMarksAsViewed(response: SubjectDetailsResponse) {
        // Each new final mark or new mark becomes a pair: its inner marks, and an action that
        // clears its own new flag. The actions run only after the request succeeds.
        val rows = response.finalMarks.orEmpty().filter { it.isNew() == true }.map { it.marks.orEmpty() to { it.setNew(false) } } +
            response.marks.orEmpty().filter { it.isNew() == true }.map { it.marks.orEmpty() to { it.setNew(false) } }
        val marks = rows.flatMap { it.first }
        // If there are no new marks, no request is sent.
        if (marks.isEmpty()) return
        disposables.add(repository.markMarksAsViewed(args.personId, marks.map { it.getItemId() }.toTypedArray())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The broadcasts are skipped if the fragment has lost its context by the time the
                // answer arrives.
                context?.let { context -> marks.forEach { it.sendViewEventBroadcast(context) } }
                rows.forEach { it.second() }
                adapter.notifyDataSetChanged()
            }, { it.printStackTrace() }))
    }

    override fun showChartClick(view: View) {
        // Does nothing until the repository holds a response.
        val response = repository.lastResponse ?: return
        val args = ReportBottomSheetDialogFragmentArgs.Builder()
            .setReportsPlot(response.reportsPlot)
            .setGroupReportsPlot(response.groupReportsPlot)
            .build()
        findNavController().navigate(R.id.action_subjectDetailsFragment_to_reportBottomSheetDialogFragment, args.toBundle())
    }

    override fun feedItemClick(feedItem: FeedItem?, view: View?, pos: Int?) {
        if (feedItem is SubjectMark) {
            // Only SubjectMark items open anything; a mark with no lesson passes id 0.
            LessonDetailsActivity.open(requireContext(), args.personId, args.groupId, feedItem.lesson?.id ?: 0L)
        }
    }

    override fun onDestroyView() {
        // Clearing drops pending loads so that no callback touches a destroyed view, and leaves
        // the container usable when the view is made again.
        disposables.clear()
        super.onDestroyView()
    }
}
