package ru.jaltatec.app.ui.main.sections.menu.push_check

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import ru.jaltatec.app.core.activities.CoreActivity

/** The push check as a screen of its own (the older menu opens it). */
class CheckPushActivity : CoreActivity() {
    companion object {
        fun open(fragment: Fragment) {
            fragment.startActivity(Intent(fragment.requireContext(), CheckPushActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, CheckPushFragment()).commit()
        }
    }
}
