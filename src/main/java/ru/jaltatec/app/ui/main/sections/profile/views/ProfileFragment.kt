/*
 * Profile screen that the injected ProfilePresenter drives through the ProfileView callbacks. In
 * onCreate a Dagger component is built and injects the presenter, PaymentStateCheckerService is
 * started, and a listener waits for the language picker's result. In onViewCreated the view
 * attaches to the presenter, binds to the payment service and wires its click listeners. The
 * presenter then calls back into the show and display methods to fill in user data, subscription
 * labels, cancel info, progress and errors. The view binding exists only between onCreateView and
 * onDestroyView, so every UI update goes through binding?, and the service binding is released in
 * onDestroy.
 */
package ru.jaltatec.app.ui.main.sections.profile.views

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

import javax.inject.Inject

import kotlin.system.exitProcess

import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.core.di.components.DaggerProfileScreenComponent
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.responses.AutoRenewCancel
import ru.jaltatec.app.core.networking.responses.Info
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.payments.PaymentStateCheckerService
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.nonConfigurationInstance
import ru.jaltatec.app.core.openUrl
import ru.jaltatec.app.core.safeNavigate
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.doOnApplyWindowInsets
import ru.jaltatec.app.databinding.FragmentProfileBinding
import ru.jaltatec.app.ui.main.general.AvatarLoader
import ru.jaltatec.app.ui.main.sections.profile.dialogs.SelectLanguageDialogFragment
import ru.jaltatec.app.ui.main.sections.profile.presenters.ProfilePresenter

class ProfileFragment : CoreFragment(R.layout.fragment_profile), ProfileView {
    /**
     * Set in onCreateView and cleared in onDestroyView, so presenter callbacks that arrive while
     * there is no view do nothing.
     */
    private var binding: FragmentProfileBinding? = null

    /**
     * Filled by component?.inject in onCreate; if the component is null, touching this property
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: ProfilePresenter

    /**
     * Holds the bound service between onServiceConnected and onServiceDisconnected and is null at
     * all other times.
     */
    override var subscriptionService: PaymentStateCheckerService? = null

    override val name = "ProfileScreen"

    /**
     * The lambda builds the component from the application context and yields null when the
     * fragment has no context yet.
     */
    private val componentDelegate =
        nonConfigurationInstance { context?.applicationContext?.let { DaggerProfileScreenComponent.factory().create(it) } }

    /**
     * Selects the launcher's main activity. FLAG_ACTIVITY_NEW_TASK is required because the start
     * goes through the application context rather than an activity. exitProcess then ends this
     * process, so nothing placed after it runs.
     */
    fun restart(context: Context) {
        val launchIntent = IntentCompat.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.applicationContext.startActivity(launchIntent)
        exitProcess(0)
    }

    private val component by componentDelegate
    /**
     * Only a PaymentBinder is accepted; any other binder is reported through showError and leaves
     * subscriptionService unset.
     */
    private var subscriptionServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            if (binder is PaymentStateCheckerService.PaymentBinder) {
                subscriptionService = binder.service
            } else {
                showError(Throwable("subscription error"))
            }
        }

        // Clears the reference so callers see null instead of a service that is gone.
        override fun onServiceDisconnected(className: ComponentName) {
            subscriptionService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component?.inject(this)
        // The service is started here and bound later in bindSubscriptionService.
        context?.let { PaymentStateCheckerService.start(it) }
        // Takes the language code from the result bundle that the language dialog returns; a
        // bundle without "selected_language" is ignored.
        setFragmentResultListener("select_lang_request_code") { _, bundle ->
            bundle.getString("selected_language")?.let { language ->
                presenter.changeBackendLanguage(language)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached before the listeners in initViews are wired, and it receives
        // the lifecycle.
        presenter.onAttachView(this, lifecycle)
        bindSubscriptionService()
        initViews()
    }

    private fun bindSubscriptionService() {
        val intent = Intent(context, PaymentStateCheckerService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running; with no context nothing is
        // bound.
        context?.bindService(intent, subscriptionServiceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun initViews() {
        binding?.run {
            userAvatar.setOnClickListener {
                presenter.changeAvatar()
                Log.logViewAction(this@ProfileFragment, it)
            }
            tryPro.setOnClickListener {
                // PAYMENT_ARG_PROFILE tells the payment screen that it was opened from the
                // profile.
                findNavController().navigate(MainNavigationGraphDirections.actionGlobalPaymentScreen(PAYMENT_ARG_PROFILE))
                Log.logViewAction(this@ProfileFragment, it)
            }
            sendSupport.setOnClickListener {
                findNavController().navigate(ProfileFragmentDirections.actionProfileFragmentToFaqFragment())
                Log.logViewAction(this@ProfileFragment, it)
            }
            logout.setOnClickListener {
                presenter.logOut()
                Log.logViewAction(this@ProfileFragment, it)
            }
            repairSubscription.setOnClickListener {
                repairSubscription()
                Log.logViewAction(this@ProfileFragment, it)
            }
            notifications.setOnClickListener {
                safeNavigate(
                    findNavController(),
                    ProfileFragmentDirections.actionProfileFragmentToCheckPushFragment2()
                ) { }
                Log.logViewAction(this@ProfileFragment, it)
            }
            settings.setOnClickListener {
                findNavController().navigate(
                    MainNavigationGraphDirections.actionGlobalSettingsScreen()
                )
                Log.logViewAction(this@ProfileFragment, it)
            }
            // Hides the settings button even though it has a listener and showUserData may relabel
            // it.
            settings.setVisibility(false)
            subscriptionTrouble.setOnClickListener {
                activity?.let { context ->
                    openUrl(context, getString(R.string.market_subscriptions_url))
                }
                Log.logViewAction(this@ProfileFragment, it)
            }
            // A pull to refresh reloads the user context; the spinner is stopped later through
            // displayProgress.
            swipeRefreshLayout.setOnRefreshListener {
                presenter.loadUserContext()
                Log.logViewAction(this@ProfileFragment, swipeRefreshLayout)
            }
            userWrapper.doOnApplyWindowInsets { _, _, _ -> }
            swipeRefreshLayout.doOnApplyWindowInsets { _, _, _ -> }
        }
    }

    /**
     * Opens the policy link through the host activity. The View parameter is ignored and only
     * gives the method a click-handler shape.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun openPoliticsLink(it: View) {
        activity?.let { context ->
            openUrl(context, getString(R.string.link_politics))
        }
    }

    /**
     * paid picks the header drawable, the visibility of tryPro and the version label. For example,
     * paid=false gives the free background, a visible tryPro button and base_version_1.
     */
    override fun showUserData(userContext: UserContextResponse, paid: Boolean, subscriptionInfo: SubscriptionInfoResponse?) {
        binding?.run {
            itemBackground.setImageResource(
                if (paid) R.drawable.profile_header_background else R.drawable.profile_header_background_free
            )
            tryPro.setVisibility(!paid)
            displayAvatar(userContext.info)
            userFirstName.text = userContext.info?.firstLastName
            version.text = context?.getString(if (paid) R.string.pro_version_1 else R.string.base_version_1)
            displaySubscriptionInfo(paid, subscriptionInfo)
            // The settings label changes only when the dark-mode experiment is on and is never set
            // back here.
            userContext.experiments?.let { experiments ->
                if (experiments.mobileDarkModeEnabled()) {
                    settings.text = getString(R.string.settings_and_dark_mode)
                }
            }
        }
    }

    /**
     * Loads avatarUrl into a circle-cropped view with a 300 ms crossfade. If that load fails,
     * Glide shows the error request instead: a letter avatar built from the initials (or "" when
     * info is null) in two theme colors, also circle-cropped.
     */
    private fun displayAvatar(info: Info?) {
        binding?.run {
            context?.let {
                Glide.with(it)
                    .load(info?.avatarUrl)
                    .error(
                        Glide.with(this@ProfileFragment)
                            .load(
                                LetterAvatar.createAvatar(
                                    it,
                                    info?.initials ?: "",
                                    ContextCompat.getColor(requireContext(), R.color.dk_wild_gray),
                                    ContextCompat.getColor(requireContext(), R.color.dk_light_blue_gray)
                                )
                            ).apply(RequestOptions().circleCrop())
                    )
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .apply(RequestOptions().circleCrop())
                    .into(userAvatar)
            }
        }
    }

    /**
     * The subscription-trouble link appears only when the user's account-hold flag is true and the
     * user is not paid.
     */
    private fun displaySubscriptionInfo(
        paid: Boolean,
        subscription: SubscriptionInfoResponse?,
    ) {
        binding?.subscriptionTrouble?.let {
            val hasAccountHold = subscription?.userInfo?.accountHold() == true && !paid
            it.setVisibility(hasAccountHold)
        }
        val expireDate = subscription?.expireDate ?: 0L
        // A missing subscription or expireDate becomes 0, so no date label is written.
        if (expireDate > 0) {
            showSubscriptionExpireDate(expireDate, subscription)
        }
    }

    /**
     * Branches are checked in order. isSimpleLabels suppresses the label, an active trial gives
     * free_test_month, an active family or user subscription gives paid_for, and anything else
     * writes nothing. trialDate then keeps its previous text.
     */
    private fun showSubscriptionExpireDate(date: Long, subscription: SubscriptionInfoResponse?) {
        // The pattern gives the day without padding, the full month name and a four-digit year.
        val dateString = DateFormat.dateFromTimestamp(date, "d MMMM yyyy")
        val buyToDate =
            when {
                subscription?.isSimpleLabels == true -> null
                subscription?.userInfo?.hasActiveSubscription() == true &&
                    subscription.userInfo?.subscriptionState?.isTrial == true -> R.string.free_test_month
                subscription?.familyInfo?.hasActiveSubscription() == true -> R.string.paid_for
                subscription?.userInfo?.hasActiveSubscription() == true -> R.string.paid_for
                else -> null
            }

        buyToDate?.let {
            binding?.trialDate?.text = getString(it, dateString)
        }
    }

    override fun displayLanguageButton(supportedLanguages: Set<String>) {
        binding?.changeLanguage?.run {
            // The button is shown only when there are at least two languages; one or zero hide it.
            setVisibility(supportedLanguages.size > 1)
            // Shows the first application locale's language name with its first letter
            // title-cased. With an empty locale list, get(0) yields null and the text becomes
            // null.
            text = AppCompatDelegate.getApplicationLocales()[0]?.displayLanguage?.replaceFirstChar { it.titlecase() }

            setOnClickListener {
                showChangeLanguageDialog(supportedLanguages)
                Log.logViewAction(this@ProfileFragment, it)
            }
        }
    }

    private fun showChangeLanguageDialog(supportedLanguages: Set<String>) {
        // The set is turned into a list and wrapped so it can travel as a navigation argument.
        findNavController().navigate(
            ProfileFragmentDirections.actionProfileFragmentToSelectLanguageDialogFragment(
                SelectLanguageDialogFragment.LanguagesWrapper(supportedLanguages.toList())
            )
        )
    }

    /**
     * Starts the main activity of this package's launch intent and then finishes every activity in
     * this task's affinity. With no launch intent, the component passed to makeMainActivity is
     * null.
     */
    override fun restartApp() {
        val ctx = context
        val pm: PackageManager? = ctx?.packageManager
        val intent = pm?.getLaunchIntentForPackage(context?.packageName ?: "")
        val mainIntent = Intent.makeMainActivity(intent?.component)
        context?.startActivity(mainIntent)
        activity?.finishAffinity()
    }

    private fun repairSubscription() {
        presenter.refreshSubscriptionInfo()
    }

    /**
     * The view is visible only when a cancel notice exists. A tap asks the presenter, which
     * answers through showCancelInfoDialog.
     */
    override fun showInfoCancel(autoRenewCancel: AutoRenewCancel?) {
        binding?.infoCancel?.run {
            setVisibility(autoRenewCancel != null)
            text = autoRenewCancel?.text
            setOnClickListener {
                presenter.showCancelInfoDialog()
            }
        }
    }

    /**
     * Uses the same infoCancel view as showInfoCancel, so whichever of the two runs last sets the
     * visibility, text and click action. Inside run, context is the TextView's own context, which
     * is never null. The link is formatted with the sku and a fixed package string.
     */
    override fun showGoogleUnsubscribe(sku: String?) {
        binding?.infoCancel?.run {
            setVisibility(!sku.isNullOrEmpty())
            setText(R.string.profile_unsubscribe)
            setOnClickListener {
                openUrl(
                    context,
                    context.getString(R.string.google_unsibscribe_link, sku, "kz.kundelik.mobile")
                )
            }
        }
    }

    /**
     * The positive button is added only when showCancelButton is true; it is labelled cancel and
     * calls presenter.cancelRenew. Back only dismisses the dialog.
     */
    override fun showCancelInfoDialog(text: String?, showCancelButton: Boolean) {
        context?.let {
            MaterialAlertDialogBuilder(it)
                .apply {
                    setMessage(text)
                    if (showCancelButton) {
                        setPositiveButton(R.string.cancel) { _, _ ->
                            presenter.cancelRenew()
                        }
                    }
                    setNegativeButton(R.string.back) { dialog, _ ->
                        dialog.dismiss()
                    }
                }.show()
        }
    }

    /**
     * Falls back to unknown_error when the throwable has no message. requireView throws if the
     * fragment has no view at that moment.
     */
    override fun showError(throwable: Throwable) {
        Snackbar.make(requireView(), throwable.message ?: getString(R.string.unknown_error), Snackbar.LENGTH_LONG)
            .show()
    }

    /**
     * Hiding is delayed by 500 ms while showing is immediate. For example, a load that finishes
     * 100 ms after starting still keeps the spinner visible until about 600 ms.
     */
    override fun displayProgress(visibility: Boolean) {
        binding?.run {
            if (!visibility) {
                // The refresh indicator is hidden with a short delay
                Handler(Looper.getMainLooper())
                    .postDelayed({ swipeRefreshLayout.isRefreshing = visibility }, 500)
            } else {
                swipeRefreshLayout.isRefreshing = visibility
            }
        }
    }

    /**
     * Nothing happens unless the host activity implements AvatarLoader.
     */
    override fun pickAvatar(userId: Long) {
        if (activity is AvatarLoader) {
            (activity as AvatarLoader).pickUserAvatar(userId)
        }
    }

    /**
     * The unbind runs before super.onDestroy. It sits in a try block because unbindService throws
     * IllegalArgumentException for a connection that was never bound.
     */
    override fun onDestroy() {
        try {
            context?.unbindService(subscriptionServiceConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * The binding is dropped after super.onDestroyView, so later UI calls become no-ops instead of
     * touching views that were destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        /**
         * Passed as the payment screen's entry-point argument when the tryPro button is tapped.
         */
        const val PAYMENT_ARG_PROFILE = "Profile"
    }
}
