/*
 * Shows the FAQ rows of one topic and a support form, and passes taps, the chosen topic and the
 * form text to the injected presenter, which drives the screen back through the FaqView methods.
 * The presenter is attached in onViewCreated and its view is cleared in onDestroyView. From
 * onCreate to onDestroy the fragment keeps PaymentStateCheckerService bound, so the presenter can
 * read it through getSubsriptionService. Through setCloseOnResume the presenter can have the
 * screen popped the next time it resumes.
 */
package ru.jaltatec.app.ui.main.sections.profile.faq.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.di.components.DaggerFaqScreenComponent
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.TopicFAQ
import ru.jaltatec.app.core.nonConfigurationInstance
import ru.jaltatec.app.core.payments.PaymentStateCheckerService
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.databinding.FragmentFaqBinding
import ru.jaltatec.app.ui.main.sections.profile.faq.data.CustomQuestion
import ru.jaltatec.app.ui.main.sections.profile.faq.data.FaqQuestion
import ru.jaltatec.app.ui.main.sections.profile.faq.presenter.FaqPresenter

/**
 * Support: the questions of a topic with their answers (a tap shows the answer); the last row opens the message to
 * support, sent as an e-mail.
 */
class FaqFragment : CoreFragment(), FaqView {
    @Inject
    lateinit var presenter: FaqPresenter

    override val name = "FaqScreen"

    /**
     * Null outside onCreateView to onDestroyView. The methods that draw into it read it with ?. or
     * return early, so presenter calls that arrive without a view draw nothing.
     */
    private var binding: FragmentFaqBinding? = null
    /**
     * Set only while the service connection is up. It is null before the bind completes, after a
     * disconnect, or when the binder is not a PaymentBinder.
     */
    private var subscriptionService: PaymentStateCheckerService? = null
    /**
     * Set by the presenter through setCloseOnResume and acted on in the next onResume.
     */
    private var closeOnResume = false

    /** The component (and so the presenter) lives as long as the screen, across configuration changes. */
    private val component by nonConfigurationInstance { scope ->
        context?.applicationContext?.let { DaggerFaqScreenComponent.factory().create(it, scope) }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            subscriptionService = (binder as? PaymentStateCheckerService.PaymentBinder)?.service
        }

        override fun onServiceDisconnected(name: ComponentName) {
            subscriptionService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injects before any view exists, because onViewCreated calls the presenter at once.
        component?.inject(this)
        // BIND_AUTO_CREATE starts the service if it is not running. The binding lasts until
        // onDestroy unbinds the same connection.
        requireContext().bindService(Intent(context, PaymentStateCheckerService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentFaqBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // the presenter outlives the view, so it is detached by hand in onDestroyView
        presenter.onAttachView(this, null)
        // Passes the topic already selected in the presenter, if any, back to onTopicChanged, so a
        // recreated view is filled for that topic.
        presenter.selectedTopicSubject.value?.let { presenter.onTopicChanged(it) }
        binding?.run {
            topic.setOnClickListener { presenter.onChangeTopicClick() }
            sendSupport.setOnClickListener {
                // The text is trimmed first, so spaces at the ends do not count. For example, "
                // ab " becomes "ab" of length 2 and shows support_text_too_short instead of being
                // sent.
                val text = supportText.text.toString().trim()
                if (text.length > 2) {
                    presenter.sendSupportEmail(text)
                } else {
                    showError(Throwable(getString(R.string.support_text_too_short)))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (closeOnResume) {
            // Cleared before popping, so one request pops the screen only once.
            closeOnResume = false
            findNavController().popBackStack()
        }
    }

    override fun onDestroyView() {
        presenter.view = null
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        requireContext().unbindService(connection)
        super.onDestroy()
    }

    override fun showTopic(topic: TopicFAQ) {
        binding?.topic?.text = getString(R.string.faq_topic, topic.title)
    }

    override fun showFaqList(items: List<FaqItem>) {
        // The rows are rebuilt from scratch on each call and the support form is hidden again, so
        // a new list starts with the form closed.
        val binding = binding ?: return
        binding.faqList.removeAllViews()
        binding.supportForm.setVisibility(false)
        items.forEach { item ->
            val row = layoutInflater.inflate(R.layout.item_faq, binding.faqList, false) as TextView
            when (item) {
                is FaqQuestion -> {
                    row.text = item.question
                    row.setOnClickListener {
                        // While the row shows just the question, a tap appends the answer after a
                        // blank line; question "Q" with answer "A" gives "Q\n\nA". Another tap
                        // restores the question alone.
                        row.text = if (row.text == item.question) "${item.question}\n\n${item.answer}" else item.question
                    }
                }
                is CustomQuestion -> {
                    row.text = item.text
                    // This row does not navigate; it only reveals the support form that is already
                    // in this layout.
                    row.setOnClickListener { binding.supportForm.setVisibility(true) }
                }
            }
            binding.faqList.addView(row)
        }
    }

    override fun showTopicsDialog(topics: List<TopicFAQ>) {
        // The tapped index selects the topic at the same position, since the titles are mapped in
        // list order.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.faq_choose_topic)
            .setItems(topics.map { it.title }.toTypedArray()) { _, which -> presenter.onTopicChanged(topics[which]) }
            .show()
    }

    override fun getSubsriptionService(): PaymentStateCheckerService? = subscriptionService

    override fun setCloseOnResume(close: Boolean) {
        closeOnResume = close
    }

    override fun showError(error: Throwable) {
        // Does nothing when there is no view; an error without a message shows unknown_error.
        view?.let { Snackbar.make(it, error.message ?: getString(R.string.unknown_error), Snackbar.LENGTH_LONG).show() }
    }

    override fun displayProgress(show: Boolean) {
        binding?.progress?.setVisibility(show)
    }
}
