package ru.jaltatec.app.ui.main.sections.feed.ashyq

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.jaltatec.app.R
import ru.jaltatec.app.core.activities.CoreActivity
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqStatusFragment

class AshyqActivity : CoreActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ashyq)
        initActionBar()
        if (savedInstanceState == null) openFragment()
    }

    private fun initActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun openFragment() {
        // commitNow runs the transaction at once, so the fragment is attached before onCreate
        // returns. After recreation the fragment manager restores the screen that was shown (a pass
        // keeps its countdown), so this runs on the first creation only.
        supportFragmentManager.beginTransaction().replace(R.id.containerAshyq, AshyqStatusFragment()).commitNow()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up does the same as the system Back button.
        onBackPressed()
        return true
    }

    override fun getName(): String {
        return "AshyqScreen"
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, AshyqActivity::class.java))
        }
    }

}
