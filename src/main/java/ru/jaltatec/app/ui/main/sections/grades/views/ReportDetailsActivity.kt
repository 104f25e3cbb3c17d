/*
 * Starts a report screen from either a subject's average mark or an averages report, each put in
 * the intent under its own extra key. It shows ReportDetailsFragment under a toolbar with an up
 * arrow.
 */
package ru.jaltatec.app.ui.main.sections.grades.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.AveragesReport
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark
import ru.jaltatec.app.core.payments.BillingActivity

/** Hosts the report chart of a subject or of a knowledge-area group; the fragment reads the intent's extra. */
class ReportDetailsActivity : BillingActivity() {
    companion object {
        fun open(context: Context, subjectAverageMark: SubjectAverageMark) {
            context.startActivity(Intent(context, ReportDetailsActivity::class.java)
                .putExtra(SubjectAverageMark.SERIALIZABLE_NAME, subjectAverageMark))
        }

        fun open(context: Context, averagesReport: AveragesReport) {
            context.startActivity(Intent(context, ReportDetailsActivity::class.java)
                .putExtra(AveragesReport.SERIALIZABLE_NAME, averagesReport))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_details)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, ReportDetailsFragment()).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up just closes the activity, going back to whatever started it.
        finish()
        return true
    }
}
