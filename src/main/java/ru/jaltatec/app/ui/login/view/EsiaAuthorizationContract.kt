/*
 * Wraps EsiaAuthorizationActivity as an activity-result contract. Launching it passes the app name
 * from string resources. The returned Intent is handed back only when the activity finished with
 * RESULT_OK; any other result code yields null.
 */
package ru.jaltatec.app.ui.login.view

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import ru.jaltatec.app.R
import ru.jaltatec.esiaauthorizator.view.EsiaAuthorizationActivity

class EsiaAuthorizationContract : ActivityResultContract<Unit, Intent?>() {
    override fun createIntent(context: Context, input: Unit): Intent {
        return EsiaAuthorizationActivity.getLaunchIntent(
            context.getString(R.string.app_name),
            context
        )
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
        return if (resultCode != Activity.RESULT_OK) {
            null
        } else {
            intent
        }
    }
}
