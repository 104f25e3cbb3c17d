package ru.jaltatec.esiaauthorizator.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** Hosts the ESIA sign-in screens and hands the chosen user back to its caller. */
class EsiaAuthorizationActivity : AppCompatActivity() {
    companion object {
        private const val REQUEST_CODE = 3453
        private const val EXTRA_TITLE = "title"

        fun getLaunchIntent(title: String, context: Context): Intent =
            Intent(context, EsiaAuthorizationActivity::class.java).putExtra(EXTRA_TITLE, title)

        fun open(activity: Activity, title: String) {
            activity.startActivityForResult(getLaunchIntent(title, activity), REQUEST_CODE)
        }
    }
}
