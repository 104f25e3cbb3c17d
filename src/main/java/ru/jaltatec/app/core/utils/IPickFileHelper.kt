package ru.jaltatec.app.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

interface IPickFileHelper {
    companion object {
        /** Opens the app's page in the system settings, where permissions are granted. */
        val openAppSettingsAction: (Context) -> Unit = { context ->
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
            )
        }
    }
}
