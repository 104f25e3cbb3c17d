/*
 * Collects a SNILS number, passes it to AshyqSnilsPresenter and acts as that presenter's view.
 * Progress, errors and the switch to the status screen all come back through the AshyqSnilsView
 * calls. The repository is injected in onCreate before the presenter is built from it. The binding
 * is set only in onViewCreated, so displayProgress does nothing before then.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.views

import android.os.Bundle
import android.view.View
import android.widget.Toast
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.SnilsRequest
import ru.jaltatec.app.databinding.FragmentAshyqSnilsBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.ashyq.presenters.AshyqSnilsPresenter
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.esiaauthorizator.setVisibility

/** Asks for the user's SNILS, saves it and goes back to the status screen. */
class AshyqSnilsFragment : CoreFragment(R.layout.fragment_ashyq_snils), AshyqSnilsView {

    @Inject
    lateinit var repository: AshyqRepository
    private lateinit var presenter: AshyqSnilsPresenter

    private var viewBinding: FragmentAshyqSnilsBinding? = null

    override val name: String = "AshyqSnilsScreen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before the next line, which reads the lateinit repository.
        DnevnikApp.dnevnikAppComponent.inject(this)
        // The presenter is attached to the fragment's own lifecycle, not the view's.
        presenter = AshyqSnilsPresenter(repository).apply { onAttachView(this@AshyqSnilsFragment, lifecycle) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentAshyqSnilsBinding.bind(view).apply {
            saveSnilsButton.setOnClickListener {
                // Trimming makes input of spaces alone count as empty.
                val snils = snilsEditText.text.toString().trim()
                // An empty number is not sent: the field says what is missing.
                if (snils.isEmpty()) snilsEditText.error = getString(R.string.enter_snils)
                else presenter.sendSnils(SnilsRequest(snils))
            }
        }
    }

    override fun goToStatusFragment() {
        // commitNow replaces this fragment in containerAshyq at once instead of queuing the
        // transaction.
        parentFragmentManager.beginTransaction().replace(R.id.containerAshyq, AshyqStatusFragment()).commitNow()
    }

    override fun displayProgress(status: Boolean) {
        viewBinding?.run {
            fragmentProgress.setVisibility(status)
            // The button is disabled while the request runs, so the number can't be sent twice.
            saveSnilsButton.isEnabled = !status
        }
    }

    override fun showError(throwable: Throwable) {
        throwable.printStackTrace()
        Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_LONG).show()
    }
}
