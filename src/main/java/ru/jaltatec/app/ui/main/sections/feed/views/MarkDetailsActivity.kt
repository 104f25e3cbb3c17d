/*
 * Shows the details of one school mark for a person and group: the mark, its date, work type,
 * averages, a chart and a ranking place. `open()` packs the ids and a `RecentMark` into the
 * intent. `onCreate` builds the presenter and layout, and `onResume` wires the clicks and passes
 * the intent to the presenter. The overridden `MarkDetailsView` methods then draw what arrives.
 * The presenter's `paid` flag decides throughout whether real values or work types are shown, or a
 * lock icon and a "more about mark" container that leads to the payment screen.
 */
package ru.jaltatec.app.ui.main.sections.feed.views

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import kotlinx.android.synthetic.main.activity_mark_details.*

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.MarkDetailsResponse
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.KnowledgeAreaImageFactory
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.utils.MarkBackgroundFactory
import ru.jaltatec.app.ui.main.sections.daybook.views.LessonDetailsActivity
import ru.jaltatec.app.ui.main.sections.feed.presenters.MarkDetailsPresenter
import ru.jaltatec.app.ui.main.sections.feed.repositories.RemoteFeedRepository
import ru.jaltatec.app.ui.main.sections.grades.views.ReportDetailsFragment
import ru.jaltatec.app.ui.main.sections.rating.helpers.RatingShareHelper
import ru.jaltatec.app.ui.main.sections.rating.view.VkShareDialogFragment
import ru.jaltatec.app.ui.payments.view.PaymentActivity
import ru.jaltatec.esiaauthorizator.setVisibility

/**
 * Implements `MarkDetailsView` on top of `BillingActivity`; the billing callbacks at the end are
 * required overrides left with empty bodies.
 */
class MarkDetailsActivity : BillingActivity(), MarkDetailsView {

    /**
     * Set in `onCreate` before the layout exists. Click listeners, share buttons and `onDestroy`
     * all read it, so it must be assigned before any of them run.
     */
    private lateinit var presenter: MarkDetailsPresenter

    companion object {
        const val EXTRA_PERSON_ID = "personId"
        const val EXTRA_GROUP_ID = "id"
        const val EXTRA_RECENT_MARK = "recentMark"

        /**
         * `recentMark` travels as an intent extra, so its type must be one that `Intent.putExtra`
         * accepts. The three keys are the ones this activity's intent carries to
         * `presenter.handleIntent`.
         */
        fun open(context: Context, personId: Long, groupId: Long, recentMark: RecentMark) {
            val intent = Intent(context, MarkDetailsActivity::class.java)
            intent.putExtra(EXTRA_PERSON_ID, personId)
            intent.putExtra(EXTRA_GROUP_ID, groupId)
            intent.putExtra(EXTRA_RECENT_MARK, recentMark)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before `setContentView`, so views may not be touched in its
        // constructor path here.
        presenter = MarkDetailsPresenter(this, RemoteFeedRepository(), RatingShareHelper())
        setContentView(R.layout.activity_mark_details)
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        // These three steps run on every resume, not only the first. Listeners are reassigned and
        // the intent is handled again each time the user returns. On first start `setupToolbar`
        // therefore runs twice, once from `onCreate` and once here.
        initViews()
        setupToolbar()
        presenter.handleIntent(intent)
    }

    private fun initViews() {
        // Opening lesson details reads `presenter.markDetails`, so the click relies on full
        // details having been loaded. Final marks have no lesson and the click only logs.
        lesson?.setOnClickListener { v ->
            if (!presenter.markDetails.markDetails.isFinal) {
                LessonDetailsActivity.open(this@MarkDetailsActivity, presenter.personId, presenter.groupId, presenter.markDetails.lessonId)
            }
            Log.logViewAction(javaClass, v)
        }
        knowMoreButton.setOnClickListener { v ->
            PaymentActivity.show(this, 1)
            Log.logViewAction(javaClass, v)
        }
        refreshButton.setOnClickListener { v ->
            presenter.reloadMarkDetails()
            Log.logViewAction(javaClass, v)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.mark_details_toolbar_text)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Draws the lightweight `RecentMark` from the intent; every field is read null-safely. It
     * always hides the lesson row and the mask. When not paid, the work type is reduced to a
     * generic label chosen by `isImportant`.
     */
    override fun showMark(recentMark: RecentMark?) {
        val paid = presenter.paid

        contentContainer.visibility = View.VISIBLE
        error_loading_container.visibility = View.GONE

        subject.text = recentMark?.subject?.name
        markInfo.background = MarkBackgroundFactory.getMarkBackground(this, recentMark?.worstMark, false)
        knowledgeAreaImage.setImageResource(KnowledgeAreaImageFactory.getKnowledgeAreaRes(recentMark?.subject))
        value.text = recentMark?.mark
        lesson.visibility = View.GONE
        mask.visibility = View.GONE

        // A null `recentMark` or a null `isFinal` falls to the usual-mark branch, which formats a
        // null date.
        if (recentMark?.isFinal == true) {
            date.text = getString(R.string.mark_details_date_text__format_for_final_mark)
        } else {
            date.text = getString(R.string.mark_details_date_text__format_for_usual_mark,
                    DateFormat.dateFromTimestamp(recentMark?.date, "dd MMM, EEEE"))
        }

        if (paid) {
            val workType = recentMark?.markTypeText
            this.workType.text = workType
        } else {
            this.workType.text =
                    if (recentMark?.isImportant == true) {
                        getString(R.string.by_important_work)
                    } else {
                        getString(R.string.current_mark)
                    }
        }

        // The upsell container is the inverse of `paid`: shown only to unpaid users.
        moreAboutMarkContainer.setVisibility(!paid)
    }

    /**
     * Used once full details arrive; it swaps the error state back to content before drawing.
     */
    override fun showMarkDetails(markDetails: MarkDetailsResponse, paid: Boolean) {
        contentContainer.visibility = View.VISIBLE
        error_loading_container.visibility = View.GONE

        showMark(markDetails, paid)
    }

    /**
     * Subject and lesson rows appear only when paid. The upsell container appears only when not
     * paid.
     */
    private fun showMark(markDetails: MarkDetailsResponse, paid: Boolean) {
        subject.setVisibility(paid)
        lesson.setVisibility(paid)
        moreAboutMarkContainer.setVisibility(!paid)

        if (markDetails.markDetails.isFinal) {
            date.text = getString(R.string.mark_details_date_text__format_for_final_mark)
        } else {
            date.text = getString(R.string.mark_details_date_text__format_for_usual_mark,
                    DateFormat.dateFromTimestamp(markDetails.date, "dd MMM, EEEE"))
        }
        value.text = markDetails.markDetails.getMark()
        subject.text = markDetails.subject.name
        showWorkType(markDetails, paid)

        // Final marks skip `showAverages`, so the average labels and lock icons are not updated
        // for them.
        if (markDetails.markDetails.isFinal) {
            lesson.visibility = View.GONE
        } else {
            showAverages(markDetails, paid)
        }

        markInfo.background = MarkBackgroundFactory.getMarkBackground(this, markDetails.markDetails.getWorstMark(), false)
        knowledgeAreaImage.setImageResource(KnowledgeAreaImageFactory.getKnowledgeAreaRes(markDetails.subject))
    }

    /**
     * When paid and the mark is final, the server's `markTypeText` is replaced by a period label
     * taken from the stored user context. The label comes from the last selected person's
     * reporting period group, current or first existing period. If any link in that chain is null,
     * `markTypeText` is kept. Unpaid users see only the important or current label.
     */
    private fun showWorkType(markDetails: MarkDetailsResponse, paid: Boolean) {
        if (paid) {
            var workType = markDetails.markDetails.markTypeText

            if (markDetails.markDetails.isFinal) {
                val userContext = Storage.getUserContext()
                val lastSelectedPerson = userContext.lastSelectedPerson()
                val periodGroup = lastSelectedPerson?.reportingPeriodGroup
                periodGroup?.currentOrFirstExistsPeriod?.let {
                    workType = getString(R.string.mark_details_final_worktype_text, it.getLocalizedNameWithNumber(this))
                }
            }

            this.workType.text = workType
        } else {
            this.workType.text = if (markDetails.markDetails.isImportant) {
                getString(R.string.by_important_work)
            } else {
                getString(R.string.current_mark)
            }
        }

    }

    private fun showAverages(markDetails: MarkDetailsResponse, paid: Boolean) {
        // A lock icon marks the averages as unavailable; paid users get no icon. Drawable alpha
        // runs 0–255, so 80 leaves the lock about a third opaque. The same drawable instance is
        // set on both text views.
        val compoundDrawable =
                if (paid) {
                    null
                } else {
                    ContextCompat.getDrawable(this, R.drawable.ic_lock_white_24dp)
                }

        compoundDrawable?.alpha = 80
        leftMark.setCompoundDrawablesWithIntrinsicBounds(compoundDrawable, null, null, null)
        rightMark.setCompoundDrawablesWithIntrinsicBounds(compoundDrawable, null, null, null)

        // Summative marks take precedence; averages are only shown when none exist.
        if (markDetails.hasSummativeMark()) {
            bindSummativeMark(markDetails, paid)
        } else {
            bindAverageMark(markDetails, paid)
        }

        // Criteria marks hide the lesson row even for paid users, overriding the visibility set in
        // `showMark`.
        if (markDetails.markDetails.markType == "CriteriaMark") {
            lesson.visibility = View.GONE
        }
    }


    /**
     * Values are filled only when paid, but titles are always set. Unpaid users therefore see the
     * labels beside the lock icon with empty values.
     */
    private fun bindSummativeMark(markDetails: MarkDetailsResponse, paid: Boolean) {
        if (paid) {
            leftMark.text = markDetails.summativeMarks?.sectionMarkString
            rightMark.text = markDetails.summativeMarks?.quarterMarkString
        }
        leftMarkTitle.text = leftMarkTitle.context.getString(R.string.sor)
        rightMarkTitle.text = rightMarkTitle.context.getString(R.string.soch)

    }

    /**
     * With a weighted average, the left slot shows it and the right slot shows the plain average.
     * Otherwise the left slot shows the plain average and the right slot shows the average over
     * important works. As with summative marks, values are written only when paid.
     */
    private fun bindAverageMark(markDetails: MarkDetailsResponse, paid: Boolean) {
        if (markDetails.averageMarks?.hasWeightedMark() == true) {
            if (paid) {
                leftMark.text = markDetails.averageMarks?.getWeightedAvgOrElse()
                rightMark.text = markDetails.averageMarks?.getAvgMarkOrElse()
            }
            leftMarkTitle.text = leftMarkTitle.context.getString(R.string.avg_weighted_mark_label)
            rightMarkTitle.text = rightMarkTitle.context.getString(R.string.mark_details_w_average_enabled_right_ball_text)
        } else {
            if (paid) {
                leftMark.text = markDetails.averageMarks?.getAvgMarkOrElse()
                rightMark.text = markDetails.averageMarks?.getImpWorkAvgOrElse()
            }
            leftMarkTitle.text = leftMarkTitle.context.getString(R.string.common_avg_mark_label)
            rightMarkTitle.text = rightMarkTitle.context.getString(R.string.by_imp_works_label_short)
        }
    }

    /**
     * Each call adds a new `ReportDetailsFragment` to `chartArea` rather than replacing one.
     * `commitAllowingStateLoss` lets the commit proceed even after state was saved.
     * `setDataDirectly` is called on the instance after the commit is scheduled, before the
     * transaction has run.
     */
    override fun showChart(markDetails: MarkDetailsResponse) {
        val fragment = ReportDetailsFragment()
        supportFragmentManager.beginTransaction()
                .add(R.id.chartArea, fragment)
                .commitAllowingStateLoss()
        fragment.setDataDirectly(markDetails.reportsPlot)
    }

    override fun showRankingPlace(rankingPlace: RankingPlace?, paid: Boolean) {
        // The trend arrow needs both `paid` and `isTrendUp == true`. The whole block needs both
        // `paid` and a non-null place.
        trendUp.setVisibility(paid && rankingPlace?.isTrendUp == true)
        rankingPlaceRoot.setVisibility(rankingPlace != null && paid)
        Glide.with(this)
                .load(rankingPlace?.imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(achieve)
        // With a null `rankingPlace`, the place and subject arguments are null and the string is
        // still formatted.
        titleText.text = getString(R.string.d_place_by_subject_s, rankingPlace?.place, rankingPlace?.subject?.name)
        val averageMark = rankingPlace?.averageMark
        // Prefers the plain average, falls back to the weighted one, then to an empty string. For
        // example, a null plain average and a weighted value of 4.5 display "4.5".
        val averageMarkValue = averageMark?.averageMark
        // the local value shadows the view with the same id, so the view is reached through this
        this.averageMark.text = (averageMarkValue ?: averageMark?.weightedAverageMark ?: "").toString()
        // Share listeners are bound only for a non-null place. Otherwise any earlier listeners
        // stay on the buttons.
        rankingPlace?.let { place ->
            shareButton.setOnClickListener { presenter.shareClick(place) }
            shareVkButton.setOnClickListener { presenter.shareWithVkClick(place) }
            shareOkButton.setOnClickListener { presenter.shareWithOkClick(place) }
        }
    }

    /**
     * `INVISIBLE` rather than `GONE` keeps the content's layout space while the error container is
     * shown.
     */
    override fun showError(throwable: Throwable) {
        contentContainer.visibility = View.INVISIBLE
        error_loading_container.visibility = View.VISIBLE
    }

    override fun displayProgress(status: Boolean) {
        progress.visibility = if (status) View.VISIBLE else View.GONE
    }

    override fun getContext(): Context = this

    /**
     * The qualified super call takes `finish` from `BillingActivity` explicitly.
     */
    override fun finish() = super<BillingActivity>.finish()

    override fun onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.destroy()
        super.onDestroy()
    }

    override fun showShareWithVkDialog(wrapper: RankingPlacesWrapper) {
        // The dialog gets the wrapper and presenter directly and is tagged with its class's simple
        // name.
        VkShareDialogFragment(wrapper, presenter).show(supportFragmentManager, VkShareDialogFragment::class.java.simpleName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The share helper sees every result first; only results it reports as unhandled reach the
        // default handling.
        if (!RatingShareHelper.handleActivityResult(requestCode, resultCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Purchase, account and billing-connection events are ignored on this screen; paid state comes
     * only from the presenter.
     */
    override fun successPurchase(purchases: List<Purchase>?) {
    }

    override fun accountReceived(account: Account) {
    }

    override fun failToGetAccount(throwable: Throwable) {
    }

    override fun billingConnectionEstablished(responseCode: Int) {
    }

    override fun billingConnectionLost() {
    }

    override fun purchasingError(responseCode: Int) {
    }
}
