package ru.jaltatec.app.core.payments

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/** Checks the Play purchases of the user against the backend; started after the user context loads. */
class PaymentStateCheckerService : Service() {
    inner class PaymentBinder : Binder() {
        val service: PaymentStateCheckerService get() = this@PaymentStateCheckerService
    }

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, PaymentStateCheckerService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder = PaymentBinder()
}
