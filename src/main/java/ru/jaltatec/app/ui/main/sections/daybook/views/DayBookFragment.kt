/*
 * Shows one day of the day book: a weekly date strip, a collapsing app bar with homework progress
 * and reward, and a homework list. onViewCreated builds a DayBookPresenter over the injected
 * repository, and the presenter then drives the screen back through the DayBookView callbacks. The
 * weekly strip reports date changes to the presenter, and the list adapter is the presenter's own,
 * so the presenter must exist before initViews and initRecyclerView run. Each onResume reloads the
 * data and registers a receiver that moves the strip on date-change broadcasts, and onPause
 * unregisters it.
 */
package ru.jaltatec.app.ui.main.sections.daybook.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.billingclient.api.BillingClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.util.Calendar

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_daybook.*
import kotlinx.android.synthetic.main.fragment_daybook.view.*

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.responses.DayBookResponse
import ru.jaltatec.app.core.networking.responses.DayHomeWorksProgress
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.utils.EmptyListBackgroundFactory
import ru.jaltatec.app.core.utils.HomeworkProgressBackgroundFactory
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.utils.RewardImageFactory
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.MainActivity
import ru.jaltatec.app.ui.main.general.PersonChangeListener
import ru.jaltatec.app.ui.main.sections.daybook.data.DateWrapper
import ru.jaltatec.app.ui.main.sections.daybook.presenters.DayBookPresenter
import ru.jaltatec.app.ui.main.sections.daybook.repositories.DayBookRepository
import ru.jaltatec.app.ui.main.sections.daybook.views.adapters.DayBookScheduleAdapter
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

class DayBookFragment : CoreFragment(), DayBookView, PersonChangeListener {

    private lateinit var presenter : DayBookPresenter
    private lateinit var adapter : DayBookScheduleAdapter
    private var timestamp : Long = 0
    /**
     * Records which progress animation ran last, so each collapse or expand animation plays once
     * per transition and not on every offset callback; starts as expanded.
     */
    private var appBarExpanded : Boolean = true
    /**
     * Holds the swipe-refresh scrolling behavior while hideHomeWorkProgress has detached it, so
     * showDayHomeWorkProgress can put the same instance back.
     */
    private var swipeRefreshBehavior: CoordinatorLayout.Behavior<*>? = null
    private var payFragment : Fragment? = null
    /**
     * A new receiver is made on each onResume and unregistered in onPause.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    @Inject
    lateinit var remoteRepository: DayBookRepository
    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        // Injection fills remoteRepository, which onViewCreated needs to build the presenter.
        DnevnikApp.getDnevnikAppComponent().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_daybook, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new presenter is built each time the view is created; initViews and initRecyclerView
        // below depend on it already being set.
        presenter =
            DayBookPresenter(
                this,
                remoteRepository
            )
        // The day the navigation asked for (MainActivity.openDayBookScreen), else today.
        (arguments?.getSerializable("date") as? DateWrapper)?.let { weeklyView.currentMillis = it.date }
        initViews()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the screen refreshes after returning from another screen.
        presenter.loadDayBook()
        if (activity != null) {
            broadcastReceiver = TimetableBroadcastReceiver()
            val filter = IntentFilter(BROADCAST_DATE_CHANGE)
            // Registered as not exported, so broadcasts from other apps are not delivered to it.
            activity?.let { ContextCompat.registerReceiver(it, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED) }
        }
    }

    private fun initViews() {
        weeklyView.setDateChangeListener(presenter)
        val listener = object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                Log.logViewAction(
                    this@DayBookFragment::class.java,
                    requireView().swipeRefresh
                )
                // A swipe reloads the same data path as onResume.
                presenter.loadDayBook()
            }
        }
        swipeRefresh.setOnRefreshListener(listener)
        addAppBarCollapseListener()
    }

    // Animates the progress container when the app bar gets fully collapsed or expanded
    private fun addAppBarCollapseListener() {
        appbar?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout,offset:Int) {
                when {
                    // The bar is fully collapsed when the offset equals minus the scroll range,
                    // e.g. range 300 and offset -300; intermediate offsets match neither branch
                    // and change nothing.
                    layout.totalScrollRange + offset == 0 && !appBarExpanded -> {
                        val anim = ExpandAnimation()
                        anim.duration = 400
                        progressContainer?.startAnimation(anim)
                        appBarExpanded = true
                    }
                    // An offset of 0 means fully expanded; the flag check stops the animation
                    // restarting while the bar stays there.
                    offset == 0 && appBarExpanded -> {
                        val anim = CollapseAnimation()
                        anim.duration = 500
                        progressContainer?.startAnimation(anim)
                        appBarExpanded = false
                    }
                }
            }
        })
    }

    override fun onPause() {
        // Only a receiver registered in onResume is unregistered.
        if (activity != null && broadcastReceiver != null)
            activity!!.unregisterReceiver(broadcastReceiver)
        super.onPause()
    }

    private fun initRecyclerView() {
        adapter = presenter.adapter
        homeWorkRecyclerView.layoutManager = LinearLayoutManager(activity)
        homeWorkRecyclerView.adapter = adapter
        homeWorkRecyclerView.setHasFixedSize(true)
    }

    override fun displayProgress(status: Boolean) {
        // Turns the swipe-refresh spinner on or off.
        requireView().swipeRefresh?.isRefreshing = status
    }

    override fun hidePayContainer() {
        // The pay fragment is removed only while it is resumed; in any other state it is left in
        // place.
        if(payFragment?.isResumed == true){
            childFragmentManager.beginTransaction().remove(payFragment!!).commit()
        }
    }

    override fun setDate(millis: Long) {
        timestamp = millis
    }

    override fun setWeeklyViewData(schedule: DayBookResponse) {
        // Only DAY_OF_WEEK is read, and it keeps the Calendar constants (Sunday 1 to Saturday 7)
        // whatever firstDayOfWeek is.
        val targetDate = Calendar.getInstance()
        targetDate.firstDayOfWeek = Calendar.MONDAY
        // Clears the previous week's markers first, so days without important work in this
        // response show none.
        requireView().weeklyView.clearImportantWorks()
        schedule.days?.forEach { day ->
            // day dates come in seconds
            targetDate.timeInMillis = (day.date ?: 0) * 1000
            requireView().weeklyView.setImportantWorks(targetDate.get(Calendar.DAY_OF_WEEK),day.hasImportantWork)
        }
    }

    override fun finish() {
    }

    /** The host's billing client; hosted elsewhere, one that is not connected and so answers unpaid. */
    override val billingClient: BillingClient
        get() = (activity as? BillingActivity)?.billingClient
            ?: BillingClient.newBuilder(requireContext()).enablePendingPurchases().setListener { _, _ -> }.build()

    /**
     * Delegates to the weekly strip.
     */
    override fun showNextWeek() {
        weeklyView.showNextWeek()
    }

    override fun openChats() {
        (activity as? MainActivity)?.openChatsScreen()
    }

    override fun refresh() {
    }

    override fun setNextDateTimestamp(timestamp: Long) {
    }

    override fun onPersonChanged(personId: Long) {
        // Reloads only while the fragment is attached, since the presenter's callbacks reach into
        // its views.
        if(isAdded && activity!=null)
            presenter.loadDayBook()
    }

    override fun showEmptyView() {
        noHomeworks?.visibility = View.VISIBLE
    }

    override fun showLessons() {
        appbar?.visibility = View.VISIBLE
        appbar?.setExpanded(true,true)
        noHomeworks?.visibility = View.GONE
        val date = presenter.selectedDay?.date
        // The illustration is chosen by the selected day's date; with no context the drawable is
        // set to null.
        illustration?.setImageDrawable(context?.let { EmptyListBackgroundFactory.getBackgroundImage(it,date) })
        adapter.notifyDataSetChanged()
    }

    override fun dataChanged() {
        adapter.notifyDataSetChanged()
    }

    override fun showDayHomeWorkProgress(dayHomeworksProgress: DayHomeWorksProgress?) {
        // A null progress leaves the bar, texts and reward unchanged.
        dayHomeworksProgress?.apply{
            // restore the scrolling behavior removed in hideHomeWorkProgress
            if((swipeRefresh.layoutParams as CoordinatorLayout.LayoutParams).behavior == null){
                (swipeRefresh.layoutParams as CoordinatorLayout.LayoutParams).behavior = swipeRefreshBehavior
            }
            tasksCompleted.text = getString(
                R.string.tasks_completed,
                completedLessonsWithHomeworksCount,
                totalLessonsWithHomeworksCount
            )
            // Scales the percentage to the bar's max, e.g. max 1000 and 45 percent gives 450.0;
            // the same scaled value is used for the background and the reward.
            val progress = dayHomeWorkProgressBar.max * (precentageComplete.toDouble()/100)
            changeAppBarBackground(progress)
            // The animated setProgress overload exists only from API 24; older devices run
            // ProgressBarAnimation from the current value to the target over 200 ms.
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
                dayHomeWorkProgressBar.setProgress((progress).toInt(),true)
            }else {
                val anim = ProgressBarAnimation(dayHomeWorkProgressBar,
                    dayHomeWorkProgressBar.progress.toFloat(), progress.toFloat())
                anim.duration = 200
                dayHomeWorkProgressBar.startAnimation(anim)
            }
            displayReward(progress)
        }
    }

    private fun changeAppBarBackground(progress: Double) {
            // Values outside 0..99 use the fixed background, e.g. 100.0 or -1.0; 99.9 truncates to
            // 99 and takes the factory resource.
            val id = if(progress.toInt() !in 0..99)
                R.drawable.progress_background
            else
                HomeworkProgressBackgroundFactory.getResByProgress()

        appbar.setBackgroundResource(id)
    }

    override fun displayReward(progress: Double) {
       // When the factory returns null, resource 0 is passed and the image view shows no drawable.
       rewardImage.setImageResource(
           RewardImageFactory.getResByProgress(context,progress) ?: 0)
    }

    override fun hideHomeWorkProgress() {
        // INVISIBLE keeps the app bar's layout space, unlike GONE.
        appbar.setExpanded(false)
        appbar.visibility = View.INVISIBLE
        // keep the behavior so it can be restored when the progress is shown again
        if((swipeRefresh.layoutParams as CoordinatorLayout.LayoutParams).behavior !=null){
            // The behavior is saved only while one is attached, so a second hide cannot overwrite
            // the saved instance with null.
            swipeRefreshBehavior = (swipeRefresh.layoutParams as CoordinatorLayout.LayoutParams).behavior
            (swipeRefresh.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
        }
    }

    override fun showMotivator(phrase: String) {
        motivator.text = phrase
    }

    /**
     * Nothing is shown when the fragment has no context; the positive button runs the action with
     * this context after closing the dialog.
     */
    override fun showNeedAttachmentDialog(action:(Context)->Unit) {
        context?.apply {
            val message = this.getString(R.string.homework_complete_action_need_least_one_file)
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(message)
                .setPositiveButton(R.string.go_to_lesson,GoToLessonListener(this,action))
                .setNegativeButton(R.string.ok,CancelListener)
                .show()
        }

    }

    /**
     * Stateless, so one instance serves every dialog; the negative button cancels the dialog.
     */
    private object CancelListener: DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    private class GoToLessonListener(val context:Context,val action: (Context) -> Unit): DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
            // Dismisses first so the dialog is closed before the action, for example opening a
            // lesson, runs.
            action.invoke(context)
        }
    }

    override fun showError(throwable:Throwable) {
        // Long toast with the throwable's localized message.
        Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_LONG).show()
    }

    override fun contentWasViewed(feedItem: FeedItem?) {
        presenter.itemViewed(feedItem)
    }

    companion object{
        private const val BROADCAST_DATE_CHANGE = "dateChange"
        private const val BROADCAST_ARG_DATE = "date"
        /**
         * Sends an implicit broadcast with only an action and the date in milliseconds; a
         * DayBookFragment between onResume and onPause moves its weekly strip to that date.
         */
        fun broadcastDateChange(context: Context,date:Long){
            val intent = Intent(BROADCAST_DATE_CHANGE)
            intent.putExtra(BROADCAST_ARG_DATE,date)
            context.sendBroadcast(intent)
        }
    }

    override fun onDestroy() {
        // Releases the presenter before the fragment itself is torn down.
        presenter.destroy()
        super.onDestroy()
    }

    private inner class TimetableBroadcastReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                // Broadcasts that arrive while the fragment is not added are ignored; a missing
                // extra reads as 0.
                BROADCAST_DATE_CHANGE ->if (isAdded) {
                    val dateMillis = intent.getLongExtra(BROADCAST_ARG_DATE,0)
                    // Assigns only when the date differs from the one already shown.
                    if(dateMillis != requireView().weeklyView.currentMillis)
                        requireView().weeklyView.currentMillis = dateMillis
                }
            }
        }
    }
}
