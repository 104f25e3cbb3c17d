/*
 * Runs push-notification diagnostics and shows a switch for each push setting type. In onCreate
 * the repository is injected, the presenter is built around this fragment, and a receiver for the
 * "TestPush" broadcast is registered. After the view exists, the fragment attaches itself to the
 * presenter and asks it to check all notification settings and load the push settings. Taps go to
 * the presenter. The CheckPushView callbacks below update each check row's icon, progress bar and
 * description, and show or hide the switches. onDestroy destroys the presenter and then
 * unregisters the receiver.
 */
package ru.jaltatec.app.ui.main.sections.menu.push_check

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager

import com.google.android.material.button.MaterialButton

import javax.inject.Inject

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.Tumbler
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.esiaauthorizator.setVisibility

class CheckPushFragment : CoreFragment(R.layout.fragment_check_push), CheckPushView {

    /**
     * Created in onCreate, so it exists before onViewCreated and before any broadcast can reach
     * the receiver.
     */
    private lateinit var presenter: CheckPushPresenter

    /**
     * Kept as one instance so the same object registered in onCreate can be unregistered in
     * onDestroy. Being an inner class lets it reach the presenter.
     */
    private val testPushReceiver = TestPushReceiver()

    @Inject
    lateinit var repository: CheckPushRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the next line, which reads the lateinit repository and would throw if it
        // were still unset.
        DnevnikApp.dnevnikAppComponent.inject(this)

        presenter = CheckPushPresenter(this, repository)

        if (context != null) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The action string must
            // match the one checked in TestPushReceiver.
            context?.let { ContextCompat.registerReceiver(it, testPushReceiver, IntentFilter("TestPush"), ContextCompat.RECEIVER_NOT_EXPORTED) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_check_push, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // Attaching comes before the two check calls, so their results have a view to report to.
        presenter.onAttachView(this)
        presenter.checkAllNotificationSettings()
        presenter.getPushSettings()
    }

    /**
     * Each title tap reruns only its own check, while the button reruns all of them.
     */
    private fun initViews() {
        requireView().findViewById<TextView>(R.id.playServTitle).setOnClickListener {
            presenter.checkGoogleServices()
        }

        requireView().findViewById<TextView>(R.id.appSettingsTitle).setOnClickListener {
            presenter.checkAppSettings()
        }

        requireView().findViewById<TextView>(R.id.registrationSettingsTitle).setOnClickListener {
            presenter.registerToken()
        }

        requireView().findViewById<TextView>(R.id.testNotificationTitle).setOnClickListener {
            presenter.testNotification()
        }

        requireView().findViewById<MaterialButton>(R.id.button).setOnClickListener {
            presenter.checkAllNotificationSettings()
        }

        requireView().findViewById<TextView>(R.id.openSettings).setOnClickListener {
            // When the fragment is detached, context is null and the tap does nothing.
            context?.packageName?.let { packageName ->
                presenter.openNotificationSettings(packageName)
            }
        }
    }

    override fun finish() {
        activity?.finish()
    }

    override fun showError(throwable: Throwable) {
        throwable.printStackTrace()
        Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_LONG).show()
    }

    override fun displayProgress(status: Boolean) {
    }

    /**
     * This row passes its description view, so the description appears on Error and hides on
     * Success.
     */
    override fun displayGoogleServicesState(state: CheckPushView.ItemState) {
        changeItemState(
            requireView().findViewById(R.id.root),
            state,
            requireView().findViewById(R.id.playServImage),
            requireView().findViewById(R.id.playServProgress),
            requireView().findViewById(R.id.playServDescr)
        )
    }

    override fun displayAppSettingsState(state: CheckPushView.ItemState) {
        changeItemState(
            requireView().findViewById(R.id.root),
            state,
            requireView().findViewById(R.id.appSettingsImage),
            requireView().findViewById(R.id.appSettingsProgress),
            requireView().findViewById(R.id.openSettings)
        )
    }

    /**
     * No description view is passed, so only the icon and the progress bar change.
     */
    override fun displayRegisterTokenState(state: CheckPushView.ItemState) {
        changeItemState(
            requireView().findViewById(R.id.root),
            state,
            requireView().findViewById(R.id.registrationSettingsImage),
            requireView().findViewById(R.id.registrationSettingsProgress),
            null
        )
    }

    override fun displayTestNotificationState(state: CheckPushView.ItemState) {
        changeItemState(
            requireView().findViewById(R.id.root),
            state,
            requireView().findViewById(R.id.testNotificationImage),
            requireView().findViewById(R.id.testNotificationProgress),
            null
        )
    }

    private fun changeItemState(
        root: ViewGroup,
        state: CheckPushView.ItemState,
        stateImg: ImageView,
        progress: ProgressBar,
        descr: View?
    ) {
        // Animates the visibility and image changes made below inside the root layout. States
        // other than the three handled leave every view as it is.
        TransitionManager.beginDelayedTransition(root)
        when(state) {
            CheckPushView.ItemState.InProgress -> {
                // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift
                // while the progress bar shows.
                stateImg.visibility = View.INVISIBLE
                progress.visibility = View.VISIBLE
            }
            CheckPushView.ItemState.Error -> {
                stateImg.visibility = View.VISIBLE
                stateImg.setImageResource(R.drawable.ic_err)
                progress.visibility = View.GONE
                descr?.visibility = View.VISIBLE
            }
            CheckPushView.ItemState.Success -> {
                stateImg.visibility = View.VISIBLE
                stateImg.setImageResource(R.drawable.ic_success_2)
                progress.visibility = View.GONE
                descr?.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    override fun displayPushSettingsTitle(visibility: Boolean) {
        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root))
        requireView().findViewById<TextView>(R.id.title).setVisibility(visibility)
    }

    /**
     * A null value hides the switch. Each switch is tied to one Tumbler.Type.
     */
    override fun displayMarkPushSwitcher(enabled: Boolean?) {
        displaySwitchState(requireView().findViewById(R.id.markPushSwitcher), Tumbler.Type.NewMark, enabled)
    }

    override fun displayPostPushSwitcher(enabled: Boolean?) {
        displaySwitchState(requireView().findViewById(R.id.postPushSwitcher), Tumbler.Type.NewPost, enabled)
    }

    override fun displayGeofencePushSwitcher(enabled: Boolean?) {
        displaySwitchState(requireView().findViewById(R.id.geofencePushSwitcher), Tumbler.Type.ZoneChange, enabled)
    }

    override fun displayTeacherCommentPushSwitcher(enabled: Boolean?) {
        displaySwitchState(requireView().findViewById(R.id.teacherCommentPushSwitcher), Tumbler.Type.NewTeacherComment, enabled)
    }

    override fun displayChatPushSwitcher(enabled: Boolean?) {
        displaySwitchState(requireView().findViewById(R.id.chatPushSwitcher), Tumbler.Type.NewChatMessage, enabled)
    }

    private fun displaySwitchState(switcher: Switch, type: Tumbler.Type, state: Boolean?) {
        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root))
        // The listener is removed before isChecked is set, so the change made by code does not
        // call togglePushSetting. For example, state true gives a visible checked switch, and null
        // gives a hidden unchecked one.
        switcher.setOnCheckedChangeListener(null)
        switcher.isChecked = state == true
        switcher.setVisibility(state != null)
        // Sends the enum name, for example "NewMark" for markPushSwitcher, together with the new
        // checked value.
        switcher.setOnCheckedChangeListener { _, isChecked -> presenter.togglePushSetting(type.name, isChecked) }
    }

    override fun contentWasViewed(feedItem: FeedItem) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is destroyed before the receiver is removed.
        presenter.destroy()

        if (context != null) {
            // Removes the same receiver instance that was registered in onCreate.
            context?.unregisterReceiver(testPushReceiver)
        }
    }

    inner class TestPushReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the "TestPush" action starts the presenter's handling. Intents with any other
            // action, or null intents, are ignored.
            if (intent?.action == "TestPush") {
                presenter.handleTestPushReceive()
            }
        }
    }
}
