/*
 * Builds the grades screen, a tabbed pager of grade pages that share one pull-to-refresh spinner.
 * After the view is created, initViews wires the tabs, the pager and GradesAdapter, and then the
 * starting page is chosen from the fragment arguments or the activity intent. A receiver lives
 * from onCreateView to onDestroyView and moves the pager when broadcastPagerChanger is called.
 * Refresh requests are passed to the page that is currently visible, which is found through the
 * adapter's fragment tags.
 */
package ru.jaltatec.app.ui.main.sections.grades.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.NetworkingFragment
import ru.jaltatec.app.core.networking.responses.Period
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.general.PersonChangeListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.grades.data.ActivePageWrapper
import ru.jaltatec.app.ui.main.sections.grades.presenters.GradesFragmentPresenter

class GradesFragment : NetworkingFragment(), PersonChangeListener, GradesFragmentView {

    lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var gradesAdapter: GradesAdapter

    private var payFragment: Fragment? = null

    private lateinit var presenter: GradesFragmentPresenter

    /**
     * The ordinals 0, 1 and 2 match the adapter positions of the three page classes, so
     * onViewCreated can use an ordinal as a pager index.
     */
    enum class GradesPages {
        GradesBySubjectFragment,
        FinalGradesFragment,
        GradesReportFragment
    }

    companion object {

        private const val BROADCAST_ARG_PAGER_INDEX = "pagerIndex"
        private const val BROADCAST_PAGER_CHANGE = "gradesPagerChange"
        /** The grades tab's index in the bottom menu (MainActivity.markBottomMenuItem). */
        private const val GRADES_TAB_INDEX = 3

        /**
         * Sends the action that GradesBroadcastReceiver listens for, so a GradesFragment whose
         * view exists switches its pager to pagerIndex.
         */
        fun broadcastPagerChanger(context: Context, pagerIndex: Int) {
            val intent = Intent(BROADCAST_PAGER_CHANGE)
            intent.putExtra(BROADCAST_ARG_PAGER_INDEX, pagerIndex)
            context.sendBroadcast(intent)
        }
    }

    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        broadcastReceiver = GradesBroadcastReceiver()
        val activity = activity

        // The receiver is registered with the activity as not exported, and onDestroyView
        // unregisters it from the activity. This ties it to the view's lifetime.
        activity?.let { ContextCompat.registerReceiver(it, broadcastReceiver, IntentFilter(BROADCAST_PAGER_CHANGE), ContextCompat.RECEIVER_NOT_EXPORTED) }

        return inflater.inflate(R.layout.fragment_grades, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter has to exist before any page can call contentWasViewed.
        presenter = GradesFragmentPresenter(this)

        this.initViews(view)
        // The page the tab was opened on (MainActivity.openGradesScreen)
        (arguments?.getSerializable("activePage") as? ActivePageWrapper)?.let { viewPager.setCurrentItem(it.page, false) }

        // The intent extra holds a bottom-menu index and not a pager index. Only the value 3, the
        // grades tab, changes the page, and it opens the report page. Any other value leaves the
        // current page unchanged.
        if (activity != null && activity?.intent != null && activity?.intent!!.hasExtra(BROADCAST_ARG_PAGER_INDEX)) {
            val pagerIndex = activity?.intent?.getIntExtra(BROADCAST_ARG_PAGER_INDEX, 0)
            if (pagerIndex != null && pagerIndex == GRADES_TAB_INDEX) {
                viewPager.setCurrentItem(GradesPages.GradesReportFragment.ordinal, false)
            }
        }
    }

    private fun initViews(view: View) {
        tabLayout = view.findViewById(R.id.gradesTabs)
        viewPager = view.findViewById(kz.kundelik.mobile.R.id.viewPager)
        swipeRefreshLayout = view.findViewById(kz.kundelik.mobile.R.id.swipeRefreshLayout)
        // A swipe goes to the current page's onRefresh, and that page's own loading callbacks
        // control the spinner.
        swipeRefreshLayout.setOnRefreshListener(OnRefreshCallback())

        gradesAdapter = GradesAdapter(childFragmentManager)
        viewPager.adapter = gradesAdapter
        // Tab titles come from GradesAdapter.getPageTitle once the tabs are linked to the pager.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab is logged with its label. A null tab is logged as the text "null".
                context?.let { Log.logViewActionManual(this@GradesFragment.javaClass, it, "tab", tab?.text.toString()) }
            }

        })
    }

    fun showLoading() {
        // isAdded is checked so that calls arriving after the fragment has been detached do not
        // touch the layout.
        if (isAdded) {
            swipeRefreshLayout.isRefreshing = true
        }
    }

    fun hideLoading() {
        if (isAdded) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun refresh() {
        // Requires that the page at currentItem has already been created, because the tag lookup
        // is cast without a null check. notifyDataSetChanged then asks the pager to rebuild its
        // titles and pages.
        gradesAdapter.getActiveFragment(viewPager, viewPager.currentItem).refresh()
        gradesAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        activity?.unregisterReceiver(broadcastReceiver)

        super.onDestroyView()
    }

    override fun hidePayContainer() {
        // The transaction is only started while the pay fragment is resumed. commit schedules the
        // removal and does not run it at once.
        if (payFragment != null && payFragment!!.isResumed) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(payFragment!!)
            transaction.commit()
        }
    }

    inner class GradesAdapter(private val fragmentManager: FragmentManager) :
            FragmentPagerAdapter(fragmentManager) {
        private val fragments = mutableListOf<Class<out GradesCoreFragment>>()

        /**
         * These positions are the branches used by getPageTitle.
         */
        private var GRADES_BY_SUBJECT_INDEX = 0
        private val GRADES_AVERAGE_INDEX = 1
        private val GRADES_REPORTS = 2

        /**
         * The classes are added in GradesPages order, and the adapter ends up with three pages.
         */
        init {
            fragments.add(GradesBySubjectFragment::class.java)
            fragments.add(FinalGradesFragment::class.java)
            if ("true".equals("true", ignoreCase = true)) {
                fragments.add(GradesReportFragment::class.java)
            }
        }

        override fun getPageTitle(position: Int): String {
            return when (position) {
                GRADES_BY_SUBJECT_INDEX -> {
                    // The first title depends on the selected person's current period type,
                    // compared by enum name. For example, "Semester" gives the semesters label. A
                    // null or unknown type gives the quarters label, and an unattached fragment
                    // gives an empty title.
                    context?.let { context ->
                        val type = Storage.getSelectedPerson()?.reportingPeriodGroup?.currentPeriod?.type
                        context.getString(when (type) {
                            Period.Type.HalfYear.name -> R.string.reporting_period_label_halfyears
                            Period.Type.Quarter.name -> R.string.reporting_period_label_quarters
                            Period.Type.Semester.name -> R.string.reporting_period_label_semesters
                            Period.Type.Trimester.name ->R.string.reporting_period_label_trimsters
                            Period.Type.Module.name -> R.string.reporting_period_label_modules
                            else -> R.string.reporting_period_label_quarters
                        })

                    } ?: ""
                }
                GRADES_AVERAGE_INDEX -> {
                    getString(R.string.finals)
                }
                GRADES_REPORTS -> {
                    getString(R.string.reports)
                }
                else -> ""
            }
        }

        override fun getItem(position: Int): Fragment {
            // Each call creates a new page by reflection, so every page class needs a no-argument
            // constructor. FragmentPagerAdapter calls this only when no fragment with that
            // position's tag exists yet.
            return fragments[position].newInstance() as Fragment
        }

        // Tag under which FragmentPagerAdapter registers its page fragments
        private fun makeFragmentName(viewId: Int, index: Int): String {
            // For a pager with id 42 and position 2, the tag is "android:switcher:42:2".
            return "android:switcher:$viewId:$index"
        }

        internal fun getActiveFragment(container: ViewPager, position: Int): GradesCoreFragment {
            val name = makeFragmentName(container.id, position)
            // Throws if no fragment is registered under the tag or if it is not a
            // GradesCoreFragment.
            return fragmentManager.findFragmentByTag(name) as GradesCoreFragment
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }

    private inner class OnRefreshCallback : SwipeRefreshLayout.OnRefreshListener {

        override fun onRefresh() {
            (gradesAdapter.getActiveFragment(viewPager, viewPager.currentItem)).onRefresh()
        }

    }

    private inner class GradesBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BROADCAST_PAGER_CHANGE -> {
                    // If the extra is missing, the index defaults to 0 and the pager moves to the
                    // by-subject page.
                    viewPager.currentItem = intent.getIntExtra(BROADCAST_ARG_PAGER_INDEX, 0)
                }
            }
        }

    }

    override fun onPersonChanged(personId: Long) {

    }

    override fun contentWasViewed(feedItem: FeedItem) {
        // Pages report items that were seen here, and the presenter handles them.
        presenter.itemViewed(feedItem)
    }

}
