/*
 * Shows the pass fetched for a scanned URI and counts down five minutes from when it was first
 * displayed. onCreate injects the repository and attaches a presenter, and onViewCreated hands the
 * "Uri" argument to it; results come back through showPass, displayProgress or showError. The
 * countdown end is kept as an absolute timestamp in timerEndTime, so it outlives pause, resume and
 * state restore, and the CountDownTimer is rebuilt from the remaining time each time.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.views

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.UriRequest
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.FragmentAshyqPassBinding
import ru.jaltatec.app.ui.main.sections.feed.ashyq.presenters.AshyqPassPresenter
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.esiaauthorizator.setVisibility

class AshyqPassFragment : CoreFragment(R.layout.fragment_ashyq_pass), AshyqPassView {

    @Inject
    lateinit var repository: AshyqRepository
    private lateinit var presenter: AshyqPassPresenter

    private var viewBinding: FragmentAshyqPassBinding? = null

    private var timer: CountDownTimer? = null
    var timerEndTime: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run first because the presenter is built from the injected repository.
        val component = DnevnikApp.dnevnikAppComponent.also { it.inject(this) }
        presenter = AshyqPassPresenter(repository, component.retryManager(), component.settingsRepository())
        presenter.onAttachView(this, lifecycle)

        // Restores the end time saved in onSaveInstanceState and resumes from what is left, so
        // recreating the fragment does not reset the countdown to five minutes.
        savedInstanceState?.let {
            if (it.containsKey("timerEndTime")) {
                timerEndTime = it.getLong("timerEndTime")
                initTimer()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding = FragmentAshyqPassBinding.bind(view)

        // No request is sent when the "Uri" argument is absent.
        arguments?.getString("Uri")?.let { uri ->
            presenter.getAshyqPass(UriRequest(uri))
        }
        activity?.setTitle(getString(R.string.pass))
    }

    override fun showPass(response: AshyqStatusResponse) {
        viewBinding?.run {
            // Status codes 1 to 4 pick the background colour and the texts; any other value leaves
            // them as they were.
            when (response.status) {
                1 -> {
                    backgroundView.setBackgroundResource(R.color.lipstick)
                    statusValueText.text = getString(R.string.status_red)
                    descriptionText.text = getString(R.string.description_status_red)
                }
                2 -> {
                    backgroundView.setBackgroundResource(R.color.dusty_orange)
                    statusValueText.text = getString(R.string.status_yellow)
                    descriptionText.text = getString(R.string.description_status_yellow)
                }
                3 -> {
                    backgroundView.setBackgroundResource(R.color.grass)
                    statusValueText.text = getString(R.string.status_green)
                    descriptionText.text = getString(R.string.description_status_green)
                }
                4 -> {
                    backgroundView.setBackgroundResource(R.color.deep_sky_blue)
                    statusValueText.text = getString(R.string.status_blue)
                    descriptionText.text = getString(R.string.description_status_blue)
                }
            }
            // The entrance time shown is the device clock at display time, not a value taken from
            // the response.
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm")
            entranceValue.text = sdf.format(Date())

            binValue.text = response.entry?.bin_iin

            // Only the first response starts the countdown: the end is now plus 5 * 60 * 1000 =
            // 300000 ms. An end time that was restored or set earlier is kept.
            if (timerEndTime == null) {
                timerEndTime = (Date().time) + 5 * 60 * 1000
                initTimer()
            }
            context?.let { context ->
                Log.logAshyqPass(context, javaClass, "")
            }
        }
    }

    /**
     * Cancels any running timer before building a new one, so only one ticks. Remaining time is
     * end minus now: an end of 10:05:00 with now at 10:03:30 gives 90000 ms. A null end starts the
     * timer at 0.
     */
    private fun initTimer() {
        timer?.cancel()
        timer = timer(timerEndTime?.minus(Date().time) ?: 0)
        timer?.start()
    }

    private fun timer(millisInFuture: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Formats the remaining milliseconds as mm:ss in UTC so no time-zone offset shifts
                // them; 90000 ms shows 01:30.
                viewBinding?.timeValueText?.text = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(millisUntilFinished)
            }

            override fun onFinish() {
                viewBinding?.timeValueText?.text = "00:00"
            }
        }
    }

    /**
     * onPause cancelled the timer, so it is rebuilt from the stored end time; time spent paused
     * still counts.
     */
    override fun onResume() {
        super.onResume()
        if (timerEndTime != null)
            initTimer()
    }

    override fun onPause() {
        super.onPause()

        timer?.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved only once a countdown has started, which matches the containsKey check in
        // onCreate.
        timerEndTime?.run {
            outState.putLong("timerEndTime", this)
        }
    }

    override fun displayProgress(status: Boolean) {
        viewBinding?.run {
            fragmentProgress.setVisibility(status)
            contentAshyqPass.setVisibility(!status)
        }
    }

    override fun showError(throwable: Throwable) {
        throwable.printStackTrace()

        Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_LONG).show()
    }

    override val name: String = "AshyqPassScreen"
}
