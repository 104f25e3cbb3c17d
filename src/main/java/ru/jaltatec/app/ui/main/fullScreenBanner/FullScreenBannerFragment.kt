/*
 * Shows a full-screen banner whose data arrives as a serialized FullScreenBannerInfo in the
 * fragment arguments. onViewCreated binds the layout and installs inset handling, then handleArgs
 * reads the info, styles the button, loads the image with Glide and decides when the close button
 * appears. With a "WithTimer" close condition, an Rx interval ticks once per second, updating a
 * countdown text and an animated progress bar until completion reveals the close button. The next
 * button routes by link type to an external URL or an in-app screen and pops this fragment off the
 * back stack. The view event, the close button and the next button are logged with the banner's
 * experimentId.
 */
package ru.jaltatec.app.ui.main.fullScreenBanner

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.core.doOnApplyWindowInsets
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.BannerCloseCondition
import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo
import ru.jaltatec.app.core.openUrl
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.FragmentFullScreenBannerBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.MainActivity

class FullScreenBannerFragment :
    CoreFragment(R.layout.fragment_full_screen_banner),
    Log.MetricsScreen {

    /**
     * Screen name required by Log.MetricsScreen; this fragment instance is passed to
     * Log.logFullScreenBannerAction.
     */
    override val name: String = "FullScreenBannerScreen"

    /**
     * Injected in onCreate and read only for a PaymentScreen link.
     */
    @Inject
    lateinit var subscriptionStateProvider: ISubscriptionStateProvider

    /**
     * Set in onViewCreated and cleared in onDestroyView; every use goes through ?. so view updates
     * are skipped once it is null.
     */
    var viewBinding: FragmentFullScreenBannerBinding? = null
    /**
     * Close-timer period in stepUnit units; also the duration of each progress animation, so one
     * animation spans one tick.
     */
    private val timerStep: Long = 1

    /**
     * Holds the close-timer subscription, which outlives the view and is disposed only in
     * onDestroy.
     */
    val compositeDisposable = CompositeDisposable()
    private val stepUnit = TimeUnit.SECONDS
    /**
     * Filled by handleArgs; while null, logs send an empty experiment id.
     */
    var info: FullScreenBannerInfo? = null

    /**
     * Logs nothing when the fragment has no context.
     */
    private fun logFullScreenBannerAction(
        action: String,
    ) {
        context?.let {
            Log.logFullScreenBannerAction(
                it,
                this@FullScreenBannerFragment,
                action,
                info?.experimentId ?: "",
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the view exists because click handling reads the lateinit
        // subscriptionStateProvider.
        DnevnikApp.appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentFullScreenBannerBinding.bind(view)
        initViews()
        // Requests an inset pass so the inset callbacks installed in initViews are applied to this
        // view.
        ViewCompat.requestApplyInsets(view)
        // Logged after initViews, so info is already set when the arguments carried it.
        logFullScreenBannerAction("view")
    }

    private fun initViews() {
        viewBinding?.apply {
            // The inset is added to the initial padding rather than the current one, so repeated
            // passes do not stack: 8px initial plus a 24px status bar gives 32px every time.
            closeBannerContainer.doOnApplyWindowInsets { view, insets, initialPadding, _ ->
                view.updatePadding(top = initialPadding.top + insets.systemWindowInsetTop)
            }
            mainImageView.doOnApplyWindowInsets { view, insets, initialPadding, _ ->
                view.updatePadding(top = initialPadding.top + insets.systemWindowInsetTop)
            }
            // Lifts the button above the bottom system bar by adding that inset to its initial
            // bottom margin.
            nextButton.doOnApplyWindowInsets { view, insets, _, initialMargin ->
                view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    bottomMargin = initialMargin.bottom + insets.systemWindowInsetBottom
                }
            }
            closeImageView.setOnClickListener {
                logFullScreenBannerAction("close")
                closeSelf()
            }
        }
        // Runs last because it needs viewBinding to style the button and attach the next-button
        // listener.
        handleArgs(arguments)
    }

    /**
     * A null link or an unknown type does nothing and leaves the banner open.
     */
    private fun onNextButtonClick(link: FullScreenBannerInfo.Link?) {
        when (link?.type) {
            "Internal" -> handleInternalLink(link.internalLink)
            "External" -> handleExternalLink(link.externalLink)
        }
    }

    /**
     * The banner closes even when the link is null or there is no activity.
     */
    private fun handleExternalLink(externalLink: String?) {
        externalLink?.let { link ->
            activity?.let {
                it.openUrl(link)
            }
        }
        closeSelf()
    }

    /**
     * A null link does nothing. Otherwise the banner is popped first and then the named screen
     * opens. An unrecognised name only closes the banner.
     */
    private fun handleInternalLink(internalLink: String?) {
        internalLink?.let { link ->
            closeSelf()
            when (link) {
                "ChatsScreen" -> {
                    (activity as MainActivity).openChatsScreen()
                }
                "GradesScreen" -> {
                    (activity as MainActivity).openGradesScreen(0)
                }
                "ProfileScreen" -> {
                    (activity as MainActivity).openProfileScreen()
                }
                "DayBookScreen" -> {
                    (activity as MainActivity).openDayBookScreen()
                }
                "ChildrenPositionScreen" -> {
                    findNavController().navigate(
                        MainNavigationGraphDirections.actionGlobalKidTrackerGraph()
                    )
                }
                "PaymentScreen" -> {
                    // Navigates only when getPaymentState returns false; otherwise the banner has
                    // just closed and nothing else opens.
                    if (!subscriptionStateProvider.getPaymentState()) {
                        findNavController().navigate(
                            R.id.action_global_payment_screen,
                            bundleOf(
                                "callingScreenName" to
                                    PAYMENT_ARG_FULL_SCREEN_BANNER,
                                "bannerId" to
                                    (info?.experimentId ?: "")
                            )
                        )
                    }
                }
                "SettingsScreen" -> {
                    findNavController().navigate(
                        MainNavigationGraphDirections.actionGlobalSettingsScreen()
                    )
                }
                "RatingDetailsScreen" -> {
                    findNavController().navigate(
                        MainNavigationGraphDirections.actionGlobalRatingDetails()
                    )
                }
            }
        }
    }

    /**
     * Returns popBackStack's result, which no caller uses.
     */
    private fun closeSelf(): Boolean {
        return findNavController().popBackStack()
    }

    private fun handleArgs(args: Bundle?) {
        // Without the key nothing is bound: the button keeps its layout defaults, no image loads,
        // no close condition applies and the next button has no listener.
        if (args != null && args.containsKey("FullScreenBannerInfo")) {
            info = args.getSerializable("FullScreenBannerInfo") as FullScreenBannerInfo
            bindBannerData(info!!)
            viewBinding?.nextButton?.setOnClickListener {
                logFullScreenBannerAction("click")
                // Reads the field at click time rather than capturing the value bound above.
                onNextButtonClick(info!!.link)
            }
        }
    }

    private fun bindBannerData(info: FullScreenBannerInfo) {
        // Missing colours default to white for the background and black for the text;
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        val buttonColor = info.banner?.buttonColor ?: "#FFFFFF"
        val buttonColorId = Color.parseColor(buttonColor)
        val buttonTextColor = info.banner?.textColor ?: "#000000"
        val buttonTextColorId = Color.parseColor(buttonTextColor)

        viewBinding?.nextButton?.apply {
            text = info.banner?.buttonText
            setBackgroundColor(buttonColorId)
            setTextColor(buttonTextColorId)
        }
        loadBannerImage(info.banner?.image)
        handleCloseCondition(info.closeCondition)
    }

    private fun handleCloseCondition(closeCondition: BannerCloseCondition?) {

        // No condition, or any type other than "WithTimer", shows the close button at once.
        if (closeCondition == null || closeCondition.type != "WithTimer") {
            showCloseButton()
        } else {
            // A missing count becomes 0. The progress bar then stays hidden and the empty interval
            // completes immediately, showing the close button.
            val totalTime = closeCondition.second ?: 0
            viewBinding?.closeProgressBar?.setVisibility(totalTime > 0)
            startCloseButtonVisibilityTimer(totalTime)
        }
    }

    private fun startCloseButtonVisibilityTimer(totalTime: Int) {
        // Emits 1..totalTime on the io scheduler, the first value at once and then every second,
        // observed on the main thread. For example, totalTime 3 emits 1, 2 and 3 at 0s, 1s and 2s,
        // then completes and reveals the close button.
        compositeDisposable.add(
            Observable.intervalRange(
                1,
                totalTime.toLong(),
                0,
                timerStep,
                stepUnit,
                Schedulers.io()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { showCloseButton() }
                .subscribe({
                    tick(totalTime.toLong(), it)
                }, { it.printStackTrace() })
        )
    }

    private fun showCloseButton() {
        viewBinding?.apply {
            closeImageView.setVisibility(true)
            closeProgressBar.setVisibility(false, View.INVISIBLE)
            countTimerTextView.setVisibility(false, View.INVISIBLE)
        }
    }

    /**
     * The shown count is total minus current, and progress uses one second less, so the bar
     * animates to where it should stand when the tick ends. With total 3, tick 1 shows "2" and
     * animates to 33; tick 2 shows "1" and animates to 0.
     */
    private fun tick(total: Long, current: Long) {
        val secondsLeft = (total - current)
        val progress: Int = (
            ((secondsLeft.toDouble() - 1) / total) * 100
        ).toInt()
        val countTimer = viewBinding?.countTimerTextView
        countTimer?.let {
            it.text = secondsLeft.toString()
        }
        // 1000 ms, so each animation ends as the next tick arrives.
        setProgress(progress, TimeUnit.SECONDS.toMillis(timerStep))
    }

    private fun setProgress(newPercent: Int, duration: Long) {
        viewBinding?.closeProgressBar?.clearAnimation()

        // With a single value, the animator starts from the bar's current progress and moves
        // linearly to newPercent.
        val progressAnimator =
            ObjectAnimator.ofInt(
                viewBinding?.closeProgressBar,
                "progress",
                newPercent
            )
        progressAnimator.interpolator = LinearInterpolator()
        progressAnimator.setDuration(duration).start()
    }

    private fun loadBannerImage(url: String?) {
        viewBinding?.mainImageView?.let {
            // Glide ties this request to the fragment's lifecycle.
            Glide.with(this)
                .load(url)
                .into(it)
        }
    }

    override fun onDestroyView() {
        // Timer ticks can still arrive after this point; with the binding null they skip their
        // view updates.
        viewBinding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the close timer, which otherwise keeps running past onDestroyView.
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
    }

    companion object {
        /**
         * Sent as callingScreenName when the banner opens the payment screen.
         */
        const val PAYMENT_ARG_FULL_SCREEN_BANNER = "FullScreenBanner"
    }
}
