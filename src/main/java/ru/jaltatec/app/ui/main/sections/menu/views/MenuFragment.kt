/*
 * Android fragment for the profile menu: it shows the avatar, name, paid or free status and
 * subscription date, and offers actions for support, logout, language, subscription repair and a
 * push check. In onCreate the repositories are injected and a MenuFragmentPresenter is built
 * around them and this view. onViewCreated then wires the listeners and asks the presenter for the
 * user context. The presenter answers through the MenuFragmentView and CoreView callbacks:
 * displayUserData, displayProgress, showError, logOut, setNewLocale and finish. Pull-to-refresh
 * repeats the same load, while a language change and a logout both restart the app and end the
 * process.
 */
package ru.jaltatec.app.ui.main.sections.menu.views

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

import kotlin.system.exitProcess

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.responses.Avatar
import ru.jaltatec.app.core.networking.responses.Info
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.payments.BillingUtils
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.DimenUtils
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.core.utils.LocaleManager
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.general.AvatarChangeListener
import ru.jaltatec.app.ui.main.general.AvatarLoader
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.MainActivity
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.menu.dialogs.SelectLanguageDialogFragment
import ru.jaltatec.app.ui.main.sections.menu.presenters.MenuFragmentPresenter
import ru.jaltatec.app.ui.main.sections.menu.push_check.CheckPushActivity
import ru.jaltatec.app.ui.main.sections.menu.repositories.MenuLocalRepository
import ru.jaltatec.app.ui.main.sections.menu.repositories.MenuRemoteRepository
import ru.jaltatec.app.ui.payments.view.PaymentActivity

class MenuFragment : CoreFragment(R.layout.fragment_menu), MenuFragmentView, AvatarChangeListener {

    @Inject
    lateinit var localRepository: MenuLocalRepository

    @Inject
    lateinit var remoteRepository: MenuRemoteRepository

    private lateinit var presenter: MenuFragmentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must come before the presenter is built, because the constructor below reads
        // the lateinit repositories, and reading them uninjected throws
        // UninitializedPropertyAccessException.
        DnevnikApp.getDnevnikAppComponent().inject(this)

        presenter = MenuFragmentPresenter(this, remoteRepository, localRepository)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are wired before the first load, so the refresh control and buttons are set up
        // before the presenter reports progress or data.
        initViews()

        presenter.loadUserContext()
    }

    override fun contentWasViewed(feedItem: FeedItem) {
    }

    private fun initViews() {
        requireView().findViewById<ImageView>(R.id.userAvatar).setOnClickListener { view ->
            Log.logViewAction(javaClass, view)
            // A pick is started only when the host activity is an AvatarLoader and the stored user
            // context has a userId; otherwise the tap is only logged.
            activity.let { act -> if (act is AvatarLoader) {
                Storage.getUserContext().info?.userId?.let { userId -> (act).pickUserAvatar(userId) }
            } }
        }
        requireView().findViewById<MaterialButton>(R.id.tryPro).setOnClickListener { view ->
            context?.let { PaymentActivity.show(it, 1) }
            Log.logViewAction(javaClass, view)
        }
        requireView().findViewById<LinearLayout>(R.id.sendSupport).setOnClickListener { view ->
            showSupportDialog()
            Log.logViewAction(javaClass, view)
        }
        requireView().findViewById<LinearLayout>(R.id.logout).setOnClickListener { view ->
            presenter.logOut()
            Log.logViewAction(javaClass, view)
        }
        requireView().findViewById<LinearLayout>(R.id.repairSubscription).setOnClickListener { view ->
            repairSubscription()
            Log.logViewAction(javaClass, view)
        }

        requireView().findViewById<LinearLayout>(R.id.notifications).setOnClickListener {
            CheckPushActivity.open(this)
        }

        // The language row is shown only with two or more languages available; with one or none it
        // is hidden and gets no click listener.
        if (LocaleManager.getAvailableLanguages().size > 1) {
            requireView().findViewById<TextView>(R.id.language).text = context?.getString(
                when (Storage.getLanguage()) {
                    LocaleManager.LOCALE_RUSSIAN.language -> R.string.russian
                    LocaleManager.LOCALE_KAZAKH.language -> R.string.kazakh
                    LocaleManager.LOCALE_UZBEK_L.language -> R.string.uzbek_l
                    LocaleManager.LOCALE_UZBEK_R.language -> R.string.uzbek_r

                    else -> R.string.empty
                })
            requireView().findViewById<LinearLayout>(R.id.changeLanguage).setOnClickListener { view ->
                changeLanguage()
                Log.logViewAction(javaClass, view)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.changeLanguage).visibility = View.GONE
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // A swipe logs the refresh layout and reloads the same user context as the first load,
            // so displayUserData runs again.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).let {
                Log.logViewAction(javaClass, it)
            }
            presenter.loadUserContext()
        }
    }

    override fun displayUserData(userContext: UserContextResponse) {

        // Detached fragments count as unpaid; when attached, the context is cast to
        // BillingActivity, so any other host activity throws ClassCastException here.
        val isPaid: Boolean = context?.let {
            BillingUtils.isPaid((getContext() as BillingActivity).billingClient)
        } ?: false

        // The single isPaid flag drives three things: the header image, whether the tryPro button
        // is hidden, and the version label.
        requireView().findViewById<ImageView>(R.id.itemBackground).setImageResource(if (isPaid) {
            R.drawable.profile_header_background
        } else {
            R.drawable.profile_header_background_free
        })
        requireView().findViewById<MaterialButton>(R.id.tryPro).visibility = if (isPaid) View.GONE else View.VISIBLE

        displayAvatar(userContext.info)
        requireView().findViewById<TextView>(R.id.userFirstName).text = userContext.info?.getFullName()

        requireView().findViewById<TextView>(R.id.version).text = context?.getString(if (isPaid) {
            R.string.pro_version_1
        } else {
            R.string.base_version_1
        })

        // The subscription label comes from app-wide DnevnikApp state, not from the userContext
        // passed in.
        displaySubscriptionInfo()
    }

    override fun avatarChanged(avatar: Avatar) {
        presenter.avatarChanged(avatar)
    }

    private fun displayAvatar(info: Info?) {
        context?.let {
            // Glide first tries avatarUrl. If that load fails, it shows a letter avatar built from
            // the initials, or from an empty string when info is null. Both images are
            // circle-cropped and fade in over 300 ms.
            Glide.with(it)
                .load(info?.avatarUrl)
                .error(
                    (Glide.with(this))
                    .load(LetterAvatar.createAvatar(it, info?.initials ?: ""))
                    .apply(RequestOptions().circleCrop())
                )
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .apply(RequestOptions().circleCrop())
                .into(requireView().findViewById<ImageView>(R.id.userAvatar))
        }
    }

    private fun displaySubscriptionInfo() {

        val subscriptionInfo = DnevnikApp.getInstance().getSubscriptionInfo()
        // A missing subscription info or expiry becomes 0, so nothing is written and trialDate
        // keeps whatever text it had.
        val maxPayDate = subscriptionInfo?.expireDate ?: 0L
        if (maxPayDate > 0) {
            val date = DateFormat.dateFromTimestamp(maxPayDate, "d MMMM yyyy")

            // text holds a string resource id, with 0 meaning no label. Simple labels give 0; an
            // own active trial gives free_test_month; an own active paid subscription gives
            // paid_for; no own subscription but an active family one gives paid_for; otherwise 0.
            val text = if (subscriptionInfo?.isSimpleLabels == true) {
                0
            } else {
                if (subscriptionInfo?.userInfo?.hasActiveSubscription() == true) {
                    if (subscriptionInfo.userInfo?.subscriptionState?.isTrial == true) {
                        R.string.free_test_month
                    } else {
                        R.string.paid_for
                    }
                } else {
                    // Without an own subscription, a family subscription still counts as paid
                    if (subscriptionInfo?.familyInfo?.hasActiveSubscription() == true) {
                        R.string.paid_for
                    } else {
                        0
                    }
                }
            }

            // Only a nonzero id is formatted with the date, which was built with the pattern "d
            // MMMM yyyy".
            if (text > 0) {
                requireView().findViewById<TextView>(R.id.trialDate).text = getString(text, date)
            }
        }
    }

    private fun changeLanguage() {

        val selectLanguageDialog = SelectLanguageDialogFragment.getInstance(object : SelectLanguageDialogFragment.SelectLanguageDialogListener {

            override fun onSelectLanguageDialogListItemClick(which: Int) {
                // Clicks arriving after the fragment is detached are ignored.
                context ?: return

                // which is used directly as an index into the available-languages list.
                val code = LocaleManager.getAvailableLanguages()[which]
                presenter.changeLocale(code)
            }
        })
        // The dialog is shown only while a fragment manager exists, tagged with the dialog's UID.
        fragmentManager?.let { fm -> selectLanguageDialog.show(fm, SelectLanguageDialogFragment.getFragmentUID()) }
    }

    /**
     * The new locale is saved, MainActivity is started in a fresh task that clears the old one,
     * and the process exits so the app restarts under that locale; nothing happens when detached.
     */
    override fun setNewLocale(language: String) {
        context?.let { ctx ->
            localeManager.setNewLocale(ctx, language)
            startActivity(Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            System.exit(0)
        }
    }

    override fun logOut() {
        // The last selected person is cleared before the user is removed, whether or not the
        // removal succeeds.
        Storage.removeLastSelectedPerson()

        if (Storage.removeUser() == true) {
            // Restart the app from its launcher activity
            val launchIntent = context?.packageManager?.getLaunchIntentForPackage(context?.packageName ?: "")
            // makeRestartActivityTask builds a clear-task intent for the launcher component;
            // exitProcess then ends the current process so no signed-in state stays in memory.
            val restartIntent = Intent.makeRestartActivityTask(launchIntent?.component)
            context?.startActivity(restartIntent)
            exitProcess(0)
        } else {
            // When removeUser returns false or null, an error toast is shown and the user stays
            // signed in.
            showError(Throwable(getString(R.string.logout_error)))
        }
    }

    private fun showSupportDialog() {
        // The dialog body is built in code as a horizontally padded layout holding one EditText.
        val layout = LinearLayout(activity)
        layout.setPadding(DimenUtils.dp(16), 0, DimenUtils.dp(16), 0)
        val message = EditText(activity)
        layout.addView(message, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        context?.let {
            MaterialAlertDialogBuilder(it)
                .setTitle(R.string.problem_details)
                .setView(layout)
                .setPositiveButton(R.string.send_support) { _, _ ->
                    if (message.length() > 2) {
                        presenter.sendSupportEmail(message.text.toString())
                    } else {
                        showError(Throwable(getString(R.string.support_text_too_short)))
                    }
                }
                .setNegativeButton(R.string.cancel, null).show()
        }
    }

    private fun repairSubscription() {
        presenter.refreshSubscriptionInfo()
    }

    override fun finish() {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity.
        activity?.finishAffinity()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released here, matching its creation in onCreate, not with the view.
        presenter.destroy()
    }

    override fun showError(throwable: Throwable) {
        Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_LONG).show()
    }

    override fun displayProgress(status: Boolean) {
        if (!status) {
            // Turning the spinner off is delayed by 500 ms after loading ends; turning it on is
            // immediate. A view gone by then has no spinner to stop.
            Handler().postDelayed({
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = status
            }, 500)
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = status
        }
    }
}
