/*
 * Screen listing one subject's marks for a person, group and period, with a presenter that owns
 * the data and the recycler adapter. The `open` helper packs the four ids into the launching
 * intent; `onCreate` builds the presenter, inflates the layout and then hands the intent to the
 * presenter, which reads the ids and loads marks. The presenter calls back through `showData`,
 * `displaySubjectName`, `displayProgress` and `showError`, and pull-to-refresh asks it to reload.
 * Billing callbacks from the base activity are accepted and ignored here.
 */
package ru.jaltatec.app.ui.main.sections.grades.views

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import com.android.billingclient.api.Purchase

import kotlinx.android.synthetic.main.activity_subject_progress.*

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.SubjectMarksResponse
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.grades.presenters.SubjectProgressPresenter
import ru.jaltatec.app.ui.main.sections.grades.repositories.SubjectProgressRepository

class SubjectProgressActivity : BillingActivity(), SubjectProgressView {
    companion object {
        const val EXTRA_PERSON_ID = "personId"
        const val EXTRA_GROUP_ID = "id"
        const val EXTRA_SUBJECT_ID = "subjectId"
        const val EXTRA_PERIOD_ID = "periodId"

        /**
         * Each id goes in as a Long extra under the key constants above, and the presenter reads
         * them back with those same keys.
         */
        fun open(context: Context, personId: Long, groupId: Long, subjectId: Long, periodId: Long) {
            val intent = Intent(context, SubjectProgressActivity::class.java)
            intent.putExtra(EXTRA_PERSON_ID, personId)
            intent.putExtra(EXTRA_GROUP_ID, groupId)
            intent.putExtra(EXTRA_SUBJECT_ID, subjectId)
            intent.putExtra(EXTRA_PERIOD_ID, periodId)
            context.startActivity(intent)
        }
    }

    private lateinit var presenter : SubjectProgressPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter must exist before `loadLayout`, because `setupRecycler` takes its adapter.
        presenter = SubjectProgressPresenter(SubjectProgressRepository(), this)

        loadLayout()
        // Runs after the layout is set, so results the presenter delivers can reach views that
        // already exist.
        presenter.handleIntent(intent)
    }

    private fun loadLayout() {
        setContentView(R.layout.activity_subject_progress)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupRecycler()

        // A pull reloads marks, and the presenter later ends the spinner through
        // `displayProgress(false)`.
        swipeRefersh.setOnRefreshListener {
            Log.logViewAction(javaClass, swipeRefersh)
            presenter.loadSubjectMarks()
        }
    }

    private fun setupRecycler() {
        recyclerView?.adapter = presenter.adapter
    }

    /**
     * The adapter already holds the presenter's data, so this only sets the title and tells the
     * list to redraw.
     */
    override fun showData(response: SubjectMarksResponse) {
        supportActionBar?.title = response.subject?.name
        presenter.adapter.notifyDataSetChanged()
    }

    override fun displaySubjectName(name: String) {
        supportActionBar?.title = name
    }

    /**
     * Gives the presenter a Context through the view interface, backed by this activity.
     */
    override fun getContext(): Context = this

    /**
     * The `super<BillingActivity>` qualifier selects the finish inherited from the activity base
     * class.
     */
    override fun finish() = super<BillingActivity>.finish()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow behaves like the back key; returning true marks the item as
            // handled.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showError(throwable: Throwable) {
        Toast.makeText(this, throwable.localizedMessage, Toast.LENGTH_LONG).show()
    }

    override fun displayProgress(status: Boolean) {
        swipeRefersh?.isRefreshing = status
    }

    /**
     * The presenter is told before the base class stops or destroys the activity.
     */
    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun billingConnectionEstablished(responseCode: Int) {}

    override fun billingConnectionLost() {}

    override fun purchasingError(responseCode: Int) {}

    override fun successPurchase(purchases: List<Purchase>?) {}

    override fun accountReceived(account: Account) {}

    override fun failToGetAccount(throwable: Throwable) {}
}
